// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(this); }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }

    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new Error(e); }
    }
    /**
     * Checks the world by identity and has no yaw or pitch; Bukkit's Location.equals also compares
     * yaw and pitch.
     */
    @Override public boolean equals(Object o) { return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z; }
    @Override public int hashCode() { return Double.hashCode(x) * 31 + Double.hashCode(y) * 17 + Double.hashCode(z); }
}
