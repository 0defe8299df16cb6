package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.gui.PlayerActionGUI;
import net.meldanix.gui.StaffControlGUI;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /staff opens the control GUI. "/staff next" cycles to the next target, "/staff tp <player>"
 * teleports to an online player, and "/staff <online player>" targets that player and opens their
 * action GUI.
 */
public class StaffCommand extends BaseCommand {
    public StaffCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.mod")) return true;
        Player player = (Player) sender;

        if (args.length > 0) {
            // A player literally named "next" can't be targeted this way.
            String arg = args[0].toLowerCase();
            if (arg.equals("next")) {
                plugin.getTargetManager().cycleNext(player);
                return true;
            }
            if (arg.equals("tp") && args.length > 1) {
                Player target = Bukkit.getPlayer(args[1]);
                if (target != null) player.teleport(target.getLocation());
                else player.sendMessage("§cPlayer not found.");
                return true;
            }
            Player target = Bukkit.getPlayer(arg);
            // A name that doesn't match an online player falls through to the control GUI with no
            // error.
            if (target != null) {
                plugin.getTargetManager().setTarget(player, target);
                new PlayerActionGUI(player, target, 0).open();
                return true;
            }
        }

        new StaffControlGUI(player).open();
        return true;
    }
}
