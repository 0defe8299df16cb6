package net.meldanix.listeners;

import java.util.function.Consumer;

import net.meldanix.MeldaNix;
import net.meldanix.gui.BaseGUI;
import net.meldanix.gui.GUIManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/**
 * Menus can't be looted: every click while a menu is open is cancelled, and a click on one of the
 * menu's own slots runs that slot's action.
 */
public class InventoryClickListener implements Listener {

    private final MeldaNix plugin;

    public InventoryClickListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory menu = event.getInventory();
        // A menu is recognised only by its BaseGUI holder.
        if (!(menu.getHolder() instanceof BaseGUI)) return;
        // Cancelled before the slot check, so clicks in the player's own inventory while a menu is
        // open are blocked too, shift-clicks included.
        event.setCancelled(true);

        // Raw slots below the menu's size are the menu's; the rest are the player's own inventory.
        if (!(event.getWhoClicked() instanceof Player player) || event.getRawSlot() >= menu.getSize()) return;
        Consumer<Player> action = GUIManager.getAction(menu, event.getRawSlot());
        // An empty slot, or one without an action, does nothing. A click inside the cooldown is
        // dropped.
        if (action != null && GUIManager.checkCooldown(player)) action.accept(player);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        // Clears the slot actions for this inventory when it closes.
        if (event.getInventory().getHolder() instanceof BaseGUI) GUIManager.clearActions(event.getInventory());
    }
}
