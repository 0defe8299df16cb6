package net.meldanix.listeners;

import net.meldanix.MeldaNix;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * A frozen player can't change position. A move that only turns the head is let through.
 */
public class PlayerMoveListener implements Listener {

    private final MeldaNix plugin;

    public PlayerMoveListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Only frozen players are checked.
        if (to == null || !plugin.getFreezeManager().isFrozen(event.getPlayer())) return;
        // Exact coordinates are compared, so any change in position is cancelled, even a fraction
        // of a block. A change of only yaw or pitch passes.
        if (from.getX() != to.getX() || from.getY() != to.getY() || from.getZ() != to.getZ()) {
            event.setCancelled(true);
        }
    }
}
