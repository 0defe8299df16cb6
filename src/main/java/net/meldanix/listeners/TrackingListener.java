package net.meldanix.listeners;

import java.util.stream.Collectors;

import net.meldanix.MeldaNix;
import net.meldanix.models.ActivityMetric;
import net.meldanix.models.CommandLog;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

/**
 * Feeds the command history, mining stats and activity metrics. Every handler runs at MONITOR, so
 * it sees the outcome the other listeners decided.
 */
public class TrackingListener implements Listener {

    private final MeldaNix plugin;

    public TrackingListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Starts on join and ends on quit, at default priority.
        plugin.getActivityMetricsManager().startSession(event.getPlayer());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getActivityMetricsManager().endSession(event.getPlayer());
    }

    // Cancelled commands are logged too, with the CANCELLED result.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = false)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // "/warn Alex spam" gives the command "warn" and the args "Alex spam"; "/staff" has null args.
        String message = event.getMessage().substring(1);
        int space = message.indexOf(' ');
        String command = space < 0 ? message : message.substring(0, space);
        String args = space < 0 ? null : message.substring(space + 1);

        CommandLog.Result result = CommandLog.Result.SUCCESS;
        // A cancelled command is not checked for permission.
        if (event.isCancelled()) {
            result = CommandLog.Result.CANCELLED;
        } else {
            // Only a plug-in command with a permission can be denied; unknown commands count as run.
            PluginCommand pluginCommand = plugin.getServer().getPluginCommand(command);
            // Preprocess fires before the command runs, so SUCCESS only means it wasn't cancelled
            // or refused for permission.
            if (pluginCommand != null && pluginCommand.getPermission() != null
                    && !player.hasPermission(pluginCommand.getPermission())) {
                result = CommandLog.Result.DENIED_PERMISSION;
            }
        }
        plugin.getCommandHistoryManager().logCommand(player, command, args, result);
        // Counted for every command, cancelled and denied ones included.
        plugin.getActivityMetricsManager().recordActivity(player, ActivityMetric.ActivityType.COMMAND, command, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        ItemStack tool = player.getInventory().getItemInMainHand();
        // An empty hand is AIR with no meta, so no damage; enchantments read e.g. "efficiency:5,fortune:3".
        Integer damage = tool.getItemMeta() instanceof Damageable meta ? meta.getDamage() : null;
        // The enchantment key without its namespace, e.g. "efficiency". No enchantments gives "".
        String enchantments = tool.getEnchantments().entrySet().stream()
                .map(e -> e.getKey().getKey().getKey() + ":" + e.getValue())
                .collect(Collectors.joining(","));

        plugin.getMiningStatsManager().recordBlockBreak(player.getUniqueId(), block.getType().name(),
                tool.getType().name(), damage, enchantments, block.getWorld().getEnvironment().name());
        plugin.getActivityMetricsManager().recordActivity(player, ActivityMetric.ActivityType.BLOCK_BREAK,
                block.getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPickup(EntityPickupItemEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack item = event.getItem().getItemStack();
        // Counts the whole picked-up stack, e.g. 16 arrows count 16.
        plugin.getActivityMetricsManager().recordActivity(player, ActivityMetric.ActivityType.ITEM_PICKUP,
                item.getType().name(), item.getAmount());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Player deaths reach this handler too, so a player killed by a player is counted as an
        // ENTITY_KILL of PLAYER. Kills without a killing player are skipped.
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;
        plugin.getActivityMetricsManager().recordActivity(killer, ActivityMetric.ActivityType.ENTITY_KILL,
                event.getEntityType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // The killer's name for a death by a player, else the damage cause.
        EntityDamageEvent lastDamage = player.getLastDamageCause();
        String details = player.getKiller() != null ? player.getKiller().getName()
                : lastDamage != null ? lastDamage.getCause().name() : null;
        plugin.getActivityMetricsManager().recordActivity(player, ActivityMetric.ActivityType.PV_DEATH, details, 1);
    }

    // Runs off the main thread; recordActivity only touches a concurrent map and the database.
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        // The full chat text is stored as the details.
        plugin.getActivityMetricsManager().recordActivity(event.getPlayer(), ActivityMetric.ActivityType.CHAT,
                event.getMessage(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        Location to = event.getTo();
        // Block coordinates, e.g. "world 100 64 -20".
        plugin.getActivityMetricsManager().recordActivity(event.getPlayer(), ActivityMetric.ActivityType.TELEPORT,
                to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ(), 1);
    }
}
