package net.meldanix.commands;

import java.util.Arrays;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Kicks an online player. The reason must be at least one word.
 */
public class KickCommand extends BaseCommand {
    /**
     * Commands are built with the plugin, which BaseCommand keeps as the plugin field.
     */
    public KickCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.kick")) return true;
        // Two arguments at least: the name and one word of reason. "/kick Alex" alone only shows
        // the usage.
        if (args.length < 2) { sender.sendMessage("§cUsage: /kick <player> <reason>"); return true; }
        // Only online players are found.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) { sender.sendMessage("§cPlayer not found."); return true; }
        // The sender must be a player, since kick records who gave the kick.
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // Permission, usage and target are checked first, so the console sees those messages
        // before this one.
        if (!(sender instanceof Player staff)) { sender.sendMessage("§cPlayers only."); return true; }
        plugin.getPunishmentManager().kick(staff, target, reason);
        return true;
    }
}
