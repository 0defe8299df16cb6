/*
 * Hides players from others and tracks who is vanished, with an optional level per player. A
 * vanished player is hidden from each online viewer whose see level is below their vanish level.
 * With levels off, they are hidden from each viewer without the staff mode permission. setVanished
 * makes the full change: local state, the Essentials plugin when hooked, player metadata, a Redis
 * publish and a logged staff action. handleSyncVanish applies incoming Redis messages to the
 * vanished set alone, and the hook mode and the levels switch are read once in the constructor.
 */
package net.meldanix.managers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.meldanix.MeldaNix;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Manages staff vanish functionality (internal or EssentialsX hook).
 * Supports vanish levels and cross-server sync.
 */
public class VanishManager {

    private final MeldaNix plugin;
    /**
     * Can also hold UUIDs received from other servers, which need not be online here.
     */
    private final Set<UUID> vanishedPlayers = new HashSet<>();
    /**
     * Levels are recorded only by setVanished; UUIDs added by sync have no entry, so
     * canSeeVanished treats them as level 1.
     */
    private final Map<UUID, Integer> vanishLevels = new HashMap<>();
    private boolean essentialsHooked = false;
    private boolean levelsEnabled = false;

    public VanishManager(MeldaNix plugin) {
        this.plugin = plugin;

        // Check hook mode
        String mode = plugin.getConfig().getString("vanish.mode", "internal");
        // The hook is used only when the config asks for it and a plugin named Essentials is
        // loaded; in every other case internal mode is logged.
        if (mode.equalsIgnoreCase("essentials") && Bukkit.getPluginManager().getPlugin("Essentials") != null) {
            essentialsHooked = true;
            plugin.getLogger().info("Vanish mode: EssentialsX");
        } else {
            plugin.getLogger().info("Vanish mode: internal");
        }

        levelsEnabled = plugin.getConfig().getBoolean("vanish.levels.enabled", false);
    }

    public boolean toggle(Player player) {
        if (isVanished(player)) {
            setVanished(player, false);
            return false;
        } else {
            setVanished(player, true);
            return true;
        }
    }

    /**
     * Calls getUser(Object) and then setVanished(boolean) by reflection, so no compile-time
     * dependency is needed; any exception, including a missing method or a null user, is swallowed
     * and leaves local state as it is.
     */
    private void setEssentialsVanish(Player player, boolean vanished) {
        if (!essentialsHooked) return;
        try {
            // Use reflection to call EssentialsX API
            Object ess = Bukkit.getPluginManager().getPlugin("Essentials");
            if (ess != null) {
                Object user = ess.getClass().getMethod("getUser", Object.class)
                        .invoke(ess, player);
                user.getClass().getMethod("setVanished", boolean.class)
                        .invoke(user, vanished);
            }
        } catch (Exception ignored) {
            // Failures of the Essentials hook are ignored
        }
    }

    /**
     * Runs the whole sequence even if the player is already in the requested state, so messages,
     * Redis publishes and log entries repeat.
     */
    public void setVanished(Player player, boolean vanished) {
        UUID uuid = player.getUniqueId();

        if (vanished) {
            vanishedPlayers.add(uuid);
            
            // Determine vanish level from permission
            int level = plugin.getConfig().getInt("vanish.levels.default_level", 1);
            if (levelsEnabled && player.hasPermission("meldanix.vanish.level.5")) level = 5;
            else if (levelsEnabled && player.hasPermission("meldanix.vanish.level.4")) level = 4;
            else if (levelsEnabled && player.hasPermission("meldanix.vanish.level.3")) level = 3;
            else if (levelsEnabled && player.hasPermission("meldanix.vanish.level.2")) level = 2;
            vanishLevels.put(uuid, level);

            setEssentialsVanish(player, true);
            // Sets a vanished metadata flag under this plugin, removed again on unvanish and in
            // removeAll.
            player.setMetadata("vanished", new FixedMetadataValue(plugin, true));

            plugin.getAdventure().player(player).sendMessage(AdventureUtil.parse(
                    plugin.getMessages().getString("vanish_enabled", "<gray>👻 Vanish enabled.")));

            // Sync vanish state via Redis
            plugin.getRedis().publish("VANISH", uuid.toString() + ":true");

            plugin.getDatabase().saveAction(new StaffAction(
                    uuid, player.getName(), StaffAction.ActionType.VANISH_ON,
                    null, null, "Vanish enabled"));

            // Hide from everyone, except viewers allowed to see vanished players
            for (Player online : Bukkit.getOnlinePlayers()) {
                if (online.equals(player)) continue;
                if (canSeeVanished(online, uuid)) continue;
                online.hidePlayer(plugin, player);
            }

        } else {
            vanishedPlayers.remove(uuid);
            vanishLevels.remove(uuid);

            setEssentialsVanish(player, false);
            player.removeMetadata("vanished", plugin);

            plugin.getAdventure().player(player).sendMessage(AdventureUtil.parse(
                    plugin.getMessages().getString("vanish_disabled", "<gray>👻 Vanish disabled.")));

            plugin.getRedis().publish("VANISH", uuid.toString() + ":false");

            plugin.getDatabase().saveAction(new StaffAction(
                    uuid, player.getName(), StaffAction.ActionType.VANISH_OFF,
                    null, null, "Vanish disabled"));

            // Show to all
            for (Player online : Bukkit.getOnlinePlayers()) {
                // Shown to every online player, including those who could already see them.
                online.showPlayer(plugin, player);
            }
        }
    }

    /**
     * Check if a viewer can see a vanished player based on level permissions.
     */
    public boolean canSeeVanished(Player viewer, UUID vanishedUuid) {
        if (!levelsEnabled) {
            // Without levels, the staff mode permission decides
            return viewer.hasPermission("meldanix.staffmode");
        }

        int viewerLevel = getViewerLevel(viewer);
        // A UUID without a recorded level, such as one known only through sync, counts as level 1.
        int vanishedLevel = vanishLevels.getOrDefault(vanishedUuid, 1);
        return viewerLevel >= vanishedLevel;
    }

    /**
     * Checked from 5 down, so the highest see permission held wins; meldanix.mod alone gives 1,
     * and no permission gives 0.
     */
    private int getViewerLevel(Player viewer) {
        if (viewer.hasPermission("meldanix.vanish.see.5")) return 5;
        if (viewer.hasPermission("meldanix.vanish.see.4")) return 4;
        if (viewer.hasPermission("meldanix.vanish.see.3")) return 3;
        if (viewer.hasPermission("meldanix.vanish.see.2")) return 2;
        if (viewer.hasPermission("meldanix.vanish.see.1")) return 1;
        if (viewer.hasPermission("meldanix.mod")) return 1;
        return 0;
    }

    public boolean isVanished(Player player) {
        return vanishedPlayers.contains(player.getUniqueId());
    }

    public boolean isVanished(UUID uuid) {
        return vanishedPlayers.contains(uuid);
    }

    public Set<UUID> getVanished() {
        return Collections.unmodifiableSet(vanishedPlayers);
    }

    /**
     * Handle cross-server vanish sync from Redis.
     */
    public void handleSyncVanish(String data) {
        // Expects uuid:boolean; with fewer than two parts the message is ignored, a malformed UUID
        // makes fromString throw, and anything but true (ignoring case) reads as false. Only the
        // set changes, not visibility, levels or metadata.
        String[] parts = data.split(":");
        if (parts.length < 2) return;
        UUID uuid = UUID.fromString(parts[0]);
        boolean vanished = Boolean.parseBoolean(parts[1]);

        if (vanished) {
            vanishedPlayers.add(uuid);
        } else {
            vanishedPlayers.remove(uuid);
        }
    }

    public void removeAll() {
        // Removes the metadata of vanished players who are online here, then empties both
        // collections; visibility is not changed.
        for (UUID uuid : new HashSet<>(vanishedPlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.removeMetadata("vanished", plugin);
            }
        }
        vanishedPlayers.clear();
        vanishLevels.clear();
    }
}
