/*
 * Lists up to 500 logged commands of one player in a paged menu, each line colored by the
 * command's result. The flow matches the activity view. An async task joins the database future
 * and builds escaped MiniMessage lines, then a main-thread task places command-block items.
 * Navigation opens a fresh CommandHistoryGUI, which queries again.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.models.CommandLog;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class CommandHistoryGUI extends BaseGUI {
    private final OfflinePlayer target;
    private static final int PAGE_SIZE = 36;

    public CommandHistoryGUI(Player player, OfflinePlayer target, int page) {
        super(player, "<blue>Commands: " + (target.getName() != null ? target.getName() : "Unknown"), 6);
        this.target = target;
        this.page = page;
    }

    @Override
    public void build() {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // With at most 500 logs and 36 per page, there are at most ceil(500/36) = 14 pages.
            List<CommandLog> logs = plugin.getDatabase().getCommandsByPlayer(
                target.getUniqueId(), 500).join();
            List<String> entries = new ArrayList<>();
            for (CommandLog log : logs) {
                // This switch expression has no default, so it must cover every result constant. A
                // new constant needs a case here before the code compiles.
                String color = switch (log.getResult()) {
                    case SUCCESS -> "<green>";
                    case DENIED_PERMISSION -> "<red>";
                    case ERROR, SYNTAX_ERROR -> "<gold>";
                    case CANCELLED -> "<gray>";
                };
                // Arguments are escaped so stored text cannot inject tags. Null arguments add
                // nothing after the command.
                String argsDisplay = log.getArgs() != null ? " " + MiniMessage.miniMessage().escapeTags(log.getArgs()) : "";
                entries.add(color + TimeUtil.formatTimestamp(log.getTimestamp()) + 
                    " <white>/" + MiniMessage.miniMessage().escapeTags(String.valueOf(log.getCommand())) + argsDisplay +
                    " <gray>[" + log.getResult() + "]");
            }

            Bukkit.getScheduler().runTask(plugin, () -> {
                // For example, 100 logs give ceil(100/36) = 3 pages. An empty history still gives
                // one page.
                int totalPages = Math.max(1, (int) Math.ceil(entries.size() / (double) PAGE_SIZE));
                // Clamps an out-of-range page to the last page before start is computed.
                if (page >= totalPages) page = totalPages - 1;

                int start = page * PAGE_SIZE;
                int end = Math.min(start + PAGE_SIZE, entries.size());
                int slot = 0;
                for (int i = start; i < end; i++) {
                    setItem(slot++, createItem(Material.COMMAND_BLOCK, entries.get(i), null), null);
                }

                if (entries.isEmpty()) {
                    setItem(22, createItem(Material.BARRIER, "<gray>No command history", null), null);
                }

                setItem(49, createItem(Material.GOLD_INGOT, "<yellow>Total Commands: " + entries.size(), null), null);

                addNavButtons(page, totalPages,
                    () -> new CommandHistoryGUI(player, target, page - 1).open(),
                    () -> new CommandHistoryGUI(player, target, page + 1).open());
            });
        });
    }
}
