package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Switches the sender's staff mode on or off. Only players holding meldanix.staffmode can use
 * it.
 */
public class StaffModeCommand extends BaseCommand {
    public StaffModeCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.staffmode")) return true;
        plugin.getStaffModeManager().toggle((Player) sender);
        return true;
    }
}
