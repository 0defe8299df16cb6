/*
 * Gives each command the plugin reference and shared sender checks. Each check messages the sender
 * itself and returns false, so callers just return on false.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public abstract class BaseCommand {

    protected final MeldaNix plugin;

    public BaseCommand(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public abstract boolean execute(CommandSender sender, String[] args);

    /**
     * Uses the argument at index when present, looking up an online player by that name, which may
     * yield null. Otherwise it returns the sender if it is a player, else null.
     */
    protected Player getPlayerOrArg(CommandSender sender, String[] args, int index) {
        if (args.length > index) {
            return plugin.getServer().getPlayer(args[index]);
        }
        if (sender instanceof Player) {
            return (Player) sender;
        }
        return null;
    }

    protected boolean checkPlayer(CommandSender sender) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cPlayers only.");
            return false;
        }
        return true;
    }

    protected boolean checkPerm(CommandSender sender, String perm) {
        if (!sender.hasPermission(perm)) {
            sender.sendMessage("§cYou don't have permission.");
            return false;
        }
        return true;
    }
}
