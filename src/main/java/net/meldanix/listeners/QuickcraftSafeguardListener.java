package net.meldanix.listeners;

import net.meldanix.MeldaNix;
import net.meldanix.gui.BaseGUI;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;

/**
 * A drag that spreads items over a menu's slots is cancelled; a drag only within the player's own
 * inventory is left alone.
 */
public class QuickcraftSafeguardListener implements Listener {

    private final MeldaNix plugin;

    public QuickcraftSafeguardListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory menu = event.getInventory();
        // Raw slots below the menu's size are the menu's. With 27 slots that is 0-26. One such
        // slot is enough to cancel the whole drag.
        if (menu.getHolder() instanceof BaseGUI && event.getRawSlots().stream().anyMatch(slot -> slot < menu.getSize())) {
            event.setCancelled(true);
        }
    }
}
