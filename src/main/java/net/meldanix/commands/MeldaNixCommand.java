/*
 * Handles the plugin's root command: with no arguments it prints the version from the plugin
 * description and a help line, and "reload" re-reads the configuration for senders holding
 * meldanix.reload.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.command.CommandSender;

public class MeldaNixCommand extends BaseCommand {
    public MeldaNixCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (args.length < 1) {
            AdventureUtil.send(sender, "<gold>Emberfall v" + plugin.getDescription().getVersion());
            AdventureUtil.send(sender, "<gray>/meldanix reload <gray>- Reload config");
            return true;
        }
        // Subcommands match case-insensitively, so "RELOAD" also reloads; any other word gets a
        // hint pointing back to the bare command.
        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!checkPerm(sender, "meldanix.reload")) return true;
                plugin.getConfigManager().reload();
                AdventureUtil.msg(sender, "config_reloaded");
            }
            default -> AdventureUtil.send(sender, "<red>Unknown subcommand. Use /meldanix");
        }
        return true;
    }
}
