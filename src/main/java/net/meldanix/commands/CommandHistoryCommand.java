/*
 * Opens the command history GUI on its first page for the sender or for a named player, after
 * checks that the sender is a player holding the command history permission.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.CommandHistoryGUI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandHistoryCommand extends BaseCommand {

    public CommandHistoryCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.cmdhistory")) return true;

        Player player = (Player) sender;
        OfflinePlayer target;
        // A named target must have joined before or be online. With no name, the sender's own
        // history is shown.
        if (args.length > 0) {
            target = Bukkit.getOfflinePlayer(args[0]);
            if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                player.sendMessage("§cPlayer not found.");
                return true;
            }
        } else {
            target = player;
        }

        new CommandHistoryGUI(player, target, 0).open();
        return true;
    }
}
