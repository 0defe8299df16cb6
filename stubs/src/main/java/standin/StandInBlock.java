// Stand-in server: a block. After setType(CHEST) its state is a Chest with the block's own inventory.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;

final class StandInBlock implements Block {
    private final World world;
    private final int x, y, z;
    private volatile Material type = Material.AIR;
    private volatile Inv chest;

    StandInBlock(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    @Override public Material getType() { return type; }
    @Override public World getWorld() { return world; }
    @Override public Location getLocation() { return new Location(world, x, y, z); }
    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
    @Override public int getZ() { return z; }

    @Override public void setType(Material type) {
        this.type = type;
        chest = type == Material.CHEST ? new Inv(null, 27, null) : null;
    }

    @Override public BlockState getState() {
        Material snapshot = type;
        Inv inv = chest;
        if (inv != null) return new Chest() {
            @Override public Block getBlock() { return StandInBlock.this; }
            @Override public Material getType() { return snapshot; }
            @Override public Inventory getInventory() { return inv; }
        };
        return new BlockState() {
            @Override public Block getBlock() { return StandInBlock.this; }
            @Override public Material getType() { return snapshot; }
        };
    }
}
