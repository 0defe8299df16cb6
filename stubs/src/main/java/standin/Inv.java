// Stand-in server: an inventory (a menu, a chest, an ender chest). Slots hold copies; getItem gives the live stack.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

class Inv implements Inventory {
    final ItemStack[] items;
    final InventoryHolder holder;
    final Component title;

    Inv(InventoryHolder holder, int size, Component title) { items = new ItemStack[size]; this.holder = holder; this.title = title; }

    /** Slots that addItem and remove(ItemStack) use. */
    int storageSize() { return items.length; }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType().isAir() ? null : item.clone(); }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    @Override public void remove(ItemStack item) {
        for (int i = 0; i < storageSize(); i++) if (items[i] != null && items[i].equals(item)) items[i] = null;
    }

    /**
     * A null argument fails with NullPointerException here, where Bukkit rejects it with
     * IllegalArgumentException.
     */
    @Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int n = 0; n < add.length; n++) {
            int amount = add[n].getAmount(), max = add[n].getMaxStackSize();
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] == null || !items[i].isSimilar(add[n])) continue;
                int moved = Math.min(amount, max - items[i].getAmount());
                if (moved > 0) { items[i].setAmount(items[i].getAmount() + moved); amount -= moved; }
            }
            for (int i = 0; i < storageSize() && amount > 0; i++) {
                if (items[i] != null) continue;
                items[i] = add[n].clone();
                items[i].setAmount(Math.min(amount, max));
                amount -= items[i].getAmount();
            }
            if (amount > 0) {
                ItemStack rest = add[n].clone();
                rest.setAmount(amount);
                left.put(n, rest);
            }
        }
        return left;
    }
}
