/*
 * Answers PlaceholderAPI requests by mapping a lowercased parameter name to a value drawn from the
 * plugin's managers, its database or the online player list. onRequest first tries a fixed set of
 * names in a switch, then a warns_ prefix that carries a player name, and returns an empty string
 * for anything else. Most per-player entries need the player to be online and otherwise fall back
 * to "false", "offline" or "0". Database and manager calls return futures that are joined, so the
 * calling thread waits for each result before a string is returned.
 */
package net.meldanix.hooks;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.meldanix.MeldaNix;
import net.meldanix.models.CommandLog;
import net.meldanix.models.Transaction;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion exposing staff-mode, moderation and activity values under the
 * "meldanix" identifier; the constructor registers it immediately.
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    /**
     * Supplies every manager, the database handle and the plugin description used below.
     */
    private final MeldaNix plugin;

    public PlaceholderAPIHook(MeldaNix plugin) {
        this.plugin = plugin;
        register();
    }

    @Override
    public @NotNull String getIdentifier() {
        return "meldanix";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleDev";
    }

    @Override
    public @NotNull String getVersion() {
        // Reads the version from the plugin description, so the expansion version follows the
        // plugin's own.
        return this.plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // Lowercasing makes STAFFMODE_ENABLED and staffmode_enabled give the same value; a name
        // matching no case falls out of the switch to the prefix check below.
        switch (params.toLowerCase()) {
            case "staffmode_enabled":
                // getPlayer is only called once isOnline is true, so the staff-mode check is given
                // an online Player.
                return player != null && player.isOnline() ? String.valueOf(plugin.getStaffModeManager().isInStaffMode(player.getPlayer())) : "false";

            case "staffmode_mode":
                if (player != null && player.isOnline()) {
                    Player p = player.getPlayer();
                    // Online players outside staff mode report "offline", the same text as players
                    // who are not online.
                    if (!plugin.getStaffModeManager().isInStaffMode(p)) return "offline";

                    return switch (p.getGameMode()) {
                        case SURVIVAL    -> "survival";
                        case CREATIVE    -> "creative";
                        case ADVENTURE   -> "adventure";
                        case SPECTATOR   -> "spectator";
                        // Any game mode not listed above reports "survival".
                        default          -> "survival";
                    };
                }
                return "offline";

            case "vanished":
                return player != null && player.isOnline() ? String.valueOf(plugin.getVanishManager().isVanished(player.getPlayer())) : "false";

            case "frozen":
                return player != null && player.isOnline() ? String.valueOf(plugin.getFreezeManager().isFrozen(player.getPlayer())) : "false";

            case "punishments_total": {
                if (player == null || !player.isOnline()) return "0";
                // Sums five separate counts, each joined before the next query starts; for example
                // 2 bans, 1 mute, 0 IP bans, 3 warns and 1 kick give 7.
                int total = 0;
                total += plugin.getDatabase().getPunishmentCountByType(player.getUniqueId(), "BAN").join();
                total += plugin.getDatabase().getPunishmentCountByType(player.getUniqueId(), "MUTE").join();
                total += plugin.getDatabase().getPunishmentCountByType(player.getUniqueId(), "IPBAN").join();
                total += plugin.getDatabase().getWarnCount(player.getUniqueId()).join();
                total += plugin.getDatabase().getKickCount(player.getUniqueId()).join();
                return String.valueOf(total);
            }

            case "punishments_bans": {
                if (player == null || !player.isOnline()) return "0";
                int count = plugin.getDatabase().getPunishmentCountByType(player.getUniqueId(), "BAN").join();
                return String.valueOf(count);
            }

            case "punishments_mutes": {
                if (player == null || !player.isOnline()) return "0";
                int count = plugin.getDatabase().getPunishmentCountByType(player.getUniqueId(), "MUTE").join();
                return String.valueOf(count);
            }

            case "punishments_warns": {
                if (player == null || !player.isOnline()) return "0";
                Integer count = plugin.getDatabase().getWarnCount(player.getUniqueId()).join();
                return String.valueOf(count);
            }

            case "punishments_kicks": {
                if (player == null || !player.isOnline()) return "0";
                int count = plugin.getDatabase().getKickCount(player.getUniqueId()).join();
                return String.valueOf(count);
            }

            case "staff_online":
                // Counts online players holding meldanix.mod, whether or not they are currently in
                // staff mode.
                return String.valueOf(Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("meldanix.mod")).count());

            case "staff_online_network":
                // Computed from this server's online players exactly as staff_online is.
                return String.valueOf(Bukkit.getOnlinePlayers().stream().filter(p -> p.hasPermission("meldanix.mod")).count());

            case "reports_open":
                // Waits for the full list of open reports and returns only its size.
                return String.valueOf(plugin.getReportManager().getOpenReports().join().size());

            case "frozen_count":
                return String.valueOf(plugin.getFreezeManager().getFrozenCount());

            case "total_playtime": {
                // Only null is rejected here, so offline players still get their stored playtime.
                if (player == null) return "0";
                Long count = plugin.getDatabase().getTotalPlaytime(player.getUniqueId()).join();
                // Integer division by 60000 turns milliseconds into whole minutes and drops the
                // remainder: 7,250,000 ms gives 120.
                return String.valueOf(count / 60000);
            }

            case "risk_score":
                // Also answered for offline players; the stored score is printed as is.
                if (player == null) return "0";
                Integer score = plugin.getDatabase().getRiskScore(player.getUniqueId()).join();
                return String.valueOf(score);

            case "staffmode_count":
                return String.valueOf(plugin.getStaffModeManager().getStaffModeCount());

            case "server_name":
                // Returns the server implementation name reported by Bukkit, not a name set by
                // this plugin.
                return plugin.getServer().getName();

            case "transactions_last24h": {
                if (player == null || !player.isOnline()) return "0";
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, which fits in an int before it is
                // subtracted from the long clock value.
                long cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
                // The window ends at a second clock read taken just after the cutoff was computed.
                Integer count = plugin.getDatabase().getTransactionCount(
                        player.getUniqueId(), cutoffTime, System.currentTimeMillis()).join();
                return String.valueOf(count);
            }

            case "transactions_volume": {
                if (player == null || !player.isOnline()) return "0";
                long cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
                // Builds a net figure from the last day's transactions returned for this player;
                // the call is also passed 1000.
                Double volume = plugin.getDatabase().getTransactionsByPlayerAndDate(
                        player.getUniqueId(), cutoffTime, System.currentTimeMillis(), 1000)
                        .thenApply(list -> {
                            double vol = 0;
                            for (Transaction t : list) {
                                // Deposits and transfers add, withdrawals and purchases subtract
                                // and other types are ignored: deposits of 100 and 50 with a
                                // purchase of 30 give 120.
                                if (t.getType() == Transaction.Type.DEPOSIT ||
                                        t.getType() == Transaction.Type.TRANSFER) {
                                    vol += t.getAmount();
                                } else if (t.getType() == Transaction.Type.WITHDRAWAL ||
                                        t.getType() == Transaction.Type.PURCHASE) {
                                    vol -= t.getAmount();
                                }
                            }
                            return vol;
                        }).join();
                // Formats with grouping and two decimals in the default locale, so 1234.5 becomes
                // 1,234.50 under an English locale.
                return String.format("%,.2f", volume);
            }

            case "commands_last24h": {
                if (player == null || !player.isOnline()) return "0";
                long cutoffTime = System.currentTimeMillis() - (24 * 60 * 60 * 1000);
                List<CommandLog> logs = plugin.getDatabase().getCommandsByPlayer(
                        player.getUniqueId(), 10000).join();
                // The one-day window is applied in memory: only the logs returned for the argument
                // 10000 with timestamps at or after the cutoff are counted.
                long count = logs.stream().filter(l -> l.getTimestamp() >= cutoffTime).count();
                return String.valueOf(count);
            }

            // The mining and activity entries hand the time window to their managers and print the
            // joined result unchanged.
            case "mining_diamonds_last24h":
                if (player == null || !player.isOnline()) return "0";
                return String.valueOf(plugin.getMiningStatsManager().getPlayerDiamondCountLast24h(
                        player.getUniqueId()).join());

            case "mining_total_last24h":
                if (player == null || !player.isOnline()) return "0";
                return String.valueOf(plugin.getMiningStatsManager().getPlayerTotalBlocksMined(
                        player.getUniqueId(), 1).join());

            case "activity_score_last24h":
                if (player == null || !player.isOnline()) return "0";
                return String.valueOf(plugin.getActivityMetricsManager().getActionCountLast24h(
                        player.getUniqueId()).join());

        }

        // Reached only when no case matched; lowercasing again lets WARNS_Steve match the prefix.
        String lower = params.toLowerCase();
        if (lower.startsWith("warns_")) {
            // Six is the length of "warns_", so "warns_steve" yields the name "steve", already
            // lowercased.
            String targetName = lower.substring(6);
            // Lookup by name yields an OfflinePlayer even for a name that has never joined, and
            // the warn count is queried for whatever UUID it carries.
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
            Integer count = plugin.getDatabase().getWarnCount(target.getUniqueId()).join();
            return String.valueOf(count);
        }

        // Unknown parameters produce an empty string rather than null.
        return "";
    }
}
