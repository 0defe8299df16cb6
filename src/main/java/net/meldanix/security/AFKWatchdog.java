/*
 * Flags players who have not changed block column for longer than
 * security.afk.idle_threshold_seconds, and alerts staff once per idle spell. Movement events stamp
 * lastActivity and clear the AFK flag. A repeating main-thread task runs every 10 seconds and
 * compares each online player's stamp with the threshold. It marks newly idle players in
 * afkPlayers and messages everyone for whom shouldReceiveAlerts is true. Quitting drops both
 * entries. When security.afk.enabled is false, neither the listener nor the task starts, so isAFK
 * always returns false.
 */
package net.meldanix.security;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Detects players who have been idle for too long.
 * If enabled, alerts staff that a player is AFK.
 */
public class AFKWatchdog implements Listener {
	private final MeldaNix plugin;
	private final Map<UUID, Long> lastActivity = new ConcurrentHashMap<>();
	private final Set<UUID> afkPlayers = new HashSet<>();

	private BukkitTask checkTask;

	public AFKWatchdog(MeldaNix plugin) {
		this.plugin = plugin;

		if (plugin.getConfig().getBoolean("security.afk.enabled", true)) {
			plugin.getServer().getPluginManager().registerEvents(this, plugin);
			startCheckTask();
		}
	}

	private void startCheckTask() {
		// Read once when the task starts and converted to milliseconds. The default 300 seconds
		// gives 300000, which the alert shows as 300000 / 60000 = 5 minutes; partial minutes are
		// truncated.
		long idleThreshold = plugin.getConfig().getLong("security.afk.idle_threshold_seconds", 300) * 1000;

		checkTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
			long now = System.currentTimeMillis();

			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.hasPermission("meldanix.bypass.afk")) continue;

				UUID uuid = player.getUniqueId();
				// A player who has not moved yet is timed from the first check that sees them.
				long last = lastActivity.computeIfAbsent(uuid, k -> now);

				// The afkPlayers check makes the alert fire once per idle spell. It can fire again
				// only after a move removes the player from the set.
				if (now - last > idleThreshold && !afkPlayers.contains(uuid)) {
					afkPlayers.add(uuid);

					String alert = plugin.getMessages().getString("security.afk_alert",
							"<yellow>⚠ <white>%player% <gray>has been AFK for <white>%minutes%<gray>m")
							.replace("%player%", player.getName())
							.replace("%minutes%", String.valueOf(idleThreshold / 60000));

					for (Player staff : plugin.getServer().getOnlinePlayers()) {
						if (plugin.shouldReceiveAlerts(staff)) {
							AdventureUtil.send(staff, alert);
						}
					}
				}
			}
		}, 20 * 10, 20 * 10); // Check every 10 seconds
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerMove(PlayerMoveEvent event) {
		// Only a change of block X or Z counts as activity. Turning the head, jumping, falling
		// straight down or moving within one block does not reset the timer.
		if (event.getFrom().getBlockX() == event.getTo().getBlockX() &&
				event.getFrom().getBlockZ() == event.getTo().getBlockZ()) return;

		UUID uuid = event.getPlayer().getUniqueId();
		lastActivity.put(uuid, System.currentTimeMillis());
		afkPlayers.remove(uuid);
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		UUID uuid = event.getPlayer().getUniqueId();
		lastActivity.remove(uuid);
		afkPlayers.remove(uuid);
	}

	public boolean isAFK(Player player) {
		return afkPlayers.contains(player.getUniqueId());
	}

	public void shutdown() {
		if (checkTask != null) checkTask.cancel();
		lastActivity.clear();
		afkPlayers.clear();
	}
}
