/*
 * Registers usage charts with the bundled bStats library when metrics.bstats.enabled is true (the
 * default), and otherwise leaves the metrics field null. The constructor creates the bStats
 * instance and then adds four chart suppliers. bStats calls these suppliers later to read the
 * version, database type, staff-mode use and an online-player bucket. shutdown stops the instance
 * and logs any failure instead of throwing it.
 */
package net.meldanix.metrics;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import net.meldanix.MeldaNix;

import org.bstats.charts.DrilldownPie;
import org.bstats.charts.SimplePie;
import org.bukkit.Bukkit;

/**
 * bStats metrics integration for MeldaNix.
 * Enable via metrics.bstats.enabled in config.yml.
 */
public class Metrics {
	private final MeldaNix plugin;
	/**
	 * Null when metrics are disabled; addCharts and shutdown both check for this before use.
	 */
	private final org.bstats.bukkit.Metrics metrics;

	public Metrics(MeldaNix plugin) {
		this.plugin = plugin;

		// bStats is bundled (relocated) in this plugin's jar, so no separate plugin is looked up.
		if (plugin.getConfig().getBoolean("metrics.bstats.enabled", true)) {
			this.metrics = new org.bstats.bukkit.Metrics(plugin, 20245);
			addCharts();
		} else {
			this.metrics = null;
		}
	}

	private void addCharts() {
		if (metrics == null) return;

		metrics.addCustomChart(new SimplePie("plugin_version", () -> plugin.getDescription().getVersion()));

		metrics.addCustomChart(new SimplePie("database_type", () -> plugin.getConfig().getString("database.type", "sqlite")));

		metrics.addCustomChart(new SimplePie("staffmode_enabled", () -> {
			// Reports "true" only while at least one player is currently in staff mode, not
			// whether the feature is configured.
			boolean hasStaffMode = plugin.getStaffModeManager().getStaffModeCount() > 0;
			return hasStaffMode ? "true" : "false";
		}));

		metrics.addCustomChart(new DrilldownPie("players_online", () -> {
			long onlineCount = Bukkit.getOnlinePlayers().size();
			Map<String, Integer> entry = new HashMap<>();
			// Each call yields a single bucket with weight 1 under "online"; for example, 37
			// players fail the first test and land in "11-50".
			if (onlineCount <= 10) entry.put("0-10", 1);
			else if (onlineCount <= 50) entry.put("11-50", 1);
			else if (onlineCount <= 100) entry.put("51-100", 1);
			else entry.put("101+", 1);
			return Map.of("online", entry);
		}));
	}

	public void shutdown() {
		if (metrics != null) {
			try {
				metrics.shutdown();
			} catch (Exception e) {
				plugin.getLogger().log(Level.WARNING, "Failed to stop metrics", e);
			}
		}
	}
}
