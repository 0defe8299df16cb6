/*
 * Issues a warning to a named player, online or not as long as they have joined before, and passes
 * the staff player, target and reason to the punishment manager.
 */
package net.meldanix.commands;

import java.util.Arrays;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WarnCommand extends BaseCommand {
    public WarnCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.warn")) return true;
        if (args.length < 2) { sender.sendMessage("§cUsage: /warn <player> <reason>"); return true; }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || !target.hasPlayedBefore() && !target.isOnline()) {
            sender.sendMessage("§cPlayer not found."); return true;
        }
        // The reason is every word after the name joined by spaces: "/warn Steve no spam" gives
        // "no spam".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        if (!(sender instanceof Player staff)) { sender.sendMessage("§cPlayers only."); return true; }
        plugin.getPunishmentManager().warn(staff, target, reason);
        return true;
    }
}
