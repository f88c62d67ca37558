// Stand-in for the Bukkit API (not the real one): a player simulated by the stand-in server's
// console. Messages, sounds and velocity changes are printed, since there is no game client.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions = new HashSet<>();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op;

    public Player(Server server, String name, Location location) {
        super(server, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Derived from the name, so a player keeps the same id across restarts. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** False once the player has quit, though the object still reports its last location. */
    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        server.log("[to " + name + "] " + Server.stripColor(message));
    }

    public void setVelocity(Vector velocity) {
        server.log("[velocity] " + name + " " + velocity);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.log("[sound to " + name + "] " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }
}
