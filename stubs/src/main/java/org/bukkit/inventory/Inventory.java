// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void remove(ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    void clear();
    InventoryHolder getHolder();
}
