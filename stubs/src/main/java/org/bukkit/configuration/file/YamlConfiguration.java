// Stand-in for the Bukkit API (not the real one): YAML files through SnakeYAML. The header and the
// comments above keys are written as comment lines and read back on load.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static final Yaml YAML;

    static {
        DumperOptions dumper = new DumperOptions();
        dumper.setSplitLines(false);
        YAML = new Yaml(dumper);
    }

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Bukkit reports this failure through its own logger at SEVERE level rather than
                // on standard error, though both give back the empty configuration.
                System.err.println("Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    public void loadFromString(String text) {
        Object root = YAML.load(text);
        // A root that is not a map, such as a list or a single scalar, is dropped without error
        // here, whereas Bukkit's loadFromString throws InvalidConfigurationException.
        if (root instanceof Map) fill(this, (Map<?, ?>) root);

        // Comment lines belong to the next key; those before the first blank line at the top are
        // the header.
        List<String> pending = new ArrayList<>();
        Deque<Integer> indents = new ArrayDeque<>();
        Deque<String> keys = new ArrayDeque<>();
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("#")) {
                pending.add(trimmed);
            } else if (trimmed.isEmpty()) {
                if (keys.isEmpty() && !pending.isEmpty() && options().header() == null) {
                    options().header(String.join("\n", pending));
                    pending.clear();
                }
            } else if (!trimmed.startsWith("-") && trimmed.contains(":")) {
                int indent = line.length() - line.stripLeading().length();
                while (!indents.isEmpty() && indents.peekLast() >= indent) {
                    indents.removeLast();
                    keys.removeLast();
                }
                indents.addLast(indent);
                keys.addLast(trimmed.substring(0, trimmed.indexOf(':')));
                if (!pending.isEmpty()) {
                    setComments(String.join(".", keys), pending);
                    pending.clear();
                }
            }
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) value);
                value = child;
            }
            section.set(String.valueOf(entry.getKey()), value);
        }
    }

    @Override
    public String saveToString() {
        StringBuilder out = new StringBuilder();
        if (options().header() != null) {
            writeComments(out, "", List.of(options().header().split("\n")));
            out.append('\n');
        }
        write(out, this, "", "");
        return out.toString();
    }

    private void write(StringBuilder out, ConfigurationSection section, String prefix, String indent) {
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            writeComments(out, indent, comments.getOrDefault(prefix + key, List.of()));
            out.append(indent).append(key).append(':');
            if (value instanceof ConfigurationSection && !((ConfigurationSection) value).getKeys(false).isEmpty()) {
                out.append('\n');
                write(out, (ConfigurationSection) value, prefix + key + ".", indent + "  ");
            } else if (value instanceof ConfigurationSection) {
                out.append(" {}\n");
            } else if (value instanceof List && !((List<?>) value).isEmpty()) {
                out.append('\n');
                for (Object item : (List<?>) value) {
                    out.append(indent).append("- ").append(YAML.dump(item).trim()).append('\n');
                }
            } else {
                out.append(' ').append(YAML.dump(value).trim()).append('\n');
            }
        }
    }

    /** A line that already starts with # is written as it is. */
    private static void writeComments(StringBuilder out, String indent, List<String> lines) {
        for (String line : lines) {
            out.append(indent).append(line.startsWith("#") ? line : "# " + line).append('\n');
        }
    }
}
