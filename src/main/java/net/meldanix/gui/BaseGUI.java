package net.meldanix.gui;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Base of every menu. The menu is its inventory's holder, which is how the inventory listeners
 * tell a menu from any other inventory.
 */
public abstract class BaseGUI implements InventoryHolder {

    /**
     * Taken from the static instance, so subclasses need only a player to be built.
     */
    protected final MeldaNix plugin = MeldaNix.getInstance();
    protected final Player player;
    protected final Inventory inventory;
    /**
     * Stays 0 until a subclass sets it.
     */
    protected int page;

    public BaseGUI(Player player, String title, int rows) {
        this.player = player;
        // Chest inventories come in whole rows of 9, so rows runs from 1 to 6. Passing this as the
        // holder is what marks the inventory as a menu.
        this.inventory = Bukkit.createInventory(this, rows * 9, AdventureUtil.parse(title));
    }

    public abstract void build();

    /**
     * Menus that build from a database future open empty and are filled when the future
     * completes.
     */
    public void open() {
        // The menu is filled before it is shown.
        build();
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /** A null action leaves the slot without one. */
    protected void setItem(int slot, ItemStack item, Consumer<Player> action) {
        inventory.setItem(slot, item);
        // Actions are keyed by inventory and slot. InventoryClickListener clears them when the
        // menu closes.
        GUIManager.registerAction(inventory, slot, action);
    }

    protected ItemStack createItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(text(name));
            if (lore != null) meta.lore(lore.stream().map(BaseGUI::text).toList());
            item.setItemMeta(meta);
        }
        return item;
    }

    protected ItemStack createSkull(String owner, String name, List<String> lore) {
        ItemStack skull = createItem(Material.PLAYER_HEAD, name, lore);
        // The name and lore from createItem are already on this meta. getItemMeta returns a copy,
        // so it must be set back.
        if (skull.getItemMeta() instanceof SkullMeta meta) {
            meta.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
            skull.setItemMeta(meta);
        }
        return skull;
    }

    /** Fills the empty slots of the outer rows and columns with glass panes. */
    protected void addBorder() {
        int size = inventory.getSize();
        for (int i = 0; i < size; i++) {
            // With 54 slots, 0-8 is the top row and 45-53 the bottom row. Slots where i % 9 is 0
            // or 8 are the side columns.
            boolean border = i < 9 || i >= size - 9 || i % 9 == 0 || i % 9 == 8;
            // Slots that already hold an item keep it, so call this after placing the items.
            if (border && inventory.getItem(i) == null) {
                // "<gray>" with no text gives the pane an empty name.
                inventory.setItem(i, createItem(Material.GRAY_STAINED_GLASS_PANE, "<gray>", null));
            }
        }
    }

    /** Arrows on either side of the bottom row's centre slot. */
    protected void addNavButtons(int page, int totalPages, Runnable prev, Runnable next) {
        // With 54 slots the centre is 49, so the arrows go at 48 and 50. With 0 or 1 pages neither
        // arrow shows.
        int centre = inventory.getSize() - 5;
        if (page > 0) {
            setItem(centre - 1, createItem(Material.ARROW, "<yellow>Previous Page", null), p -> prev.run());
        }
        if (page < totalPages - 1) {
            setItem(centre + 1, createItem(Material.ARROW, "<yellow>Next Page", null), p -> next.run());
        }
    }

    /** Item text is not italic unless the MiniMessage asks for it. */
    private static Component text(String miniMessage) {
        // An explicit <italic> tag in the text is kept.
        return AdventureUtil.parse(miniMessage).decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE);
    }
}
