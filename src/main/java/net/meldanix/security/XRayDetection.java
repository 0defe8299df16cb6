/*
 * Watches broken blocks and alerts staff when a player breaks too many tracked ores inside a
 * sliding time window. The constructor resolves the tracked_ores names into Materials once, using
 * a built-in diamond, emerald and ancient debris list when the config list is empty, and then
 * registers the listener. Each qualifying break appends a timestamp and prunes those outside the
 * window. At the threshold, it sends staff a chat alert and a clickable teleport line, posts a
 * webhook embed when a URL is configured, and resets that player's history.
 */
package net.meldanix.security;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.MeldaNix;
import net.meldanix.hooks.DiscordWebhook;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

/**
 * Detects X-Ray cheating by tracking block break patterns.
 * If a player mines a configured number of ore blocks within a time window,
 * staff are alerted with the ore count and a teleport link.
 */
public class XRayDetection implements Listener {
	private final MeldaNix plugin;
	private final Map<UUID, List<Long>> oreTimestamps = new ConcurrentHashMap<>();
	private final Set<Material> trackedOres;

	public XRayDetection(MeldaNix plugin) {
		this.plugin = plugin;
		this.trackedOres = new HashSet<>();

		List<String> oreList = plugin.getConfig().getStringList("security.xray.tracked_ores");
		if (oreList.isEmpty()) {
			oreList = List.of("DIAMOND_ORE", "DEEPSLATE_DIAMOND_ORE",
					"EMERALD_ORE", "DEEPSLATE_EMERALD_ORE", "ANCIENT_DEBRIS");
		}

		for (String s : oreList) {
			// Names are upper-cased before lookup, so "diamond_ore" works. Unknown names return
			// null and are dropped without a warning. The built-in list replaces only an empty
			// config list, so a list holding only unknown names tracks nothing.
			Material mat = Material.getMaterial(s.toUpperCase());
			if (mat != null) trackedOres.add(mat);
		}

		plugin.getServer().getPluginManager().registerEvents(this, plugin);
	}

	/**
	 * MONITOR with ignoreCancelled means only breaks that other listeners allowed are counted, and
	 * this listener leaves the event unchanged.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onBlockBreak(BlockBreakEvent event) {
		if (!plugin.getConfig().getBoolean("security.xray.enabled", true)) return;

		Block block = event.getBlock();
		if (!trackedOres.contains(block.getType())) return;

		Player player = event.getPlayer();
		if (player.hasPermission("meldanix.bypass.xray")) return;

		UUID uuid = player.getUniqueId();
		long now = System.currentTimeMillis();
		long window = plugin.getConfig().getLong("security.xray.time_window_seconds", 60) * 1000;
		int threshold = plugin.getConfig().getInt("security.xray.ore_threshold", 15);

		List<Long> timestamps = oreTimestamps.computeIfAbsent(uuid, k -> new ArrayList<>());
		timestamps.add(now);

		// Pruning happens after the add and is measured from this break, so the size is the number
		// of tracked ores broken in the last window. With the defaults, the 15th ore within 60 s
		// triggers the alert.
		timestamps.removeIf(t -> now - t > window);

		if (timestamps.size() >= threshold) {
			// Uses the ore that triggered the alert, so DEEPSLATE_DIAMOND_ORE becomes "deepslate
			// diamond ore" even if earlier breaks in the window were other ores.
			String oreName = block.getType().name().toLowerCase().replace("_", " ");
			String alert = plugin.getMessages().getString("security.xray_alert",
					"<red>⚠ <white>%player% <gray>mined <white>%count% <gray>ore in <white>%seconds%<gray>s (<white>%ore%<gray>)")
					.replace("%player%", player.getName())
					.replace("%count%", String.valueOf(timestamps.size()))
					.replace("%seconds%", String.valueOf(window / 1000))
					.replace("%ore%", oreName);

			// Embedded in a quoted click:run_command tag below, so a staff member who clicks runs
			// /staff tp for the flagged player as themselves.
			String tpCmd = "/staff tp " + player.getName();
			for (Player staff : plugin.getServer().getOnlinePlayers()) {
				if (plugin.shouldReceiveAlerts(staff)) {
					AdventureUtil.send(staff, alert);
					Component msg = MiniMessage.miniMessage()
						    .deserialize("<gray>[<click:run_command:'" + tpCmd + "'><aqua>Teleport</aqua></click><gray>]");
					staff.sendMessage(msg);
				}
			}

			sendWebhookAlert(player, oreName, timestamps.size(), window / 1000);
			// Clearing the history means the next alert needs a fresh threshold count of ores.
			oreTimestamps.remove(uuid);
		}
	}

	public void shutdown() {
		oreTimestamps.clear();
	}

	private void sendWebhookAlert(Player player, String oreName, int count, long seconds) {
		// The security URL takes precedence and webhooks.default is the fallback. When both are
		// empty, no webhook is built.
		String url = plugin.getConfig().getString("webhooks.security", "");
		if (url.isEmpty()) url = plugin.getConfig().getString("webhooks.default", "");
		if (url.isEmpty()) return;

		new DiscordWebhook(url)
				.setEmbed("X-Ray Alert",
						"**Player:** " + player.getName() +
								"\n**Ore:** " + oreName +
								"\n**Count:** " + count + " in " + seconds + "s",
						0xFF0000)
				.setFooter("Security Alert")
				.setAvatar(player.getUniqueId())
				.send();
	}
}
