// Stand-in server: a player's inventory: 0-8 hotbar, 9-35 main, 36-39 boots/leggings/chestplate/helmet, 40 off hand.
package standin;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class PlayerInv extends Inv implements PlayerInventory {
    int held;

    PlayerInv(StandInPlayer owner) { super(owner, 41, null); }

    @Override int storageSize() { return 36; }

    private ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR) : item; }

    @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
    /**
     * Null clears all four slots and entries past four are ignored; Bukkit rejects arrays longer
     * than four.
     */
    @Override public void setArmorContents(ItemStack[] armor) { for (int i = 0; i < 4; i++) setItem(36 + i, armor != null && i < armor.length ? armor[i] : null); }
    @Override public ItemStack getBoots() { return items[36]; }
    @Override public ItemStack getLeggings() { return items[37]; }
    @Override public ItemStack getChestplate() { return items[38]; }
    @Override public ItemStack getHelmet() { return items[39]; }
    @Override public ItemStack getItemInMainHand() { return orAir(items[getHeldItemSlot()]); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(getHeldItemSlot(), item); }
    @Override public ItemStack getItemInOffHand() { return orAir(items[40]); }
    @Override public int getHeldItemSlot() { return held; }
}
