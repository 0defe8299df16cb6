package net.meldanix.listeners;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Staff in staff mode can't place or break blocks unless they hold meldanix.staffmode.builder.
 */
public class BuilderRestrictionListener implements Listener {

    private final MeldaNix plugin;

    public BuilderRestrictionListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (denied(event.getPlayer())) event.setCancelled(true);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (denied(event.getPlayer())) event.setCancelled(true);
    }

    /** Tells the player when they are refused. */
    private boolean denied(Player player) {
        // Players outside staff mode, and players with the builder permission, pass with no
        // message.
        if (!plugin.getStaffModeManager().isInStaffMode(player) || player.hasPermission("meldanix.staffmode.builder")) {
            return false;
        }
        // The message is sent on every refused break or place.
        AdventureUtil.send(player, plugin.getMessages().getString("staffmode_build_denied",
                "<red>You can't build in staff mode."));
        // Returning true makes both handlers cancel the event.
        return true;
    }
}
