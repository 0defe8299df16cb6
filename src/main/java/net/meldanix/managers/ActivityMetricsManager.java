package net.meldanix.managers;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.meldanix.MeldaNix;
import net.meldanix.models.ActivityMetric;

import org.bukkit.entity.Player;

/**
 * Records what players do, grouped by a session id that lasts from login to logout.
 */
public class ActivityMetricsManager {

    private final MeldaNix plugin;
    // Chat events arrive off the main thread, so the map must be concurrent.
    private final Map<UUID, String> sessions = new ConcurrentHashMap<>();

    public ActivityMetricsManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * A fresh id each login replaces any earlier one, so activity from one login to logout shares
     * an id.
     */
    public void startSession(Player player) {
        sessions.put(player.getUniqueId(), UUID.randomUUID().toString());
    }

    public void endSession(Player player) {
        sessions.remove(player.getUniqueId());
    }

    /**
     * A player online before the plug-in enabled gets a session on their first activity.
     */
    public CompletableFuture<Void> recordActivity(Player player, ActivityMetric.ActivityType type, String details, int count) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so two threads recording a first
        // activity at once get the same id.
        String sessionId = sessions.computeIfAbsent(player.getUniqueId(), k -> UUID.randomUUID().toString());
        ActivityMetric metric = new ActivityMetric(player.getUniqueId(), sessionId, type, details);
        metric.setCount(count);
        return plugin.getDatabase().recordActivity(metric);
    }

    /**
     * Every tracked action of the player in the last 24 hours, all types summed.
     */
    public CompletableFuture<Integer> getActionCountLast24h(UUID playerUuid) {
        long now = System.currentTimeMillis();
        // 24 hours back from now: 24 × 60 × 60 × 1000 = 86,400,000 ms, computed as a long.
        return plugin.getDatabase().getActivitySummary(playerUuid, now - 24L * 60 * 60 * 1000, now)
                .thenApply(summary -> summary.values().stream().mapToInt(Integer::intValue).sum());
    }
}
