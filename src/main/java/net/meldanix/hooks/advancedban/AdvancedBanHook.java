/*
 * Reads and writes bans in the MySQL database of a plugin registered as AdvancedBan, through one
 * JDBC connection opened in the constructor. The hook is enabled only when that plugin is loaded
 * and the connection succeeds; while disabled, every query method returns an already completed
 * future holding false or null. Queries run as CompletableFuture tasks on the common pool, all
 * sharing the one connection, and shutdown closes it.
 */
package net.meldanix.hooks.advancedban;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class AdvancedBanHook {
    private final MeldaNix plugin;
    private Connection connection;
    /**
     * False when the plugin is absent or the connection attempt failed; each query method checks
     * it before doing any work.
     */
    private boolean enabled;

    public AdvancedBanHook(MeldaNix plugin) {
        this.plugin = plugin;
        this.enabled = Bukkit.getPluginManager().getPlugin("AdvancedBan") != null;
        if (enabled) {
            try {
                connection = DriverManager.getConnection(
                        "jdbc:mysql://localhost:3306/AdvancedBan?useSSL=false&allowPublicKeyRetrieval=true"
                );
            } catch (SQLException e) {
                // A failed connection is logged and turns the hook off instead of throwing from
                // the constructor.
                plugin.getLogger().warning("Failed to connect to AdvancedBan DB: " + e.getMessage());
                enabled = false;
            }
        }
    }

    public CompletableFuture<Boolean> isBanned(OfflinePlayer player) {
        if (!enabled) return CompletableFuture.completedFuture(false);

        return CompletableFuture.supplyAsync(() -> {
            try (PreparedStatement ps = connection.prepareStatement(
                    "SELECT 1 FROM punishments WHERE uuid = ? AND active = 1 AND type IN ('BAN','IPBAN') LIMIT 1")) {
                // Any active BAN or IPBAN row for the UUID counts as banned; a SQL error is
                // reported as not banned.
                ps.setString(1, player.getUniqueId().toString());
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
                    "INSERT INTO punishments (uuid, operator, reason, start, end, type, active) VALUES (?, ?, ?, ?, ?, 'BAN', 1)")) {
                ps.setString(1, target.getUniqueId().toString());
                ps.setString(2, staffName);
                ps.setString(3, reason);
                ps.setLong(4, System.currentTimeMillis());
                // A positive duration in ms sets the end to now plus duration, so 3,600,000 puts
                // it one hour ahead; zero or a negative duration stores 0.
                ps.setLong(5, duration > 0 ? System.currentTimeMillis() + duration : 0);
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
                    "UPDATE punishments SET active = 0 WHERE uuid = ? AND type IN ('BAN','IPBAN')")) {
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
        // The connection is null when the plugin was absent or connecting failed; errors while
        // closing are ignored.
        if (connection != null) {
            try { connection.close(); } catch (SQLException ignored) {}
        }
    }
}
