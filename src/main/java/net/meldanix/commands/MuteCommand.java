/*
 * Mutes a player for a required duration with a required reason, handing the parsed values to the
 * punishment manager. Console may mute too, and it passes null as the staff.
 */
package net.meldanix.commands;

import java.util.Arrays;

import net.meldanix.MeldaNix;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MuteCommand extends BaseCommand {

    public MuteCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.mute")) return true;
        // Three arguments are needed because the duration is fixed at index 1 and the reason takes
        // everything from index 2.
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /mute <player> <duration> <reason>");
            return true;
        }

        // Targets who have never joined and are offline are rejected before the duration is
        // parsed.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage("§cPlayer not found.");
            return true;
        }

        long duration = TimeUtil.parseDuration(args[1]);
        // The duration is mandatory, so 0 and text that is no duration (-1) are both invalid.
        if (duration <= 0) {
            sender.sendMessage("§cInvalid duration.");
            return true;
        }

        // Remaining words are rejoined with single spaces, so a reason typed as several words
        // stays whole.
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));

        if (!(sender instanceof Player)) {
            plugin.getPunishmentManager().mute(null, target, reason, duration);
            return true;
        }

        Player staff = (Player) sender;
        plugin.getPunishmentManager().mute(staff, target, reason, duration);
        return true;
    }
}
