/*
 * Teleports a staff-mode player back to the breadcrumb location stored for them on the plugin,
 * after player and permission checks.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BreadcrumbCommand extends BaseCommand {

    public BreadcrumbCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        Player player = (Player) sender;
        // Permission is checked inline with an Adventure-formatted message rather than through
        // checkPerm.
        if (!player.hasPermission("meldanix.staffmode")) {
            AdventureUtil.send(player, "<red>You don't have permission.");
            return true;
        }

        Location bc = plugin.getBreadcrumb(player);
        // A null breadcrumb means none was marked yet, so the player gets a hint about the tool
        // instead of a teleport.
        if (bc == null) {
            AdventureUtil.send(player, "<gray>No breadcrumb set. Left-click with the Breadcrumb Tool to mark a location.");
            return true;
        }

        player.teleport(bc);
        AdventureUtil.send(player, "<green>Teleported to your breadcrumb location.");
        return true;
    }
}
