// Stand-in for the Bukkit API (not the real one): an entity in a world, with metadata.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

public class Entity {
    private static int nextId = 1;
    protected final Server server;
    protected Location location;
    private final int id = nextId++;
    private boolean valid = true;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();

    protected Entity(Server server, Location location) {
        this.server = server;
        this.location = location;
    }

    public int getEntityId() {
        return id;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isValid() {
        return valid;
    }

    public void remove() {
        valid = false;
        getWorld().removeEntity(this);
    }

    public void setMetadata(String key, MetadataValue value) {
        // Each call appends, even from the same plug-in, whereas Bukkit keeps one value per owning
        // plug-in and replaces it.
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    public List<MetadataValue> getMetadata(String key) {
        return metadata.getOrDefault(key, new ArrayList<>());
    }
}
