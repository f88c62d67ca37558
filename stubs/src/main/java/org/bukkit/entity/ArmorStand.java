// Stand-in for the Bukkit API (not the real one): an armor stand; spawning, naming and removal are
// printed, since there is no game client to show it.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Server;

public class ArmorStand extends Entity {
    private boolean visible = true, gravity = true, customNameVisible, marker;

    public ArmorStand(Server server, Location location) {
        super(server, location);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setCustomName(String name) {
        server.log("[entity] armor stand " + getEntityId() + " named " + Server.stripColor(name));
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    public boolean isMarker() {
        return marker;
    }

    @Override
    public void remove() {
        if (isValid()) server.log("[entity] armor stand " + getEntityId() + " removed");
        super.remove();
    }
}
