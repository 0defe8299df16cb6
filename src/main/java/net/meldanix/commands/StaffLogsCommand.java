/*
 * Shows staff action logs for holders of meldanix.logs, either for the staff member named in the
 * first argument or for everyone. The database query returns a future and the reply is built later
 * on the server's main thread, so execute returns before any output appears.
 */
package net.meldanix.commands;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class StaffLogsCommand extends BaseCommand {
    public StaffLogsCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.logs")) return true;

        CompletableFuture<List<StaffAction>> future = args.length > 0
                ? plugin.getDatabase().getActionsByStaff(Bukkit.getOfflinePlayer(args[0]).getUniqueId())
                : plugin.getDatabase().getAllActions();

        // runTask hands the output to the main server thread, whatever thread completes the
        // future.
        future.thenAccept(actions -> Bukkit.getScheduler().runTask(plugin, () -> {
            AdventureUtil.send(sender, plugin.getMessages().getString("stafflogs_header", "<blue>=== Staff Logs ==="));
            if (actions.isEmpty()) {
                AdventureUtil.send(sender, plugin.getMessages().getString("no_stafflogs", "<gray>No log entries found."));
                return;
            }
            int count = 0;
            for (StaffAction a : actions) {
                // At most 50 entries print: count is tested before it increments, so entries 0 to
                // 49 pass and the 51st sees 50 and stops the loop.
                if (count++ >= 50) break;
                // The entry template comes from the messages file with a built-in default; a
                // missing target shows as N/A and missing details as empty text.
                String entry = plugin.getMessages().getString("stafflogs_entry",
                                "<gray>%date% %staff% %action% %target% - %details%")
                        .replace("%date%", TimeUtil.formatTimestamp(a.getTimestamp()))
                        .replace("%staff%", a.getStaffName())
                        .replace("%action%", a.getActionType().name())
                        .replace("%target%", a.getTargetName() != null ? a.getTargetName() : "N/A")
                        .replace("%details%", a.getDetails() != null ? a.getDetails() : "");
                AdventureUtil.send(sender, entry);
            }
        })).exceptionally(e -> {
            plugin.getLogger().warning("Staff logs query failed: " + e.getMessage());
            Bukkit.getScheduler().runTask(plugin, () -> AdventureUtil.send(sender, plugin.getMessages()
                    .getString("stafflogs_error", "<red>The staff logs could not be loaded.")));
            return null;
        });
        return true;
    }
}
