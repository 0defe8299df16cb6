package net.meldanix.listeners;

import java.net.InetSocketAddress;
import java.util.UUID;

import net.meldanix.MeldaNix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * On join: the ban check, vanished players hidden from the newcomer, a session opened. On quit:
 * the session closed.
 */
public class PlayerJoinQuitListener implements Listener {

    private final MeldaNix plugin;

    public PlayerJoinQuitListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The ban check runs before the vanish hiding and before the session opens.
        plugin.getPunishmentManager().checkBanOnLogin(player);

        for (UUID uuid : plugin.getVanishManager().getVanished()) {
            Player vanished = plugin.getServer().getPlayer(uuid);
            // Players vanished on another server (Redis sync) are not online here.
            if (vanished == null || vanished.equals(player)) continue;
            // This only hides vanished players from the newcomer. Hiding the newcomer from others
            // is not done here.
            if (!plugin.getVanishManager().canSeeVanished(player, uuid)) {
                // Hidden under this plugin, so only a showPlayer call with the same plugin undoes
                // it.
                player.hidePlayer(plugin, vanished);
            }
        }

        InetSocketAddress addr = player.getAddress();
        String ip = addr != null ? addr.getAddress().getHostAddress() : null;
        // Opens and closes take epoch milliseconds and are paired by UUID.
        plugin.getDatabase().openSession(player.getUniqueId(), player.getName(), ip, System.currentTimeMillis());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getDatabase().closeSession(event.getPlayer().getUniqueId(), System.currentTimeMillis());
    }
}
