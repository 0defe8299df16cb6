/*
 * Merges a player's punishments, reports, notes and staff actions into one filterable, paged list.
 * build starts all four database queries at once, and each callback appends tagged lines to a
 * shared synchronized list. allOf waits for all four before the lines are filtered and ordered,
 * then a main-thread task fills the slots. The hopper cycles the filter, and navigation constructs
 * a new HistoryGUI, so both rerun every query. If any stage fails, exceptionally logs a warning
 * and messages the viewer instead of drawing the menu.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.models.Note;
import net.meldanix.models.Punishment;
import net.meldanix.models.Report;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class HistoryGUI extends BaseGUI {
    private final OfflinePlayer target;
    /**
     * 36 entries fill slots 0–35 of the five-row menu. The filter hopper sits at slot 44.
     */
    private static final int PAGE_SIZE = 36;
    /**
     * Holds "ALL" or a category name such as "NOTE". It is matched against the bracketed tag, e.g.
     * "[NOTE]", that each line carries.
     */
    private String filter = "ALL";

    public HistoryGUI(Player player, OfflinePlayer target, int page, String filter) {
        super(player, "<aqua>History: " + (target.getName() != null ? target.getName() : "Unknown"), 5);
        this.target = target;
        this.page = page;
        this.filter = filter;
    }

    @Override
    public void build() {
        // The four callbacks may run on different threads at the same time, so the list is
        // synchronized.
        List<String> entries = Collections.synchronizedList(new ArrayList<>());

        CompletableFuture.allOf(
            plugin.getDatabase().getAllPunishments(target.getUniqueId()).thenAccept(punishments -> {
            for (Punishment p : punishments) {
                // The staff name comes from Bukkit's offline-player lookup. getName can be null
                // for a player the server never saw, which prints as "null".
                entries.add("<red>" + TimeUtil.formatTimestamp(p.getTimestamp()) + " [PUNISHMENT] " + p.getType().name() + " - " + escape(p.getReason()) + " by " + Bukkit.getOfflinePlayer(p.getStaffUuid()).getName());
            }
        }),
            plugin.getDatabase().getReportsByTarget(target.getUniqueId()).thenAccept(reports -> {
            for (Report r : reports) {
                entries.add("<yellow>" + TimeUtil.formatTimestamp(r.getTimestamp()) + " [REPORT] #" + r.getId() + " - " + escape(r.getReason()) + " by " + escape(r.getReporterName()));
            }
        }),
            plugin.getDatabase().getNotes(target.getUniqueId()).thenAccept(notes -> {
            for (Note n : notes) {
                entries.add("<green>" + TimeUtil.formatTimestamp(n.getTimestamp()) + " [NOTE] [" + n.getNoteType().name() + "] " + escape(n.getContent()) + " by " + Bukkit.getOfflinePlayer(n.getStaffUuid()).getName());
            }
        }),
            plugin.getDatabase().getActionsByTarget(target.getUniqueId()).thenAccept(actions -> {
            for (StaffAction a : actions) {
                entries.add("<gray>" + TimeUtil.formatTimestamp(a.getTimestamp()) + " [ACTION] " + a.getActionType().name() + " - " + escape(a.getDetails()));
            }
        })
        ).thenAccept(v -> {
            // Filtering happens after all four lists are merged, so each filter change reruns the
            // queries and then discards the other categories here.
            List<String> filtered = entries.stream()
                .filter(e -> filter.equals("ALL") || e.contains("[" + filter + "]"))
                .sorted()
                .collect(Collectors.toList());
            Collections.reverse(filtered);

            Bukkit.getScheduler().runTask(plugin, () -> {
                // For example, 37 filtered lines give ceil(37/36) = 2 pages, and an empty result
                // still gives one page.
                int totalPages = Math.max(1, (int) Math.ceil(filtered.size() / (double) PAGE_SIZE));
                if (page >= totalPages) page = totalPages - 1;

                int start = page * PAGE_SIZE;
                int end = Math.min(start + PAGE_SIZE, filtered.size());
                int slot = 0;
                for (int i = start; i < end; i++) {
                    Material mat = Material.MAP;
                    // The icon follows the first tag found in this chain. A line with none of the
                    // four tags keeps the MAP default.
                    if (filtered.get(i).contains("[PUNISHMENT]")) mat = Material.REDSTONE;
                    else if (filtered.get(i).contains("[REPORT]")) mat = Material.PAPER;
                    else if (filtered.get(i).contains("[NOTE]")) mat = Material.BOOK;
                    else if (filtered.get(i).contains("[ACTION]")) mat = Material.COMPARATOR;

                    setItem(slot++, createItem(mat, filtered.get(i), null), null);
                }

                if (filtered.isEmpty()) {
                    // The barrier names the active filter, so an empty filtered view is told apart
                    // from an empty history.
                    setItem(22, createItem(Material.BARRIER, "<gray>No history entries" + (filter.equals("ALL") ? "" : " for filter: " + filter), null), null);
                }

                setItem(44, createItem(Material.HOPPER, "<white>Filter: " + filter, List.of("<gray>Click to cycle filters")), p -> {
                    // The cycle runs ALL → PUNISHMENT → REPORT → NOTE → ACTION → ALL. Any
                    // unrecognized value resets to ALL.
                    final String next = switch (filter) {
                        case "ALL" -> "PUNISHMENT";
                        case "PUNISHMENT" -> "REPORT";
                        case "REPORT" -> "NOTE";
                        case "NOTE" -> "ACTION";
                        default -> "ALL";
                    };
                    // Opens at page 0, because the new filter changes the number of pages.
                    new HistoryGUI(player, target, 0, next).open();
                });

                addNavButtons(page, totalPages,
                    () -> new HistoryGUI(player, target, page - 1, filter).open(),
                    () -> new HistoryGUI(player, target, page + 1, filter).open());
            });
        }).exceptionally(e -> {
            plugin.getLogger().warning("History query failed: " + e.getMessage());
            // Uses the configured "history_error" message, or the built-in default when that key
            // is absent, and sends it on the main thread.
            Bukkit.getScheduler().runTask(plugin, () -> AdventureUtil.send(player, plugin.getMessages()
                    .getString("history_error", "<red>The history could not be loaded.")));
            return null;
        });
    }

    private static String escape(String text) {
        // A null field is shown as the literal "null". Other text has its MiniMessage tags
        // escaped, so stored reasons or notes cannot restyle the line.
        return text == null ? "null" : MiniMessage.miniMessage().escapeTags(text);
    }
}
