// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.configuration.serialization;

import java.util.Map;

/** Classes also have a static deserialize(Map<String, Object>), which BukkitObjectInputStream calls. */
public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
