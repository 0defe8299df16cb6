/*
 * Lets the staff member in charge of an active report chat session close that report by its
 * numeric id. The id must parse as an integer and name a current session, and only the staff whose
 * id is stored on that session may close it. Closing goes through the report manager's resolve
 * step.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.managers.ReportChatManager;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CloseCommand extends BaseCommand {

    public CloseCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.mod")) return true;
        if (args.length < 1) {
            AdventureUtil.send(sender, "<red>Usage: /close <report_id>");
            return true;
        }

        int id;
        try {
            id = Integer.parseInt(args[0]);
        } catch (NumberFormatException e) {
            AdventureUtil.send(sender, "<red>Invalid report ID.");
            return true;
        }

        // A report with no live session is refused even if it exists, since ownership is read from
        // the session.
        ReportChatManager.ReportChatSession session = plugin.getReportChatManager().getSession(id);
        if (session == null) {
            AdventureUtil.send(sender, "<red>Report #" + id + " is not in an active session.");
            return true;
        }

        Player staff = (Player) sender;
        if (!session.getStaffUuid().equals(staff.getUniqueId())) {
            AdventureUtil.send(sender, "<red>You are not the staff handling this report.");
            return true;
        }

        plugin.getReportManager().resolveReport(id, staff);
        AdventureUtil.send(sender, "<green>Report #" + id + " closed. The private chat has been ended.");
        return true;
    }
}
