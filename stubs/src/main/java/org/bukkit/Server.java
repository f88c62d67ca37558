// Stand-in for a Minecraft server (not the real one): one world named "world", players simulated
// from console lines, and a tick loop of 20 ticks a second. It loads each plugin.yml on its class
// path, enables the plug-in, reads console lines until "stop" or the end of input, then disables
// it. What would reach a game client (messages, sounds, particles, velocity, armor stands) is
// printed as lines, colour codes removed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private static final String END_OF_INPUT = new String("end of input");
    private final File folder;
    private final PrintStream out;
    private final List<World> worlds = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private long waitTicks;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log(stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        worlds.add(new World(this, "world"));
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        new Server(new File("."), out).run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)" + ChatColor.COLOR_CHAR + "[0-9a-fk-or]", "");
    }

    public void log(String line) {
        out.println(line);
    }

    /** Enables the plug-ins, then handles console lines between ticks until stop or the end of input. */
    public void run(BufferedReader in) throws IOException, ReflectiveOperationException, InterruptedException {
        Bukkit.setServer(this);
        loadPlugins();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                log("Console read failed: " + e.getMessage());
            }
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            while (waitTicks == 0) {
                String line = lines.poll();
                if (line == null) break;
                if (line == END_OF_INPUT || line.trim().equals("stop")) {
                    stop();
                    return;
                }
                if (!line.isBlank() && !line.trim().startsWith("#")) handle(line.trim());
            }
            if (waitTicks > 0) waitTicks--;
            scheduler.tick();
            nextTick += 50_000_000L;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
        }
    }

    private void loadPlugins() throws IOException, ReflectiveOperationException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            PluginDescriptionFile description;
            try (InputStream stream = url.openStream()) {
                description = new PluginDescriptionFile(new Yaml().load(stream));
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
            plugin.init(this, description, new File(folder, "plugins/" + description.getName()));
            for (String command : description.getCommands()) commands.put(command.toLowerCase(Locale.ROOT), plugin);
            plugins.add(plugin);
        }
        for (JavaPlugin plugin : plugins) {
            log("[INFO] Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            // An exception from onEnable escapes run here; Bukkit catches it, logs it and keeps
            // the server going.
            plugin.onEnable();
        }
    }

    private void stop() {
        log("[INFO] Stopping the server");
        for (JavaPlugin plugin : plugins) {
            log("[INFO] Disabling " + plugin.getName());
            plugin.onDisable();
        }
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "block":
                    Material type = Material.matchMaterial(words[5]);
                    if (type == null) throw new IllegalArgumentException("no material " + words[5]);
                    world(words[1]).setType(number(words[2]), number(words[3]), number(words[4]), type);
                    break;
                case "join":
                    players.put(words[1].toLowerCase(Locale.ROOT), new Player(this, words[1], location(world(words[2]), words, 3)));
                    log(words[1] + " joined the game");
                    break;
                case "quit":
                    players.remove(player(words[1]).getName().toLowerCase(Locale.ROOT));
                    log(words[1] + " left the game");
                    break;
                case "move":
                    player(words[1]).teleport(location(player(words[1]).getWorld(), words, 2));
                    break;
                case "gamemode":
                    player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
                    break;
                case "op":
                    player(words[1]).setOp(true);
                    break;
                case "perm":
                    player(words[1]).addPermission(words[2]);
                    break;
                case "as":
                    dispatch(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                    break;
                case "break":
                    breakBlock(player(words[1]), number(words[2]), number(words[3]), number(words[4]));
                    break;
                case "wait":
                    waitTicks = Math.round(Double.parseDouble(words[1]) * 20);
                    break;
                default:
                    dispatch(console, words);
            }
        } catch (RuntimeException e) {
            log("Cannot run '" + line + "': " + e);
        }
    }

    private void breakBlock(Player player, int x, int y, int z) {
        Block block = player.getWorld().getBlockAt(x, y, z);
        BlockBreakEvent event = new BlockBreakEvent(block, player);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            log("[block] " + player.getName() + " could not break " + block.getType() + " at " + block.getLocation());
        } else {
            log("[block] " + player.getName() + " broke " + block.getType() + " at " + block.getLocation());
            block.setType(Material.AIR);
        }
    }

    /** A command declared in a plugin.yml goes to that plug-in's onCommand. */
    private void dispatch(CommandSender sender, String[] words) {
        String name = words[0].replaceFirst("^/", "").toLowerCase(Locale.ROOT);
        JavaPlugin plugin = commands.get(name);
        if (plugin == null) {
            sender.sendMessage("Unknown command. Type \"help\" for help.");
            return;
        }
        // The boolean from onCommand is dropped, and no plugin.yml permission is checked first.
        // Bukkit tests that permission before calling and, on false, sends the command's usage
        // text.
        plugin.onCommand(sender, new Command(name), name, Arrays.copyOfRange(words, 1, words.length));
    }

    private static int number(String text) {
        return Integer.parseInt(text);
    }

    private static Location location(World world, String[] words, int from) {
        float yaw = words.length > from + 4 ? Float.parseFloat(words[from + 3]) : 0;
        float pitch = words.length > from + 4 ? Float.parseFloat(words[from + 4]) : 0;
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
            Double.parseDouble(words[from + 2]), yaw, pitch);
    }

    private Player player(String name) {
        Player player = getPlayer(name);
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private World world(String name) {
        World world = getWorld(name);
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equals(name)) return world;
        }
        return null;
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    /** The online player of that name, in any case, else null. */
    public Player getPlayer(String name) {
        // Matches only the exact name, in any case; Bukkit's getPlayer also falls back to an
        // online name that starts with the given text.
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public int broadcastMessage(String message) {
        log("[broadcast] " + stripColor(message));
        return players.size();
    }
}
