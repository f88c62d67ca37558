// Stand-in for the Bukkit API (not the real one): a value attached to an entity.
package org.bukkit.metadata;

public interface MetadataValue {
    boolean asBoolean();
}
