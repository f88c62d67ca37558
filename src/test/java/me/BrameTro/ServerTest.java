package me.BrameTro;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a fresh folder with the plug-in loaded, as the README's start
 * command does, types console lines and returns what the console printed.
 */
abstract class ServerTest {
    /** Alice, an operator, stands on a diamond block at 0 64 0. */
    static final String ON_HILL = "block world 0 64 0 DIAMOND_BLOCK\njoin Alice world 0.5 65 0.5\nop Alice";
    static final String HILL = ON_HILL + "\nas Alice koth set hill1";

    @TempDir
    Path folder;

    String run(String... lines) throws Exception {
        return runAfterEnable(() -> { }, lines);
    }

    /** The action runs once the plug-in is enabled, before the first console line. */
    String runAfterEnable(Runnable action, String... lines) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BufferedReader console = new BufferedReader(new StringReader(String.join("\n", lines))) {
            private boolean started;

            @Override
            public String readLine() throws IOException {
                if (!started) action.run();
                started = true;
                return super.readLine();
            }
        };
        new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8)).run(console);
        return output.toString(StandardCharsets.UTF_8);
    }

    static int count(String log, String text) {
        return log.split(Pattern.quote(text), -1).length - 1;
    }

    Path pluginFile(String name) {
        return folder.resolve("plugins/KingOfTheHill/" + name);
    }

    /** Generates config.yml on a first start if needed, then sets each key given as key, value. */
    void configure(String... keyValues) throws Exception {
        if (!Files.exists(pluginFile("config.yml"))) run("stop");
        String config = Files.readString(pluginFile("config.yml"));
        for (int i = 0; i < keyValues.length; i += 2) {
            config = config.replaceFirst("(?m)^(\\s*)" + keyValues[i] + ": .*$", "$1" + keyValues[i] + ": " + keyValues[i + 1]);
        }
        Files.writeString(pluginFile("config.yml"), config);
    }
}
