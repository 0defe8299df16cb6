// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Paths are dotted ("a.b.c"); nested maps are sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((k, v) -> {
            keys.add(k);
            if (deep && v instanceof MemorySection s) s.getKeys(true).forEach(sub -> keys.add(k + "." + sub));
        });
        return keys;
    }

    /**
     * contains and isSet behave alike here, as this stub keeps no defaults; in Bukkit, contains
     * also counts default values.
     */
    @Override public boolean contains(String path) { return get(path) != null; }
    @Override public boolean isSet(String path) { return get(path) != null; }
    @Override public Object get(String path) { return get(path, null); }

    /**
     * An empty path returns def here, unlike Bukkit, which returns the section itself.
     */
    @Override public Object get(String path, Object def) {
        MemorySection s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof MemorySection next)) return def;
            s = next;
        }
        Object v = s.map.get(parts[parts.length - 1]);
        return v == null ? def : v;
    }

    @Override public void set(String path, Object value) {
        MemorySection s = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = s.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) return;
                s.map.put(parts[i], next = new MemorySection());
            }
            s = (MemorySection) next;
        }
        if (value == null) s.map.remove(parts[parts.length - 1]);
        else s.map.put(parts[parts.length - 1], value instanceof Map<?, ?> m ? section(m) : value);
    }

    @Override public String getString(String path) { return getString(path, null); }
    @Override public String getString(String path, String def) { Object v = get(path, def); return v != null ? v.toString() : def; }
    @Override public int getInt(String path) { return getInt(path, 0); }
    @Override public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    @Override public long getLong(String path) { return getLong(path, 0); }
    @Override public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    @Override public double getDouble(String path) { return getDouble(path, 0); }
    @Override public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    @Override public boolean getBoolean(String path) { return getBoolean(path, false); }
    @Override public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    @Override public List<?> getList(String path) { return getList(path, null); }
    @Override public List<?> getList(String path, List<?> def) { return get(path) instanceof List<?> l ? l : def; }
    @Override public ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }

    @Override public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        // Character values are skipped here, while Bukkit's getStringList also converts them.
        if (list != null) for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean) out.add(o.toString());
        return out;
    }

    protected static MemorySection section(Map<?, ?> values) {
        MemorySection s = new MemorySection();
        values.forEach((k, v) -> s.map.put(String.valueOf(k), v instanceof Map<?, ?> m ? section(m) : v));
        return s;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }
}
