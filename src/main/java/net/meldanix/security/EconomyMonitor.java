/*
 * Periodically samples each online player's balance and alerts staff about sudden large jumps
 * between samples. A repeating main-thread task starts only when security.economy.enabled is true.
 * It reads the balance of every player without the bypass permission and compares it with the
 * value stored under that player's name at the previous sample, then stores the new value.
 * Balances are fetched by reflection through Vault's registered Economy service, so any lookup
 * failure comes back as -1 and that player is skipped.
 */
package net.meldanix.security;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Monitors player balance changes to detect sudden/illegitimate increases.
 * Supports Vault economy. Alerts if a player's balance exceeds a threshold
 * AND is significantly above their balance at the previous check.
 */
public class EconomyMonitor {
	private final MeldaNix plugin;
	private BukkitTask checkTask;
	private final Map<String, Double> lastBalances = new ConcurrentHashMap<>();

	public EconomyMonitor(MeldaNix plugin) {
		this.plugin = plugin;

		if (plugin.getConfig().getBoolean("security.economy.enabled", true)) {
			startCheckTask();
		}
	}

	private void startCheckTask() {
		// Seconds are converted to ticks at 20 per second, so 45 gives 900 ticks. The first run
		// comes after 200 ticks, which is 10 seconds.
		long interval = plugin.getConfig().getLong("security.economy.check_interval_seconds", 45) * 20;

		checkTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
			// Thresholds are reread on every run, so config changes apply without restarting the
			// task.
			double absoluteThreshold = plugin.getConfig().getDouble("security.economy.absolute_threshold", 250000);
			double multiplier = plugin.getConfig().getDouble("security.economy.multiplier", 4.0);

			for (Player player : Bukkit.getOnlinePlayers()) {
				if (player.hasPermission("meldanix.bypass.economy")) continue;

				double balance = getBalance(player);
				// Any negative result, including -1 from a failed lookup, skips the player and
				// leaves the stored value unchanged.
				if (balance < 0) continue;

				Double last = lastBalances.get(player.getName());
				// The first sample for a name only records the balance. Both tests must pass. With
				// the defaults, going from 50000 to 300000 alerts, because 300000 is above 250000
				// and above 50000 × 4 = 200000. Going from 100000 to 300000 does not alert,
				// because 300000 is not above 400000.
				if (last != null) {
					if (balance > absoluteThreshold && balance > last * multiplier) {
						// Both placeholders are the same literal, so the first replaceFirst fills
						// in the new balance and the second fills in the old one. quote and
						// quoteReplacement stop the dollar signs from being read as regex syntax.
						String alert = plugin.getMessages().getString("security.economy_alert",
								"<gold>💰 <white>%player% <gray>balance spike: <white>$%,.0f <gray>(was <white>$%,.0f<gray>)")
								.replace("%player%", player.getName())
								.replaceFirst(Pattern.quote("$%,.0f"), Matcher.quoteReplacement(String.format("$%,.0f", balance)))
								.replaceFirst(Pattern.quote("$%,.0f"), Matcher.quoteReplacement(String.format("$%,.0f", last)));

						for (Player staff : plugin.getServer().getOnlinePlayers()) {
							if (plugin.shouldReceiveAlerts(staff)) {
								AdventureUtil.send(staff, alert);
							}
						}
					}
				}

				// Stored whether or not an alert fired, so each sample is compared only with the
				// one just before it.
				lastBalances.put(player.getName(), balance);
			}
		}, 20 * 10, interval);
	}

	private double getBalance(OfflinePlayer player) {
		// Any exception in the reflective chain, such as a missing class or method or a failing
		// provider call, is swallowed and yields -1.
		try {
			if (Bukkit.getPluginManager().getPlugin("Vault") == null) return -1;

			Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
			Object rsp = Bukkit.getServicesManager().getRegistration(economyClass);
			if (rsp == null) return -1;

			Object economy = rsp.getClass().getMethod("getProvider").invoke(rsp);
			Method getBalance = economy.getClass().getMethod("getBalance", OfflinePlayer.class);
			return (Double) getBalance.invoke(economy, player);
		} catch (Exception e) {
			// Vault API not available or failed
		}
		return -1;
	}

	// ShopGUIPlus balance lookup
	private double getShopGUIPlusBalance(Player player) {
		try {
			if (Bukkit.getPluginManager().getPlugin("ShopGUIPlus") == null) return -1;

			Class<?> apiClass = Class.forName("net.brcdev.shopgui.ShopGuiPlusApi");
			Object api = apiClass.getMethod("getInstance").invoke(null);
			Object economy = apiClass.getMethod("getEconomyManager").invoke(api);
			return (Double) economy.getClass().getMethod("getBalance", OfflinePlayer.class).invoke(economy, player);
		} catch (Exception e) {
			// ShopGUIPlus API not available
		}
		return -1;
	}

	public void shutdown() {
		if (checkTask != null) checkTask.cancel();
		lastBalances.clear();
	}
}
