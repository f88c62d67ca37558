// Stand-in for the Bukkit API (not the real one): the particles the plug-in and its config name.
package org.bukkit;

public enum Particle {
    FLAME, HEART, SMOKE_NORMAL
}
