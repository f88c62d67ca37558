// Stand-in for the Bukkit API (not the real one): a metadata value set by a plug-in.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owner, Object value) {
        this.value = value;
    }

    @Override
    public boolean asBoolean() {
        return Boolean.TRUE.equals(value);
    }
}
