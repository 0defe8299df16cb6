// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

public final class Color {
    public static final Color RED = fromRGB(255, 0, 0);
    private final int rgb;

    private Color(int rgb) { this.rgb = rgb; }

    /**
     * No range check here; Bukkit throws outside 0 to 255.
     */
    public static Color fromRGB(int red, int green, int blue) { return new Color(red << 16 | green << 8 | blue); }
}
