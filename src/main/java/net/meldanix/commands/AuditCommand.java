/*
 * Shows a player the staff actions logged under a named staff member's id. It reads them from the
 * database asynchronously and prints up to fifty entries from configurable message templates.
 * Permission and argument count are checked before the player-only check, so a console sender sees
 * those errors first.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AuditCommand extends BaseCommand {

    public AuditCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.audit")) return true;
        if (args.length < 1) {
            sender.sendMessage("§cUsage: /audit <player>");
            return true;
        }

        if (!checkPlayer(sender)) return true;
        Player staff = (Player) sender;
        // The name is not checked for a past join, so an unknown name still queries by the id that
        // the lookup returns.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        plugin.getDatabase().getActionsByStaff(target.getUniqueId())
            .thenAccept(actions -> Bukkit.getScheduler().runTask(plugin, () -> {
                AdventureUtil.send(staff, plugin.getMessages().getString("audit_header", "<blue>=== Audit Log for %staff% ===").replace("%staff%", target.getName()));
                if (!actions.isEmpty()) {
                    int count = 0;
                    for (StaffAction a : actions) {
                        // The count is compared before it increments, so entries 0 to 49 are sent
                        // and the 51st iteration breaks out.
                        if (count++ >= 50) break;
                        String entry = plugin.getMessages().getString("audit_entry", "<gray>%date% %action% on %target% - %details%")
                            .replace("%date%", TimeUtil.formatTimestamp(a.getTimestamp()))
                            .replace("%action%", a.getActionType().name())
                            .replace("%target%", a.getTargetName() != null ? a.getTargetName() : "N/A")
                            .replace("%details%", a.getDetails() != null ? a.getDetails() : "");
                        AdventureUtil.send(staff, entry);
                    }
                } else {
                    AdventureUtil.send(staff, plugin.getMessages().getString("no_audit", "<gray>No audit entries found."));
                }
            }));
        return true;
    }
}
