// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

public enum Particle {
    DUST;

    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }
    }
}
