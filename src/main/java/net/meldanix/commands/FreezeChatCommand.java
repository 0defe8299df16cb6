/*
 * Lets a frozen player talk to the staff member who froze them. Without arguments it toggles
 * freeze chat mode. With arguments it sends that one message and then turns freeze chat off.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.managers.FreezeManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class FreezeChatCommand extends BaseCommand {

    public FreezeChatCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        Player player = (Player) sender;
        if (!plugin.getFreezeManager().isFrozen(player)) {
            player.sendMessage("§cYou are not frozen.");
            return true;
        }

        // With no arguments, the command toggles freeze chat mode; while it is on, plain chat goes
        // to staff.
        if (args.length == 0) {
            if (plugin.getFreezeManager().isInFreezeChat(player)) {
                plugin.getFreezeManager().setFreezeChat(player, false);
                player.sendMessage("§7Freeze chat disabled.");
                return true;
            }
            plugin.getFreezeManager().setFreezeChat(player, true);
            player.sendMessage("§aFreeze chat enabled. Type a message to send to the staff who froze you.");
            player.sendMessage("§7Type /freezechat again or any other command to exit freeze chat.");
            return true;
        }

        // Arguments are joined with single spaces into one message line.
        String message = String.join(" ", args);
        FreezeManager.FreezeData data = plugin.getFreezeManager().getFreezeData(player);
        // The message goes to the freezing staff only if they are online, and it is echoed to the
        // sender only when freeze data exists.
        if (data != null) {
            Player staff = plugin.getServer().getPlayer(data.getStaffUuid());
            if (staff != null) {
                staff.sendMessage("§4§lFROZEN §8» §7" + player.getName() + ": §f" + message);
            }
            player.sendMessage("§4§lFROZEN §8» §7" + player.getName() + ": §f" + message);
        }
        // Freeze chat is switched off after any one-off message, whether or not it was on or
        // delivered.
        plugin.getFreezeManager().setFreezeChat(player, false);
        return true;
    }
}
