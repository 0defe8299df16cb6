/*
 * Toggles whether the sending player receives personal alerts, storing the flag on the plugin and
 * reporting the new state.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AlertsCommand extends BaseCommand {

    public AlertsCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        Player player = (Player) sender;
        // Permission is checked inline with an Adventure-formatted message rather than through
        // checkPerm.
        if (!player.hasPermission("meldanix.alerts")) {
            AdventureUtil.send(player, "<red>You don't have permission.");
            return true;
        }

        boolean currentlyEnabled = plugin.areAlertsEnabled(player);
        plugin.setAlertsEnabled(player, !currentlyEnabled);
        
        // The reply is built from the inverted old value, so it names the state just set: alerts
        // that were off report enabled.
        AdventureUtil.send(player, "<green>Personal alerts " + (!currentlyEnabled ? "enabled" : "disabled") + ".");
        return true;
    }
}
