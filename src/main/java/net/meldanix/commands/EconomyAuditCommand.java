/*
 * Reports a player's economy balance to an admin, reading it through the Vault economy service by
 * reflection. When the sender is a player, the lookup is also recorded as a transaction tagged
 * BALANCE_AUDIT.
 */
package net.meldanix.commands;

import java.lang.reflect.Method;

import net.meldanix.MeldaNix;
import net.meldanix.models.Transaction;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EconomyAuditCommand extends BaseCommand {

    public EconomyAuditCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.admin")) return true;
        if (args.length < 1) {
            AdventureUtil.send(sender, "<red>Usage: /economyaudit <player>");
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            AdventureUtil.send(sender, "<red>Player not found.");
            return true;
        }

        double balance = getBalance(target);
        // Any value below zero, not only the -1 returned on failure, takes this branch.
        if (balance < 0) {
            AdventureUtil.send(sender, "<gray>Economy plugin not found or player has no balance.");
            return true;
        }

        // Only player senders record the audit. The call passes 0 and the balance with the OTHER
        // type.
        if (sender instanceof Player) {
            plugin.getTransactionManager().recordTransaction(
                target.getUniqueId(), target.getName(), 
                0, balance, 
                Transaction.Type.OTHER, "BALANCE_AUDIT"
            );
        }

        // The format groups thousands and keeps two decimals, so 1234.5 prints as $1,234.50 in an
        // English default locale.
        String msg = String.format("<green>Player <white>%s</white> balance: <yellow>$%,.2f", target.getName(), balance);
        AdventureUtil.send(sender, msg);
        return true;
    }

    // Reads the balance through Vault's economy service via reflection; -1 when unavailable
    private double getBalance(OfflinePlayer player) {
        // Any reflective failure, such as the class or method being absent, lands in the catch and
        // returns -1. The invoked result is cast to double, which unboxes it.
        try {
            if (Bukkit.getPluginManager().getPlugin("Vault") == null) return -1.0;
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
            Object rsp = Bukkit.getServicesManager().getRegistration(economyClass);
            if (rsp == null) return -1.0;
            Object economy = rsp.getClass().getMethod("getProvider").invoke(rsp);
            Method getBalance = economy.getClass().getMethod("getBalance", OfflinePlayer.class);
            return (double) getBalance.invoke(economy, player);
        } catch (Exception e) {
            return -1.0;
        }
    }
}
