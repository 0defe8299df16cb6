/*
 * Lets a player open the activity GUI for themselves or for a named player, once checks confirm
 * that the sender is a player and holds the activity permission.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.ActivityGUI;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ActivityCommand extends BaseCommand {

    public ActivityCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.activity")) return true;

        Player player = (Player) sender;
        OfflinePlayer target;
        // A name argument must match someone who has joined before or is online now. With no
        // argument, the sender views their own data.
        if (args.length > 0) {
            target = Bukkit.getOfflinePlayer(args[0]);
            if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
                player.sendMessage("§cPlayer not found.");
                return true;
            }
        } else {
            target = player;
        }

        new ActivityGUI(player, target, 0).open();
        return true;
    }
}
