package net.meldanix.managers;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;

/**
 * Records the blocks players break and sums them for the placeholders.
 */
public class MiningStatsManager {

    private final MeldaNix plugin;

    public MiningStatsManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * Adds one block of this material to today's row of the player.
     */
    public CompletableFuture<Void> recordBlockBreak(UUID playerUuid, String material, String toolType,
                                                    Integer toolDamage, String enchantments, String worldType) {
        // toolDamage is boxed, so it may be null.
        return plugin.getDatabase().incrementMiningStat(playerUuid, material, toolType, toolDamage,
                enchantments, worldType, null);
    }

    /**
     * Diamond ores (stone and deepslate) broken in the last 24 hours.
     */
    public CompletableFuture<Integer> getPlayerDiamondCountLast24h(UUID playerUuid) {
        // Either ore missing from the summary counts as 0.
        return plugin.getDatabase().getMiningSummaryLast24h(playerUuid).thenApply(summary ->
                summary.getOrDefault("DIAMOND_ORE", 0) + summary.getOrDefault("DEEPSLATE_DIAMOND_ORE", 0));
    }

    /**
     * Every block broken from the day `days` days ago through today (a date window, so 1 covers
     * yesterday and today).
     */
    public CompletableFuture<Integer> getPlayerTotalBlocksMined(UUID playerUuid, int days) {
        // Sums the count of every returned row; no rows gives 0.
        return plugin.getDatabase().getMiningStatsByPlayer(playerUuid, days).thenApply(stats ->
                stats.stream().mapToInt(s -> s.getCount()).sum());
    }
}
