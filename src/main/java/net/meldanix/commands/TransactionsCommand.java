/*
 * Opens the transaction history GUI at page 0 for a player holding meldanix.transactions, showing
 * their own history when no name is given or another player's when one is.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.TransactionHistoryGUI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TransactionsCommand extends BaseCommand {
    public TransactionsCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.transactions")) return true;
        Player player = (Player) sender;

        OfflinePlayer target;
        if (args.length > 0) {
            target = Bukkit.getOfflinePlayer(args[0]);
            // A named player counts as found only if they have joined before or are online now.
            if (target == null || !target.hasPlayedBefore() && !target.isOnline()) {
                player.sendMessage("§cPlayer not found.");
                return true;
            }
        } else {
            target = player;
        }

        new TransactionHistoryGUI(player, target, 0).open();
        return true;
    }
}
