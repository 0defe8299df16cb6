// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.util.io;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

final class Wrapper implements Serializable {
    private static final long serialVersionUID = 1L;
    final String type;
    final HashMap<String, Object> map;

    /**
     * Unlike Bukkit, the type is kept apart, not as a "==" map entry.
     */
    Wrapper(ConfigurationSerializable obj) { type = obj.getClass().getName(); map = new HashMap<>(obj.serialize()); }

    Object unwrap(ClassLoader loader) throws Exception {
        return Class.forName(type, true, loader).getMethod("deserialize", Map.class).invoke(null, map);
    }
}
