/*
 * Lets players file reports against online players and lets holders of meldanix.reports browse,
 * claim and resolve them; each branch ends the command, and filing, claiming and resolving are
 * handed to the report manager.
 */
package net.meldanix.commands;

import java.util.Arrays;

import net.meldanix.MeldaNix;
import net.meldanix.gui.ReportsGUI;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReportCommand extends BaseCommand {
    public ReportCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        Player player = (Player) sender;

        // A bare /report opens the reports GUI at page 0 for staff; everyone else only sees the
        // usage line.
        if (args.length == 0) {
            if (player.hasPermission("meldanix.reports")) {
                new ReportsGUI(player, 0).open();
            } else {
                player.sendMessage("§cUsage: /report <player> <reason>");
            }
            return true;
        }

        // The claim and resolve words take precedence over player names only when a second
        // argument follows, so "/report claim" alone falls through to the usage check below.
        if (args[0].equalsIgnoreCase("claim") && args.length > 1) {
            if (!checkPerm(sender, "meldanix.reports")) return true;
            try {
                int id = Integer.parseInt(args[1]);
                plugin.getReportManager().claimReport(id, player);
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid report ID.");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("resolve") && args.length > 1) {
            if (!checkPerm(sender, "meldanix.reports")) return true;
            try {
                int id = Integer.parseInt(args[1]);
                plugin.getReportManager().resolveReport(id, player);
            } catch (NumberFormatException e) {
                player.sendMessage("§cInvalid report ID.");
            }
            return true;
        }

        if (args.length < 2) {
            player.sendMessage("§cUsage: /report <player> <reason>");
            return true;
        }

        // Bukkit.getPlayer looks up online players only, so an offline name ends at "Player not
        // found".
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            player.sendMessage("§cPlayer not found.");
            return true;
        }
        if (target.equals(player)) {
            player.sendMessage("§cYou cannot report yourself.");
            return true;
        }

        // Everything after the player name becomes the reason, joined by single spaces: "/report
        // Steve spam bot" gives "spam bot".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getReportManager().createReport(player, target, reason);
        return true;
    }
}
