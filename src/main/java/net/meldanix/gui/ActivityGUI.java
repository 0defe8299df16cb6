/*
 * Shows one player's activity records from the last 24 hours as a paged menu of paper items. build
 * runs the database query on an async scheduler task and blocks that worker thread with join. It
 * turns each record into a colored MiniMessage line there, then schedules a main-thread task that
 * places the items. Page navigation constructs a new ActivityGUI with the page moved by one, so
 * every page change reruns the query.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.models.ActivityMetric;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class ActivityGUI extends BaseGUI {
    private final OfflinePlayer target;
    /**
     * Each page holds 36 entries in slots 0–35 of the six-row menu. The bottom rows stay free for
     * the total counter at slot 49 and the navigation buttons.
     */
    private static final int PAGE_SIZE = 36;

    public ActivityGUI(Player player, OfflinePlayer target, int page) {
        super(player, "<aqua>Activity: " + (target.getName() != null ? target.getName() : "Unknown"), 6);
        this.target = target;
        this.page = page;
    }

    @Override
    public void build() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // The window starts 24*60*60*1000 = 86,400,000 ms before now and ends at the moment of
            // the query.
            long from = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
            List<ActivityMetric> metrics = plugin.getDatabase().getActivityByPlayerAndTime(
                target.getUniqueId(), from, System.currentTimeMillis()).join();

            List<String> entries = new ArrayList<>();
            for (ActivityMetric m : metrics) {
                // The color only tints the line by activity type. Types without their own case
                // fall to gray.
                String color = switch (m.getActivityType()) {
                    case BLOCK_BREAK, ITEM_PICKUP -> "<green>";
                    case ENTITY_KILL, PV_DEATH -> "<red>";
                    case CHAT -> "<gold>";
                    case COMMAND -> "<blue>";
                    case TELEPORT -> "<light_purple>";
                    default -> "<gray>";
                };
                entries.add(color + TimeUtil.formatTimestamp(m.getTimestamp()) + 
                    " [" + m.getActivityType() + "]" + 
                    (m.getDetails() != null ? " " + MiniMessage.miniMessage().escapeTags(m.getDetails()) : "") +
                    " (x" + m.getCount() + ")");
            }

            Bukkit.getScheduler().runTask(plugin, () -> {
                // For example, 80 entries give ceil(80/36) = 3 pages. Zero entries still give 1
                // page, so page 0 stays valid.
                int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PAGE_SIZE));
                // A requested page past the end is clamped to the last one, e.g. page 5 with 3
                // pages becomes page 2.
                if (page >= totalPages) page = totalPages - 1;

                int start = page * PAGE_SIZE;
                int end = Math.min(start + PAGE_SIZE, entries.size());
                int slot = 0;
                for (int i = start; i < end; i++) {
                    // slot restarts at 0 for each page, so page 1's first entry (index 36) lands
                    // in slot 0.
                    setItem(slot++, createItem(Material.PAPER, entries.get(i), null), null);
                }

                if (entries.isEmpty()) {
                    setItem(22, createItem(Material.BARRIER, "<gray>No recent activity", null), null);
                }

                setItem(49, createItem(Material.GOLD_INGOT, "<yellow>Total Records: " + entries.size(), null), null);

                addNavButtons(page, totalPages,
                    () -> new ActivityGUI(player, target, page - 1).open(),
                    () -> new ActivityGUI(player, target, page + 1).open());
            });
        });
    }
}
