/*
 * Toggles freeze on an online player. The freeze manager freezes the target if they are not frozen
 * and otherwise unfreezes them, with the sending staff passed along.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FreezeCommand extends BaseCommand {

    public FreezeCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.freeze")) return true;
        if (args.length < 1) {
            sender.sendMessage("§cUsage: /freeze <player>");
            return true;
        }

        // Only online players can be found here. The player-only check comes after, so console
        // first sees usage and lookup errors.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found.");
            return true;
        }

        if (!(sender instanceof Player)) {
            sender.sendMessage("§cPlayers only.");
            return true;
        }

        Player staff = (Player) sender;
        if (plugin.getFreezeManager().isFrozen(target)) {
            plugin.getFreezeManager().unfreeze(target, staff);
        } else {
            plugin.getFreezeManager().freeze(target, staff);
        }
        return true;
    }
}
