// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {
    private final Map<Integer, ItemStack> addedItems;

    public InventoryDragEvent(InventoryView what, Map<Integer, ItemStack> slots) { super(what); addedItems = slots; }

    public Set<Integer> getRawSlots() { return addedItems.keySet(); }
}
