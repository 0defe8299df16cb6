/*
 * Shows one player's economy transactions as paper, emerald or redstone icons, 36 to a page, in a
 * six-row menu. An async task fetches the records and turns each into a coloured text line. A
 * main-thread task then pages those lines into slots, adds a total counter and adds page buttons.
 * None of the entries react to clicks.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.meldanix.models.Transaction;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class TransactionHistoryGUI extends BaseGUI {

    private final OfflinePlayer target;
    private static final int PAGE_SIZE = 36;

    public TransactionHistoryGUI(Player player, OfflinePlayer target, int page) {
        // The name can be null for players the server has never seen, so the title falls back to
        // "Unknown".
        super(player, "<gold>Transactions: " + (target.getName() != null ? target.getName() : "Unknown"), 6);
        this.target = target;
        this.page = page;
    }

    @Override
    public void build() {
        // The whole fetch runs on an async scheduler thread, so the blocking join below holds up
        // that thread and not the server thread.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<Transaction> transactions = plugin.getDatabase().getTransactionsByPlayer(target.getUniqueId(), 500).join();

            List<String> entries = new ArrayList<>();
            for (Transaction t : transactions) {
                // Incoming types are green, outgoing types are red, and any other type is yellow.
                String color = switch (t.getType()) {
                    case DEPOSIT, TRANSFER, REFUND -> "<green>";
                    case WITHDRAWAL, PURCHASE, FINE -> "<red>";
                    default -> "<yellow>";
                };
                // A non-negative amount gets an explicit "+", while negatives already carry "-"
                // from the format. For example, 1234.5 renders as "+1,234.50" and -20 as "-20.00".
                String line = color + TimeUtil.formatTimestamp(t.getTimestamp()) +
                        " [" + t.getType() + "] " +
                        (t.getAmount() >= 0 ? "+" : "") + String.format("%,.2f", t.getAmount()) +
                        " (Balance: " + String.format("%,.2f", t.getBalanceAfter()) + ")" +
                        " - " + t.getSource() +
                        (t.getTargetName() != null ? " to/from " + t.getTargetName() : "");
                entries.add(line);
            }

            Bukkit.getScheduler().runTask(plugin, () -> {
                int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PAGE_SIZE));
                if (page >= totalPages) page = totalPages - 1;

                int start = page * PAGE_SIZE;
                int end = Math.min(start + PAGE_SIZE, entries.size());

                int slot = 0;
                for (int i = start; i < end; i++) {
                    String entry = entries.get(i);
                    Material mat = Material.PAPER;

                    // The icon is chosen by finding the bracketed type name inside the finished
                    // line, using the same three-and-three grouping as the colour switch.
                    if (entry.contains("[DEPOSIT]") || entry.contains("[TRANSFER]") || entry.contains("[REFUND]")) {
                        mat = Material.EMERALD;
                    } else if (entry.contains("[WITHDRAWAL]") || entry.contains("[PURCHASE]") || entry.contains("[FINE]")) {
                        mat = Material.REDSTONE;
                    }

                    // The whole formatted line is used as the item's display name, with empty lore
                    // and no click action.
                    setItem(slot++, createItem(mat, entry, List.of()), null);
                }

                if (entries.isEmpty()) {
                    setItem(22, createItem(Material.BARRIER, "<gray>No transaction history", null), null);
                }

                // Slot 49 is the centre of the bottom row, row 5, column 4. The count covers every
                // fetched entry, not just this page.
                setItem(49, createItem(Material.GOLD_INGOT, "<yellow>Total Transactions: " + entries.size(), null), null);

                addNavButtons(page, totalPages,
                        () -> new TransactionHistoryGUI(player, target, page - 1).open(),
                        () -> new TransactionHistoryGUI(player, target, page + 1).open());
            });
        });
    }
}
