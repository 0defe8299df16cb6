/*
 * Hands an online target to the freeze manager to unfreeze, crediting the sending staff player.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Unfreezes an online player. The sender must be a player holding meldanix.freeze.
 */
public class UnfreezeCommand extends BaseCommand {
    public UnfreezeCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.freeze")) return true;
        if (args.length < 1) { sender.sendMessage("§cUsage: /unfreeze <player>"); return true; }
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
        // The player check comes after the permission, argument and target checks, so a console
        // sender with a valid name is refused only here.
        if (!(sender instanceof Player staff)) { sender.sendMessage("§cPlayers only."); return true; }
        // unfreeze returning false means the target was not frozen, which is the only case that
        // gets a reply here.
        if (!plugin.getFreezeManager().unfreeze(target, staff)) {
            sender.sendMessage("§c" + target.getName() + " is not frozen.");
        }
        return true;
    }
}
