// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;

    /**
     * Takes only view and raw slot; Bukkit also needs slot type, click and action.
     */
    public InventoryClickEvent(InventoryView view, int rawSlot) { super(view); this.rawSlot = rawSlot; }

    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return getView().convertSlot(rawSlot); }
    public Inventory getClickedInventory() { return getView().getInventory(rawSlot); }
    public ItemStack getCurrentItem() { Inventory inv = getClickedInventory(); return inv == null ? null : inv.getItem(getSlot()); }
}
