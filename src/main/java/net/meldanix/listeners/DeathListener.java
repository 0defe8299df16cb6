package net.meldanix.listeners;

import net.meldanix.MeldaNix;
import net.meldanix.managers.SnapshotManager;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Saves a death snapshot (read by /restore) on every player death, while the inventory still
 * holds what the player died with.
 */
public class DeathListener implements Listener {

    private final MeldaNix plugin;

    public DeathListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        Location loc = player.getLocation();
        // The world name is passed both on its own and inside LocationData.
        String world = player.getWorld().getName();
        // The damage cause's name, e.g. "FALL"; UNKNOWN when the server recorded none.
        EntityDamageEvent last = player.getLastDamageCause();
        String cause = last != null ? last.getCause().name() : "UNKNOWN";
        // The inventory is read before the server drops or clears it.
        plugin.getSnapshotManager().saveDeathSnapshot(player, world,
                new SnapshotManager.LocationData(world, loc.getX(), loc.getY(), loc.getZ()), cause);
    }
}
