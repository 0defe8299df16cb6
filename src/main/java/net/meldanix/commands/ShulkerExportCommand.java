/*
 * Copies the first inventory snapshot loaded for a named player into a chest placed at the
 * sender's own location, for holders of meldanix.history. The permission, player lookup and
 * snapshot loading all run before the player-only check, so a console sender gets through them and
 * is refused only at the end.
 */
package net.meldanix.commands;

import java.util.List;

import net.meldanix.MeldaNix;
import net.meldanix.managers.SnapshotManager;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ShulkerExportCommand extends BaseCommand {
    public ShulkerExportCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPerm(sender, "meldanix.history")) return true;
        if (args.length < 1) {
            AdventureUtil.send(sender, "<red>Usage: /shulkerexport <player>");
            return true;
        }

        OfflinePlayer target = plugin.getServer().getOfflinePlayer(args[0]);
        if (!target.hasPlayedBefore() && !target.isOnline()) {
            AdventureUtil.send(sender, "<red>Player not found.");
            return true;
        }

        List<SnapshotManager.InventorySnapshot> snapshots = plugin.getSnapshotManager()
                .loadSnapshots(target.getUniqueId());
        if (snapshots.isEmpty()) {
            AdventureUtil.send(sender, "<gray>No snapshots found.");
            return true;
        }

        if (sender instanceof Player p) {
            Location loc = p.getLocation();
            // Whatever block stands at the sender's position is replaced by the chest.
            loc.getBlock().setType(Material.CHEST);
            BlockState state = loc.getBlock().getState();
            if (state instanceof Chest chest) {
                SnapshotManager.InventorySnapshot snap = snapshots.get(0);
                ItemStack[] contents = snap.getContents();
                int slot = 0;
                // Null and air entries are skipped and the rest are packed into consecutive slots;
                // once the chest is full, later items are left out. For contents [dirt, null, air,
                // stone] the chest gets dirt in slot 0 and stone in slot 1.
                for (ItemStack item : contents) {
                    if (item != null && !item.getType().isAir() && slot < chest.getInventory().getSize()) {
                        chest.getInventory().setItem(slot++, item);
                    }
                }
                // slot counts stacks placed, not item amounts, so the example above reports 2.
                AdventureUtil.send(sender, "<green>Exported " + slot + " items to chest.");
                return true;
            }
            AdventureUtil.send(sender, "<red>Failed to create chest.");
        } else {
            AdventureUtil.send(sender, "<red>Only players can use this command.");
        }
        return true;
    }
}
