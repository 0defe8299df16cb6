/*
 * Tracks, for each staff member, the UUID of the player they are focusing and a repeating task
 * that shows a red dust particle above that player to the staff member alone. setTarget records
 * the pair and restarts the marker task. getTarget resolves the UUID and forgets it once the
 * target is offline, and cycleNext steps through the visible online players. removeTarget and
 * removeAll cancel the tasks and empty the maps.
 */
package net.meldanix.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages target player functionality.
 * Supports a particle marker for targets and target cycling.
 */
public class TargetManager {

    private final MeldaNix plugin;
    private final Map<UUID, UUID> targets = new HashMap<>(); // staff -> target
    /**
     * At most one marker task per staff member; startMarkerTask cancels the previous one before
     * storing the new one.
     */
    private final Map<UUID, BukkitTask> markerTasks = new HashMap<>();
    private final List<UUID> targetQueue = new ArrayList<>();
    private int queueIndex = 0;

    public TargetManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public void setTarget(Player staff, Player target) {
        UUID staffUuid = staff.getUniqueId();
        targets.put(staffUuid, target.getUniqueId());

        startMarkerTask(staff, target);
        
        plugin.getAdventure().player(staff).sendMessage(MiniMessage.miniMessage().deserialize(
                "<green>Now focusing <white>" + target.getName()));
    }

    /**
     * Returns null, and drops the entry, once the target is no longer online, so later calls stop
     * looking it up.
     */
    public Player getTarget(Player staff) {
        UUID targetUuid = targets.get(staff.getUniqueId());
        if (targetUuid == null) return null;
        Player target = Bukkit.getPlayer(targetUuid);
        if (target != null && target.isOnline()) return target;
        // Clean up if offline
        targets.remove(staff.getUniqueId());
        return null;
    }

    public void cycleNext(Player staff) {
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Candidates exclude the caller and every vanished player and keep the order of the
        // server's online list.
        online.removeIf(p -> p.equals(staff) || plugin.getVanishManager().isVanished(p));
        
        if (online.isEmpty()) {
            plugin.getAdventure().player(staff).sendMessage(MiniMessage.miniMessage().deserialize("<gray>No other players online."));
            return;
        }

        Player current = getTarget(staff);
        // indexOf gives -1 when there is no target or the current target is no longer a candidate,
        // so the next pick is index 0. With three candidates and the current target at index 2, (2
        // + 1) % 3 = 0 wraps to the first.
        int startIndex = current != null ? online.indexOf(current) : -1;
        int nextIndex = (startIndex + 1) % online.size();
        Player next = online.get(nextIndex);

        setTarget(staff, next);
    }

    private void startMarkerTask(Player staff, Player target) {
        UUID staffUuid = staff.getUniqueId();

        // Cancel old task
        BukkitTask old = markerTasks.remove(staffUuid);
        if (old != null) old.cancel();

        // Runs with no delay and then every 10 ticks; once either player goes offline it cancels
        // itself and removes its map entry.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (!staff.isOnline() || !target.isOnline()) {
                BukkitTask t = markerTasks.get(staffUuid);
                if (t != null) t.cancel();
                markerTasks.remove(staffUuid);
                return;
            }

            // Mark the target by spawning a particle above it, visible to the staff member only
            Location loc = target.getLocation().add(0, 1, 0);
            // One particle per run, spread up to 0.5 blocks on each axis, size 1.0, sent only to
            // the staff member's client.
            staff.spawnParticle(Particle.DUST, loc, 1, 0.5, 0.5, 0.5, new Particle.DustOptions(Color.RED, 1.0f));
        }, 0L, 10L);

        markerTasks.put(staffUuid, task);
    }

    public void removeTarget(Player staff) {
        UUID staffUuid = staff.getUniqueId();
        targets.remove(staffUuid);
        BukkitTask task = markerTasks.remove(staffUuid);
        if (task != null) task.cancel();
    }

    public void removeAll() {
        for (BukkitTask task : markerTasks.values()) {
            task.cancel();
        }
        targets.clear();
        markerTasks.clear();
        targetQueue.clear();
    }
}
