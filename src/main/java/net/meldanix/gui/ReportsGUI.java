/*
 * Lists open reports followed by claimed reports, 36 to a page. Clicking an open report claims it
 * for the clicker, and clicking a claimed report resolves it. Each action reopens the list at the
 * same page once its future completes. Both lookups are combined as futures, and the menu is
 * filled on the main server thread.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.meldanix.models.Report;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class ReportsGUI extends BaseGUI {

    private static final int PAGE_SIZE = 36;

    public ReportsGUI(Player player, int page) {
        super(player, "<yellow>Reports", 5);
        this.page = page;
    }

    @Override
    public void build() {
        // Open reports are added to the combined list before claimed ones, so they fill the first
        // slots of page 0.
        plugin.getDatabase().getReportsByStatus(Report.ReportStatus.OPEN)
                .thenCombine(plugin.getDatabase().getReportsByStatus(Report.ReportStatus.CLAIMED), (open, claimed) -> {
                    List<Report> all = new ArrayList<>();
                    all.addAll(open);
                    all.addAll(claimed);
                    return all;
                })
                .thenAccept(all -> Bukkit.getScheduler().runTask(plugin, () -> {
                    // The page count is at least one, and a page past the end is pulled back to
                    // the last page, exactly as in the other paged menus.
                    int totalPages = Math.max(1, (int) Math.ceil(all.size() / (double) PAGE_SIZE));
                    if (page >= totalPages) page = totalPages - 1;

                    int start = page * PAGE_SIZE;
                    int end = Math.min(start + PAGE_SIZE, all.size());

                    int slot = 0;
                    for (int i = start; i < end; i++) {
                        Report r = all.get(i);
                        // This switch covers all three statuses, so a status outside them has no
                        // arm and no default to fall into.
                        Material mat = switch (r.getStatus()) {
                            case OPEN -> Material.PAPER;
                            case CLAIMED -> Material.WRITABLE_BOOK;
                            case RESOLVED -> Material.BOOK;
                        };

                        List<String> lore = new ArrayList<>();
                        lore.add("<gray>Target: " + r.getTargetName());
                        lore.add("<gray>Reporter: " + r.getReporterName());
                        lore.add("<gray>Reason: " + r.getReason());
                        lore.add("<gray>Status: " + r.getStatus().name());
                        // Only OPEN and CLAIMED reports get an item. slot++ sits inside these
                        // branches, so a report with any other status takes no slot and leaves no
                        // gap.
                        if (r.getStatus() == Report.ReportStatus.OPEN) {
                            lore.add("");
                            lore.add("<green>Click to claim");
                            setItem(slot++, createItem(mat, "<yellow>#" + r.getId() + " " + r.getTargetName(), lore), clicker -> {
                                // The rebuilt list is opened through the scheduler because thenRun
                                // may fire off the main thread.
                                plugin.getReportManager().claimReport(r.getId(), clicker).thenRun(() -> Bukkit.getScheduler()
                                        .runTask(plugin, () -> new ReportsGUI(clicker, page).open()));
                            });
                        } else if (r.getStatus() == Report.ReportStatus.CLAIMED) {
                            lore.add("");
                            lore.add("<red>Click to resolve");
                            // Resolving mirrors claiming, and the clicker is passed to the report
                            // manager as the acting player.
                            setItem(slot++, createItem(mat, "<gold>#" + r.getId() + " " + r.getTargetName(), lore), clicker -> {
                                plugin.getReportManager().resolveReport(r.getId(), clicker).thenRun(() -> Bukkit.getScheduler()
                                        .runTask(plugin, () -> new ReportsGUI(clicker, page).open()));
                            });
                        }
                    }

                    if (all.isEmpty()) {
                        setItem(22, createItem(Material.BARRIER, "<green>No open reports", null), null);
                    }

                    addNavButtons(page, totalPages,
                            () -> new ReportsGUI(player, page - 1).open(),
                            () -> new ReportsGUI(player, page + 1).open());
                }));
    }
}
