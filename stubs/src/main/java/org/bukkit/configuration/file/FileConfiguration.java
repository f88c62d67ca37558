// Stand-in for the Bukkit API (not the real one): a configuration that is saved to a file with a
// header and comments above its keys.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    protected final Map<String, List<String>> comments = new HashMap<>();
    private final Options options = new Options();

    public static class Options {
        private String header;

        /** Nothing adds defaults to this stand-in, so there are none to copy. */
        public Options copyDefaults(boolean value) {
            return this;
        }

        public Options header(String value) {
            header = value;
            return this;
        }

        public String header() {
            return header;
        }
    }

    public Options options() {
        return options;
    }

    public void setComments(String path, List<String> lines) {
        comments.put(path, new ArrayList<>(lines));
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
