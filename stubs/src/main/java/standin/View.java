// Stand-in server: an open menu over the player's inventory. Raw slots past the menu are main 9-35, then hotbar 0-8.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class View implements InventoryView {
    final Inv top;
    final StandInPlayer player;

    View(Inv top, StandInPlayer player) { this.top = top; this.player = player; }

    int countSlots() { return top.getSize() + 36; }

    @Override public Inventory getTopInventory() { return top; }
    @Override public HumanEntity getPlayer() { return player; }
    /**
     * Out-of-range slots give null; Bukkit throws for most.
     */
    @Override public Inventory getInventory(int rawSlot) { return rawSlot < 0 || rawSlot >= countSlots() ? null : rawSlot < top.getSize() ? top : player.inventory; }

    @Override public int convertSlot(int rawSlot) {
        int r = rawSlot - top.getSize();
        return r < 0 ? rawSlot : r < 27 ? r + 9 : r - 27;
    }
}
