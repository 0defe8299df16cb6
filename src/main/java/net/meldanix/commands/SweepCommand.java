/*
 * Removes configured blacklisted materials from every online player's main inventory, armor slots
 * and off hand, tells each affected player how many items were removed, and gives the sender the
 * total.
 */
package net.meldanix.commands;

import java.util.List;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class SweepCommand extends BaseCommand {
    public SweepCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.admin")) return true;
        // Entries are compared with Material names exactly as written, so the list must hold the
        // enum constant names in upper case.
        List<String> blacklisted = plugin.getConfig().getStringList("snapshots.shulker_blacklisted_materials");
        int totalRemoved = 0;
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            int removed = 0;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item == null) continue;
                if (blacklisted.contains(item.getType().name())) {
                    player.getInventory().remove(item);
                    // The count adds the stack's amount, so a stack of 16 counts as 16 items, not
                    // one.
                    removed += item.getAmount();
                }
            }
            for (ItemStack armor : player.getInventory().getArmorContents()) {
                if (armor == null) continue;
                if (blacklisted.contains(armor.getType().name())) {
                    player.getInventory().remove(armor);
                    removed += armor.getAmount();
                }
            }
            ItemStack offhand = player.getInventory().getItemInOffHand();
            if (offhand != null && blacklisted.contains(offhand.getType().name())) {
                player.getInventory().remove(offhand);
                removed += offhand.getAmount();
            }
            // Players who lost nothing get no message.
            if (removed > 0) {
                totalRemoved += removed;
                AdventureUtil.send(player, "<yellow>Removed " + removed + " blacklisted items from your inventory.");
            }
        }
        // totalRemoved sums the per-player amounts across all online players.
        AdventureUtil.send(sender, "<green>Sweep complete. Removed " + totalRemoved + " blacklisted items.");
        return true;
    }
}
