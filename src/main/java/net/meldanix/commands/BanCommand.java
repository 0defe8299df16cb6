/*
 * Handles both ban and IP ban, chosen by the constructor flag. It checks permission and arguments,
 * resolves the target, splits an optional duration from the reason and passes them to the
 * punishment manager. Console senders may only ban by name, not by IP.
 */
package net.meldanix.commands;

import java.util.Arrays;

import net.meldanix.MeldaNix;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BanCommand extends BaseCommand {

    /**
     * True when registered as the IP ban command. It picks the usage text and which manager method
     * runs.
     */
    private final boolean ipban;

    public BanCommand(MeldaNix plugin, boolean ipban) {
        super(plugin);
        this.ipban = ipban;
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.ban")) return true;
        // A duration as the second argument must still be followed by a reason.
        if (args.length < 2 || (args.length == 2 && TimeUtil.parseDuration(args[1]) != -1)) {
            sender.sendMessage("§cUsage: /" + (ipban ? "ipban" : "ban") + " <player> [duration] <reason>");
            return true;
        }

        String targetName = args[0];
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage("§cPlayer not found.");
            return true;
        }

        // Duration stays -1 when the second argument is no duration, and the reason then starts at
        // index 1; otherwise it starts at index 2. For example, three arguments with a duration
        // second give a one-word reason taken from index 2.
        long duration = -1;
        int startIdx = 1;
        long parsed = TimeUtil.parseDuration(args[1]);
        if (parsed != -1) {
            duration = parsed;
            startIdx = 2;
        }

        String reason = String.join(" ", Arrays.copyOfRange(args, startIdx, args.length));

        if (!(sender instanceof Player)) {
            if (ipban) {
                sender.sendMessage("§cIP ban from console is not supported. Use /ban instead.");
                return true;
            }
            plugin.getPunishmentManager().ban(sender.getName(), target, reason, duration);
            return true;
        }

        Player staff = (Player) sender;
        if (ipban) {
            plugin.getPunishmentManager().ipban(staff, target, reason, duration);
        } else {
            plugin.getPunishmentManager().ban(staff, target, reason, duration);
        }
        return true;
    }
}
