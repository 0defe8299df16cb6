/*
 * Opens the mining stats GUI on its first page for the sender or for a named player, requiring a
 * player sender with the mining permission.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.MiningStatsGUI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MiningStatsCommand extends BaseCommand {

    public MiningStatsCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.mining")) return true;

        Player player = (Player) sender;
        OfflinePlayer target;
        // Names that never joined and are offline are rejected. No argument means the sender views
        // their own stats.
        if (args.length > 0) {
            target = Bukkit.getOfflinePlayer(args[0]);
            if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                player.sendMessage("§cPlayer not found.");
                return true;
            }
        } else {
            target = player;
        }

        new MiningStatsGUI(player, target, 0).open();
        return true;
    }
}
