// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean cancel;

    /**
     * Takes only the block and player, unlike Bukkit, whose constructor also needs the item, hand
     * and canBuild.
     */
    public BlockPlaceEvent(Block placedBlock, Player thePlayer) { super(placedBlock); player = thePlayer; }

    public Player getPlayer() { return player; }
    public Block getBlockPlaced() { return getBlock(); }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
