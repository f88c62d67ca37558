// Stand-in for the Bukkit API (not the real one): the sounds the plug-in's config names, looked up
// by their constant name, as an enum is.
package org.bukkit;

import java.util.Locale;

public final class Sound {
    public static final Sound BLOCK_NOTE_BLOCK_HAT = new Sound("block.note_block.hat");
    public static final Sound ENTITY_ENDER_DRAGON_FLAP = new Sound("entity.ender_dragon.flap");
    public static final Sound ENTITY_ENDERMAN_SCREAM = new Sound("entity.enderman.scream");
    private static final Sound[] VALUES = {BLOCK_NOTE_BLOCK_HAT, ENTITY_ENDER_DRAGON_FLAP, ENTITY_ENDERMAN_SCREAM};

    private final String key;

    private Sound(String key) {
        this.key = key;
    }

    /** A constant name such as BLOCK_NOTE_BLOCK_HAT; a Minecraft key is not one. */
    public static Sound valueOf(String name) {
        for (Sound sound : VALUES) {
            if (sound.name().equals(name)) {
                return sound;
            }
        }
        throw new IllegalArgumentException("No sound " + name);
    }

    public String name() {
        return key.toUpperCase(Locale.ROOT).replace('.', '_');
    }

    @Override
    public String toString() {
        return key;
    }
}
