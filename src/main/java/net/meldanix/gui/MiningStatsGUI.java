/*
 * Sums a player's mining records per material and lists materials most-mined first in a paged
 * menu. The query joins on an async task, and the grouping and sorting happen there too. A
 * main-thread task then places one item per material. Navigation constructs a new MiningStatsGUI,
 * rerunning the query.
 */
package net.meldanix.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.meldanix.models.MiningStat;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class MiningStatsGUI extends BaseGUI {
    private final OfflinePlayer target;
    private static final int PAGE_SIZE = 36;

    public MiningStatsGUI(Player player, OfflinePlayer target, int page) {
        super(player, "<green>Mining Stats: " + (target.getName() != null ? target.getName() : "Unknown"), 6);
        this.target = target;
        this.page = page;
    }

    @Override
    public void build() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<MiningStat> stats = plugin.getDatabase().getMiningStatsByPlayer(
                target.getUniqueId(), 30).join();

            // Group by material and sum counts
            Map<String, Integer> materialSums = new HashMap<>();
            for (MiningStat stat : stats) {
                // merge adds counts for repeated materials. For example, records STONE 10 and
                // STONE 5 become one STONE 15 entry.
                materialSums.merge(stat.getMaterial(), stat.getCount(), Integer::sum);
            }

            // Sort by most mined
            List<Map.Entry<String, Integer>> sorted = materialSums.entrySet().stream()
                .sorted((a, b) -> Integer.compare(b.getValue(), a.getValue()))
                .toList();

            Bukkit.getScheduler().runTask(plugin, () -> {
                // For example, 40 materials give ceil(40/36) = 2 pages, and no materials still
                // gives one page.
                int totalPages = Math.max(1, (int) Math.ceil(sorted.size() / (double) PAGE_SIZE));
                if (page >= totalPages) page = totalPages - 1;

                int start = page * PAGE_SIZE;
                int end = Math.min(start + PAGE_SIZE, sorted.size());
                int slot = 0;
                for (int i = start; i < end; i++) {
                    var entry = sorted.get(i);
                    String material = entry.getKey();
                    int count = entry.getValue();
                    Material mat = Material.STONE;
                    // A name that is not a Material constant makes valueOf throw, and the icon
                    // then stays STONE.
                    try { mat = Material.valueOf(material); } catch (Exception e) { }

                    // Underscores become spaces for display, e.g. "DIAMOND_ORE" shows as "DIAMOND
                    // ORE".
                    setItem(slot++, createItem(mat, "<white>" + material.replace("_", " "),
                        List.of("<gray>Total: <yellow>" + count + " blocks")), null);
                }

                if (sorted.isEmpty()) {
                    setItem(22, createItem(Material.BARRIER, "<gray>No mining data", null), null);
                }

                // This counts distinct materials, not the total number of blocks mined.
                setItem(49, createItem(Material.GOLD_INGOT, "<yellow>Total Materials: " + sorted.size() + " types", null), null);

                addNavButtons(page, totalPages,
                    () -> new MiningStatsGUI(player, target, page - 1).open(),
                    () -> new MiningStatsGUI(player, target, page + 1).open());
            });
        });
    }
}
