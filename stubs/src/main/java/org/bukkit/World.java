// Stand-in for the Bukkit API (not the real one): a world of blocks and entities. Sounds and
// particles have no game client to go to, so they are printed as lines.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;

public class World {
    private final Server server;
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Only ArmorStand.class can be spawned here, and any other type throws; Bukkit spawns any
        // spawnable entity class.
        if (type != ArmorStand.class) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        T entity = type.cast(new ArmorStand(server, location.clone()));
        entities.add(entity);
        server.log("[entity] armor stand " + entity.getEntityId() + " spawned at " + location);
        return entity;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.log("[sound] " + sound + " at " + location + " volume " + volume + " pitch " + pitch);
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        server.log("[particle] " + particle + " x" + count + " at " + location);
    }
}
