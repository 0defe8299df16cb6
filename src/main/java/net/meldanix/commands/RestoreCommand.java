/*
 * Resolves the named player, then either prints their death snapshots with an index per entry or
 * puts one chosen snapshot back on them through the snapshot manager. The index printed by "list"
 * is the position in the list that loadDeathSnapshots returns, and "restore" loads that list again
 * and picks the same position, so the two agree only while the list keeps its order.
 */
package net.meldanix.commands;

import java.util.List;

import net.meldanix.MeldaNix;
import net.meldanix.managers.SnapshotManager;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Lists a player's death snapshots or puts one back on them. It is limited to players holding
 * meldanix.history.
 */
public class RestoreCommand extends BaseCommand {
    public RestoreCommand(MeldaNix plugin) { super(plugin); }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.history")) return true;
        Player staff = (Player) sender;

        if (args.length < 1) {
            AdventureUtil.send(staff, "<gold>Emberfall Death Restore");
            AdventureUtil.send(staff, "<gray>/restore list <player> <gray>- List death snapshots");
            AdventureUtil.send(staff, "<gray>/restore restore <player> <id> <gray>- Restore items from snapshot");
            return true;
        }

        // The action is lowercased here but only checked in the switch, so an unknown action still
        // needs a player argument and a known player before its own error shows.
        String action = args[0].toLowerCase();
        if (args.length < 2) {
            AdventureUtil.send(staff, "<red>Usage: /restore " + action + " <player> [id]");
            return true;
        }

        // A name counts as found only if that player has joined before or is online now.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            AdventureUtil.send(staff, "<red>Player not found.");
            return true;
        }

        switch (action) {
            case "list" -> {
                List<SnapshotManager.DeathSnapshot> deaths = plugin.getSnapshotManager()
                        .loadDeathSnapshots(target.getUniqueId());
                if (deaths.isEmpty()) {
                    AdventureUtil.send(staff, "<gray>No death snapshots for <white>" + target.getName());
                    return true;
                }
                AdventureUtil.send(staff, "<gold>Death Snapshots for <white>" + target.getName());
                // Entries are numbered from 0, so three snapshots list as #0, #1 and #2, and
                // coordinates print to one decimal place.
                for (int i = 0; i < deaths.size(); i++) {
                    SnapshotManager.DeathSnapshot d = deaths.get(i);
                    AdventureUtil.send(staff, "<gray>#" + i + " <white>" +
                            TimeUtil.formatTimestamp(d.getTimestamp()) + " <gray>at <white>" +
                            d.getWorld() + " " + String.format("%.1f %.1f %.1f",
                            d.getLocation().getX(), d.getLocation().getY(), d.getLocation().getZ()) +
                            " <gray>cause: <white>" + d.getCause());
                }
            }
            case "restore" -> {
                if (args.length < 3) {
                    AdventureUtil.send(staff, "<red>Usage: /restore restore <player> <id>");
                    return true;
                }
                int id;
                try { id = Integer.parseInt(args[2]); } catch (NumberFormatException e) {
                    AdventureUtil.send(staff, "<red>Invalid ID.");
                    return true;
                }
                List<SnapshotManager.DeathSnapshot> deaths = plugin.getSnapshotManager()
                        .loadDeathSnapshots(target.getUniqueId());
                // The bounds check rejects negatives and anything past the end: with three
                // snapshots, "restore Steve 3" is refused.
                if (id < 0 || id >= deaths.size()) {
                    AdventureUtil.send(staff, "<red>Invalid snapshot ID.");
                    return true;
                }
                SnapshotManager.DeathSnapshot snap = deaths.get(id);
                // restoreDeathSnapshot takes an online Player, so an offline target is refused
                // here.
                if (target.isOnline()) {
                    Player online = target.getPlayer();
                    plugin.getSnapshotManager().restoreDeathSnapshot(online, snap);
                    AdventureUtil.send(staff, "<green>Restored death snapshot #" + id + " to " + target.getName());
                } else {
                    AdventureUtil.send(staff, "<red>Player must be online to restore items.");
                }
            }
            default -> AdventureUtil.send(staff, "<red>Unknown action. Use list or restore.");
        }
        // Every path returns true, usage errors included.
        return true;
    }
}
