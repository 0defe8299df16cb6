package net.meldanix.commands;

import net.meldanix.MeldaNix;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Switches vanish on or off for the sender. Only players holding meldanix.vanish can use it.
 */
public class VanishCommand extends BaseCommand {
    public VanishCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.vanish")) return true;
        plugin.getVanishManager().toggle((Player) sender);
        return true;
    }
}
