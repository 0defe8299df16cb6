/*
 * Toggles staff chat for a player holding meldanix.mod, then reads the state back from the chat
 * listener so the reply matches it; the letter after "§" picks green for enabled and gray for
 * disabled.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffChatCommand extends BaseCommand {
    public StaffChatCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.mod")) return true;
        Player player = (Player) sender;
        plugin.getChatListener().toggleStaffChat(player);
        boolean enabled = plugin.getChatListener().isInStaffChat(player);
        player.sendMessage("§" + (enabled ? "aStaff Chat enabled." : "7Staff Chat disabled."));
        return true;
    }
}
