/*
 * Flags likely auto-clicking by keeping the times of each player's recent left clicks, in air or
 * on a block, and alerting staff when the rate over a sliding window is too high. Each click
 * appends a timestamp and drops those older than the window. Once at least min_clicks remain, the
 * count is divided by the window length in seconds. All settings are reread on every click.
 */
package net.meldanix.security;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Detects auto-clickers and macro usage based on click-per-second patterns.
 * Uses a sliding window of click timestamps to calculate average CPS.
 */
public class CPSDetection implements Listener {
	private final MeldaNix plugin;
	private final Map<UUID, List<Long>> clickTimestamps = new ConcurrentHashMap<>();

	public CPSDetection(MeldaNix plugin) {
		this.plugin = plugin;
		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent event) {
		if (!plugin.getConfig().getBoolean("security.cps.enabled", true)) return;
		if (event.getAction() != Action.LEFT_CLICK_AIR && event.getAction() != Action.LEFT_CLICK_BLOCK) return;

		Player player = event.getPlayer();
		if (player.hasPermission("meldanix.bypass.cps")) return;

		UUID uuid = player.getUniqueId();
		long now = System.currentTimeMillis();
		long window = plugin.getConfig().getLong("security.cps.window_seconds", 5) * 1000;
		int maxCps = plugin.getConfig().getInt("security.cps.max_cps", 18);
		int minClicks = plugin.getConfig().getInt("security.cps.min_clicks", 25);

		List<Long> clicks = clickTimestamps.computeIfAbsent(uuid, k -> new ArrayList<>());
		clicks.add(now);

		// The window is measured back from this click, so the list keeps only clicks from the last
		// window milliseconds.
		clicks.removeIf(t -> now - t > window);

		// With the defaults, 95 clicks within 5 s give 95 / 5.0 = 19.0 CPS, which is above 18 and
		// alerts. Fewer than 25 clicks never alert, and a 5 s window needs at least 91 clicks to
		// exceed 18.
		if (clicks.size() >= minClicks) {
			double cps = clicks.size() / (window / 1000.0);
			if (cps > maxCps) {
				String alert = plugin.getMessages().getString("security.cps_alert",
						"<red>⚠ <white>%player% <gray>flagged for auto-clicker (<white>%cps% CPS<gray>)")
						.replace("%player%", player.getName())
						.replace("%cps%", String.format("%.1f", cps));

				for (Player staff : plugin.getServer().getOnlinePlayers()) {
					if (plugin.shouldReceiveAlerts(staff)) {
						AdventureUtil.send(staff, alert);
					}
				}

				// The list is discarded after an alert so the same burst does not alert again on
				// every following click; counting restarts from empty.
				clickTimestamps.remove(uuid);
			}
		}
	}

	public void shutdown() {
		clickTimestamps.clear();
	}
}
