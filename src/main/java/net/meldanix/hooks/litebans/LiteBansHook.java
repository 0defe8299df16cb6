/*
 * Reads and writes bans in the SQLite file bans.db inside the data folder of a plugin registered
 * as LiteBans, through one JDBC connection opened in the constructor. The hook is enabled only
 * when that plugin is loaded and the connection opens; while disabled, every query method returns
 * an already completed future holding false or null. Queries run as CompletableFuture tasks on the
 * common pool, all sharing the one connection, and shutdown closes it.
 */
package net.meldanix.hooks.litebans;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class LiteBansHook {
    private final MeldaNix plugin;
    private Connection connection;
    private boolean enabled;

    public LiteBansHook(MeldaNix plugin) {
        this.plugin = plugin;
        // getPlugin is called again below for the data folder; that second lookup runs only after
        // this check found the plugin.
        this.enabled = Bukkit.getPluginManager().getPlugin("LiteBans") != null;
        if (enabled) {
            try {
                connection = DriverManager.getConnection(
                        "jdbc:sqlite:" + Bukkit.getPluginManager().getPlugin("LiteBans").getDataFolder() + "/bans.db"
                );
            } catch (SQLException e) {
                // A failed connection is logged and turns the hook off instead of throwing from
                // the constructor.
                plugin.getLogger().warning("Failed to connect to LiteBans DB: " + e.getMessage());
                enabled = false;
            }
        }
    }

    public CompletableFuture<Boolean> isBanned(OfflinePlayer player) {
        // Also checks the connection, so a disabled hook answers false without starting a task.
        if (!enabled || connection == null) return CompletableFuture.completedFuture(false);

        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT 1 FROM bans WHERE uuid = ? AND active = 1 UNION SELECT 1 FROM ipbans WHERE ip = ? AND active = 1 LIMIT 1")) {
                // Parameter 1 is the UUID matched in bans and parameter 2 the address matched in
                // ipbans; an active row in either table makes the result true.
                ps.setString(1, player.getUniqueId().toString());
                // Bound as the address when the player is offline or has no known socket address.
                String ip = "";
                if (player.isOnline()) {
                    Player p = player.getPlayer();
                    if (p != null && p.getAddress() != null) {
                        // getAddress gives the socket address, and its host address is the textual
                        // IP stored in ipbans.
                        ip = p.getAddress().getAddress().getHostAddress();
                    }
                }
                ps.setString(2, ip);
                ResultSet rs = ps.executeQuery();
                return rs.next();
            } catch (SQLException e) {
                return false;
            }
        });
    }

    public CompletableFuture<Boolean> banPlayer(OfflinePlayer target, String reason, long duration, String staffName) {
        if (!enabled) return CompletableFuture.completedFuture(false);

        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO bans (uuid, reason, banner, timestamp, until, active) VALUES (?, ?, ?, ?, ?, 1)")) {
                ps.setString(1, target.getUniqueId().toString());
                ps.setString(2, reason);
                ps.setString(3, staffName);
                ps.setLong(4, System.currentTimeMillis());
                // A positive duration sets until to now plus duration, so 3,600,000 puts it one
                // hour ahead; zero or a negative duration stores -1.
                ps.setLong(5, duration > 0 ? System.currentTimeMillis() + duration : -1);
                ps.executeUpdate();
                return true;
            } catch (SQLException e) {
                // SQL errors complete the future with false rather than exceptionally.
                return false;
            }
        });
    }

    public CompletableFuture<Void> unbanPlayer(OfflinePlayer target) {
        if (!enabled) return CompletableFuture.completedFuture(null);

        return CompletableFuture.runAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "UPDATE bans SET active = 0 WHERE uuid = ?")) {
                ps.setString(1, target.getUniqueId().toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                // Unlike the other methods, a SQL error here completes the returned future
                // exceptionally.
                throw new RuntimeException(e);
            }
        });
    }

    public void shutdown() {
        if (connection != null) {
            // The connection is null when the plugin was absent or connecting failed; errors while
            // closing are ignored.
            try { connection.close(); } catch (SQLException ignored) {}
        }
    }
}
