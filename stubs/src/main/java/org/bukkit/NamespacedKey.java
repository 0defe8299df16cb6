// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace, key;

    /**
     * Takes any text; Bukkit rejects an invalid namespace or key with IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    public String getKey() { return key; }
    @Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.toString().equals(toString()); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
