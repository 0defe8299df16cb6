/*
 * Shows a snapshot of an online player in a six-row menu: armor, off-hand, the 36 main inventory
 * slots and a status card. The inventory entries are cloned items with an added "Amount" lore
 * line, so changing these items does not touch the player's own. An ender chest button opens a
 * nested three-row view, and its back arrow constructs a new InspectGUI. Each switch therefore
 * rebuilds from the player's current state.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

public class InspectGUI extends BaseGUI {
    private final Player target;

    public InspectGUI(Player player, Player target) {
        super(player, "<gold>Inventory: " + target.getName(), 6);
        this.target = target;
    }

    @Override
    public void build() {
        PlayerInventory inv = target.getInventory();

        // Leather placeholders fill slots 0–3 first. The lines below overwrite a slot only when
        // the matching armor getter returns non-null.
        setItem(0, createItem(Material.LEATHER_HELMET, "<aqua>Helmet", null), null);
        setItem(1, createItem(Material.LEATHER_CHESTPLATE, "<aqua>Chestplate", null), null);
        setItem(2, createItem(Material.LEATHER_LEGGINGS, "<aqua>Leggings", null), null);
        setItem(3, createItem(Material.LEATHER_BOOTS, "<aqua>Boots", null), null);

        if (inv.getHelmet() != null) setItem(0, cloneItemMeta(inv.getHelmet()), null);
        if (inv.getChestplate() != null) setItem(1, cloneItemMeta(inv.getChestplate()), null);
        if (inv.getLeggings() != null) setItem(2, cloneItemMeta(inv.getLeggings()), null);
        if (inv.getBoots() != null) setItem(3, cloneItemMeta(inv.getBoots()), null);

        // An AIR off-hand is skipped, leaving slot 4 empty.
        if (inv.getItemInOffHand() != null && inv.getItemInOffHand().getType() != Material.AIR) {
            setItem(4, cloneItemMeta(inv.getItemInOffHand()), null);
        }

        setItem(5, createItem(Material.ENDER_CHEST, "<light_purple>Ender Chest",
                List.of("<gray>Click to view ender chest")), p -> new InspectEnderChestGUI(p, target).open());

        setItem(8, createItem(Material.PLAYER_HEAD, "<green>" + target.getName(),
                List.of(
                    "<gray>Health: " + (int) target.getHealth() + "/" + (int) target.getMaxHealth(),
                    "<gray>Food: " + target.getFoodLevel() + "/20",
                    "<gray>XP: " + target.getLevel() + " (" + (int)(target.getExp() * 100) + "%)",
                    "<gray>Gamemode: " + target.getGameMode().name().toLowerCase(),
                    "<gray>Ping: " + (target.getPing() >= 0 ? target.getPing() + "ms" : "unknown"),
                    "<gray>World: " + target.getWorld().getName(),
                    "<gray>Location: " + (int)target.getLocation().getX() + ", " + (int)target.getLocation().getY() + ", " + (int)target.getLocation().getZ()
                )), null);

        // Inventory indices 0–35 map to menu slots 9–44, e.g. index 0 (first hotbar slot) to slot
        // 9 and index 35 to slot 44.
        int slot = 9;
        for (int i = 0; i < 36; i++) {
            ItemStack item = inv.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                setItem(slot, cloneItemMeta(item), null);
            } else {
                // Empty slots get a gray pane, so the grid keeps its shape and the player's gaps
                // stay visible.
                setItem(slot, createItem(Material.GRAY_STAINED_GLASS_PANE, "<gray>", null), null);
            }
            slot++;
        }

        setItem(53, createItem(Material.BARRIER, "<red>Close", null), p -> p.closeInventory());
    }

    /**
     * Works on a clone, leaving the original meta unchanged. Existing lore is copied into a new
     * mutable list. A blank separator line is added only when lore already existed, and then the
     * amount is appended. Example: a 16-stack with no lore gets the single line "Amount: 16".
     * Items without meta are returned as plain clones.
     */
    private ItemStack cloneItemMeta(ItemStack item) {
        ItemStack clone = item.clone();
        ItemMeta meta = clone.getItemMeta();
        if (meta != null) {
            List<Component> lore = meta.lore();
            if (lore == null) lore = new ArrayList<>();
            else lore = new ArrayList<>(lore);
            if (meta.hasLore()) lore.add(Component.empty());
            lore.add(AdventureUtil.parse("<gray>Amount: " + item.getAmount()));
            meta.lore(lore);
            clone.setItemMeta(meta);
        }
        return clone;
    }

    private static class InspectEnderChestGUI extends BaseGUI {
        private final Player target;

        public InspectEnderChestGUI(Player player, Player target) {
            super(player, "<light_purple>Ender Chest: " + target.getName(), 3);
            this.target = target;
        }

        @Override
        public void build() {
            // Items are copied to the same slot index as in the ender chest, and empty or AIR
            // slots are left unset.
            Inventory enderChest = target.getEnderChest();
            for (int i = 0; i < enderChest.getSize(); i++) {
                ItemStack item = enderChest.getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    setItem(i, item.clone(), null);
                }
            }

            setItem(26, createItem(Material.ARROW, "<gray>Back to inventory", null), p -> new InspectGUI(p, target).open());
        }
    }
}
