/*
 * Keeps each player's inventory history on disk: periodic snapshots of inventory, armour and XP,
 * and separate death records that also hold world, position and cause. Each history is a
 * newest-first list, serialized whole with Bukkit object streams into one file per UUID under
 * snapshots/ or deaths/ in the plugin data folder. Every save reads the file, prepends the new
 * entry, trims the list to its cap and rewrites the file. An unreadable file is renamed aside and
 * treated as empty history. The constructor starts the timer, so shutdown must be called to cancel
 * it.
 */
package net.meldanix.managers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.meldanix.MeldaNix;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class SnapshotManager {

    private final MeldaNix plugin;
    /**
     * Stays null when automatic snapshots are disabled, which shutdown checks for.
     */
    private BukkitTask autoSnapshotTask;
    /**
     * Read once at construction. The death-log cap, by contrast, is read again on every death
     * save.
     */
    private final int maxEntries;

    public SnapshotManager(MeldaNix plugin) {
        this.plugin = plugin;
        this.maxEntries = plugin.getConfig().getInt("snapshots.max_entries", 12);
        // An interval of zero or less disables automatic snapshots.
        if (plugin.getConfig().getInt("snapshots.auto_snapshot_interval_minutes", 30) > 0) {
            startAutoSnapshot();
        }
    }

    private void startAutoSnapshot() {
        long intervalMinutes = plugin.getConfig().getLong("snapshots.auto_snapshot_interval_minutes", 30);
        // Converts minutes to server ticks at 20 per second: the default 30 gives 30 × 60 × 20 =
        // 36000 ticks.
        long ticks = intervalMinutes * 60 * 20;
        // Bukkit runs this timer on the main server thread. The first run comes after one full
        // interval, and players in staff mode are skipped.
        autoSnapshotTask = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                if (!plugin.getStaffModeManager().isInStaffMode(player)) {
                    saveSnapshot(player);
                }
            }
        }, ticks, ticks);
    }

    /**
     * Does a full read-modify-write of the player's file, synchronously on the calling thread.
     */
    public void saveSnapshot(Player player) {
        InventorySnapshot snapshot = new InventorySnapshot(
                player.getUniqueId(),
                player.getName(),
                System.currentTimeMillis(),
                player.getInventory().getContents(),
                player.getInventory().getArmorContents(),
                player.getLevel(),
                player.getExp());

        List<InventorySnapshot> snapshots = loadSnapshots(player.getUniqueId());
        // Index 0 holds the newest entry. With the default cap of 12, a thirteenth entry makes the
        // list 13 long, and copying indices 0 to 11 drops the oldest.
        snapshots.add(0, snapshot);
        if (snapshots.size() > maxEntries) {
            // Copy, since a subList view cannot be serialized
            snapshots = new ArrayList<>(snapshots.subList(0, maxEntries));
        }
        saveSnapshots(player.getUniqueId(), snapshots);
    }

    /**
     * Returns an empty mutable list when the file is missing or unreadable, so callers can always
     * prepend. The unchecked cast relies on the file having been written by saveSnapshots.
     */
    @SuppressWarnings("unchecked")
    public List<InventorySnapshot> loadSnapshots(UUID uuid) {
        File file = getSnapshotFile(uuid);
        if (!file.exists())
            return new ArrayList<>();
        try (BukkitObjectInputStream ois = new BukkitObjectInputStream(new FileInputStream(file))) {
            return (List<InventorySnapshot>) ois.readObject();
        } catch (Exception e) {
            // Moving the file keeps its bytes out of reach of the next save, which then starts a
            // fresh history.
            moveAside(file, e);
            return new ArrayList<>();
        }
    }

    private void saveSnapshots(UUID uuid, List<InventorySnapshot> snapshots) {
        File file = getSnapshotFile(uuid);
        // Creates the snapshots folder on first use. An IOException is only logged, and the caller
        // is not told.
        file.getParentFile().mkdirs();
        // Bukkit streams are needed because ItemStack is not java.io.Serializable
        try (BukkitObjectOutputStream oos = new BukkitObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(snapshots);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save snapshots for " + uuid);
        }
    }

    /**
     * Follows the same scheme as saveSnapshot, but the world and location come from the caller and
     * the cap is death_logs.max_entries (default 10).
     */
    public void saveDeathSnapshot(Player player, String world, LocationData location, String cause) {
        DeathSnapshot death = new DeathSnapshot(
                player.getUniqueId(),
                player.getName(),
                System.currentTimeMillis(),
                player.getInventory().getContents(),
                player.getInventory().getArmorContents(),
                player.getLevel(),
                player.getExp(),
                world,
                location,
                cause);

        List<DeathSnapshot> deaths = loadDeathSnapshots(player.getUniqueId());
        deaths.add(0, death);
        int maxDeaths = plugin.getConfig().getInt("death_logs.max_entries", 10);
        if (deaths.size() > maxDeaths) {
            deaths = new ArrayList<>(deaths.subList(0, maxDeaths));
        }
        saveDeathSnapshots(player.getUniqueId(), deaths);
    }

    @SuppressWarnings("unchecked")
    public List<DeathSnapshot> loadDeathSnapshots(UUID uuid) {
        File file = getDeathFile(uuid);
        if (!file.exists())
            return new ArrayList<>();
        try (BukkitObjectInputStream ois = new BukkitObjectInputStream(new FileInputStream(file))) {
            return (List<DeathSnapshot>) ois.readObject();
        } catch (Exception e) {
            moveAside(file, e);
            return new ArrayList<>();
        }
    }

    /**
     * Mirrors saveSnapshots for the deaths folder.
     */
    private void saveDeathSnapshots(UUID uuid, List<DeathSnapshot> deaths) {
        File file = getDeathFile(uuid);
        file.getParentFile().mkdirs();
        try (BukkitObjectOutputStream oos = new BukkitObjectOutputStream(new FileOutputStream(file))) {
            oos.writeObject(deaths);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save death snapshots for " + uuid);
        }
    }

    /** Moves an unreadable file aside, so the next save can't overwrite what it holds. */
    private void moveAside(File file, Exception e) {
        // Appending the current time in milliseconds means repeated failures for one player leave
        // separate files.
        File kept = new File(file.getPath() + "." + System.currentTimeMillis() + ".unreadable");
        plugin.getLogger().warning("Could not read " + file + " (" + e + "), moved to " + kept.getName());
        file.renameTo(kept);
    }

    private File getSnapshotFile(UUID uuid) {
        // One file per player UUID, named <uuid>.dat.
        return new File(plugin.getDataFolder(), "snapshots/" + uuid + ".dat");
    }

    private File getDeathFile(UUID uuid) {
        return new File(plugin.getDataFolder(), "deaths/" + uuid + ".dat");
    }

    /**
     * Replaces the current inventory, armour, level and XP progress with the stored values. The
     * stored world, location and cause are not applied.
     */
    public void restoreDeathSnapshot(Player player, DeathSnapshot snap) {
        player.getInventory().setContents(snap.getContents());
        player.getInventory().setArmorContents(snap.getArmor());
        player.setLevel(snap.getXpLevel());
        player.setExp(snap.getXpProgress());
    }

    public void shutdown() {
        // Only the timer needs stopping, because every save writes its file at once.
        if (autoSnapshotTask != null)
            autoSnapshotTask.cancel();
    }

    // ---- Data classes ----

    public static class InventorySnapshot implements Serializable {
        /**
         * One snapshot, written through Bukkit object streams, which handle the ItemStack arrays.
         * The arrays are kept exactly as passed in, with no copy made here.
         */
        private final UUID uuid;
        private final String name;
        private final long timestamp;
        private final ItemStack[] contents;
        private final ItemStack[] armor;
        private final int xpLevel;
        private final float xpProgress;

        public InventorySnapshot(UUID uuid, String name, long timestamp,
                ItemStack[] contents, ItemStack[] armor, int xpLevel, float xpProgress) {
            this.uuid = uuid;
            this.name = name;
            this.timestamp = timestamp;
            this.contents = contents;
            this.armor = armor;
            this.xpLevel = xpLevel;
            this.xpProgress = xpProgress;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public ItemStack[] getContents() {
            return contents;
        }

        public ItemStack[] getArmor() {
            return armor;
        }

        public int getXpLevel() {
            return xpLevel;
        }

        public float getXpProgress() {
            return xpProgress;
        }
    }

    /**
     * Holds the same fields as InventorySnapshot, plus the world, position and cause of the death.
     */
    public static class DeathSnapshot implements Serializable {
        private final UUID uuid;
        private final String name;
        private final long timestamp;
        private final ItemStack[] contents;
        private final ItemStack[] armor;
        private final int xpLevel;
        private final float xpProgress;
        private final String world;
        private final LocationData location;
        private final String cause;

        public DeathSnapshot(UUID uuid, String name, long timestamp,
                ItemStack[] contents, ItemStack[] armor, int xpLevel, float xpProgress,
                String world, LocationData location, String cause) {
            this.uuid = uuid;
            this.name = name;
            this.timestamp = timestamp;
            this.contents = contents;
            this.armor = armor;
            this.xpLevel = xpLevel;
            this.xpProgress = xpProgress;
            this.world = world;
            this.location = location;
            this.cause = cause;
        }

        public UUID getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public ItemStack[] getContents() {
            return contents;
        }

        public ItemStack[] getArmor() {
            return armor;
        }

        public int getXpLevel() {
            return xpLevel;
        }

        public float getXpProgress() {
            return xpProgress;
        }

        public String getWorld() {
            return world;
        }

        public LocationData getLocation() {
            return location;
        }

        public String getCause() {
            return cause;
        }
    }

    /**
     * A position with its own world name, separate from the world string that DeathSnapshot
     * stores.
     */
    public static class LocationData implements Serializable {
        private final String world;
        private final double x, y, z;

        public LocationData(String world, double x, double y, double z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String getWorld() {
            return world;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public double getZ() {
            return z;
        }
    }
}
