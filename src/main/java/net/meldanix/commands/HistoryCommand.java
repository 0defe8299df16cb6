/*
 * Opens the history GUI on page 0 with "ALL" as its last argument, for the sender or a named
 * player, once the sender is a player with the history permission.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.HistoryGUI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HistoryCommand extends BaseCommand {

    public HistoryCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.history")) return true;

        Player player = (Player) sender;
        OfflinePlayer target;
        // A named target must have played before or be online; otherwise the lookup is reported as
        // failed.
        if (args.length > 0) {
            target = Bukkit.getOfflinePlayer(args[0]);
            if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                player.sendMessage("§cPlayer not found.");
                return true;
            }
        } else {
            target = player;
        }

        new HistoryGUI(player, target, 0, "ALL").open();
        return true;
    }
}
