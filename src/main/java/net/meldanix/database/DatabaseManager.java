/*
 * Persists moderation, session, economy, command, mining and activity records in SQLite or MySQL
 * through a pooled data source. init picks the backend from database.type, builds the pool and
 * creates the tables. It has to run before the other methods, because getConnection refuses to
 * hand out connections while the pool is missing or closed. Most public methods wrap their JDBC
 * work in one of the two async helpers, so callers get a CompletableFuture that runs on a
 * background thread and fails with a RuntimeException wrapping any SQL error. Each task borrows
 * one connection and returns it through try-with-resources, and the private rowTo methods turn
 * result rows into model objects. shutdown stamps a logout time on sessions that are still open
 * before closing the pool.
 */
package net.meldanix.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.meldanix.MeldaNix;
import net.meldanix.libs.hikari.HikariConfig;
import net.meldanix.libs.hikari.HikariDataSource;
import net.meldanix.models.ActivityMetric;
import net.meldanix.models.CommandLog;
import net.meldanix.models.MiningStat;
import net.meldanix.models.Note;
import net.meldanix.models.Punishment;
import net.meldanix.models.Report;
import net.meldanix.models.StaffAction;
import net.meldanix.models.Transaction;

public class DatabaseManager {

    /**
     * Source of the config values, data folder and logger used below; set once in the constructor.
     */
    private final MeldaNix plugin;
    /**
     * Null until init builds a pool, and closed by shutdown; getConnection checks both states
     * before borrowing.
     */
    private HikariDataSource dataSource;

    /**
     * Only stores the plugin; no connection is made until init runs.
     */
    public DatabaseManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    // ─── Init ────────────────────────────────────────────────────────────────

    public void init() {
        // isSQLite reads the same key with the same default. Any value other than mysql
        // (case-insensitive), including a missing key, selects SQLite here and the SQLite dialect
        // in the later statements.
        String type = plugin.getConfig().getString("database.type", "sqlite");
        if (type.equalsIgnoreCase("mysql")) {
            setupMySQL();
        } else {
            setupSQLite();
        }
        // createTables borrows a connection through getConnection, so it has to come after one of
        // the setup methods has assigned the pool.
        createTables();
    }

    private void setupMySQL() {
        HikariConfig config = new HikariConfig();
        // Host, port and database name are joined into the URL as given. The default is
        // localhost:3306/meldanix.
        config.setJdbcUrl("jdbc:mysql://"
            + plugin.getConfig().getString("database.mysql.host", "localhost") + ":"
            + plugin.getConfig().getInt("database.mysql.port", 3306) + "/"
            + plugin.getConfig().getString("database.mysql.database", "meldanix")
            + "?useSSL=false&allowPublicKeyRetrieval=true");
        // The user name defaults to root when the key is absent.
        config.setUsername(plugin.getConfig().getString("database.mysql.username", "root"));
        config.setPassword(plugin.getConfig().getString("database.mysql.password", ""));
        // Pool sizing and timeouts are in milliseconds: up to 10 connections with 2 kept idle, 5 s
        // to wait for a free connection before getConnection fails, idle connections retired after
        // 5 min and every connection after 10 min.
        config.setMaximumPoolSize(10);
        config.setMinimumIdle(2);
        config.setConnectionTimeout(5000);
        config.setIdleTimeout(300000);
        config.setMaxLifetime(600000);
        dataSource = new HikariDataSource(config);
    }

    private void setupSQLite() {
        HikariConfig config = new HikariConfig();
        // The file database.db sits in the plugin data folder. Only the URL is given, with no user
        // or password, and the pool is capped at 5 connections with the same timeouts as the MySQL
        // setup.
        config.setJdbcUrl("jdbc:sqlite:" + plugin.getDataFolder() + "/database.db");
        config.setMaximumPoolSize(5);
        config.setConnectionTimeout(5000);
        config.setIdleTimeout(300000);
        config.setMaxLifetime(600000);
        dataSource = new HikariDataSource(config);
    }

    /**
     * All statements share one connection and one try block. If any statement fails, the tables
     * after it are not created in that run, and the error is only logged while init returns
     * normally.
     */
    private void createTables() {
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement()) {

            // Each table uses IF NOT EXISTS, so running init against an existing database keeps
            // its tables and rows. The auto-increment keyword is switched per dialect:
            // AUTOINCREMENT for SQLite and AUTO_INCREMENT for MySQL. The duration column here
            // receives the punishment's expiry value, with -1 by default.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS punishments ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "uuid VARCHAR(36) NOT NULL,"
                + "type VARCHAR(16) NOT NULL,"
                + "reason TEXT,"
                + "duration BIGINT NOT NULL DEFAULT -1,"
                + "staff_uuid VARCHAR(36) NOT NULL,"
                + "timestamp BIGINT NOT NULL,"
                + "active BOOLEAN NOT NULL DEFAULT 1)");

            // status starts as OPEN and staff_uuid stays NULL until updateReportStatus sets them;
            // saveReport never writes staff_uuid.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS reports ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "target_uuid VARCHAR(36) NOT NULL,"
                + "target_name VARCHAR(36) NOT NULL,"
                + "reporter_uuid VARCHAR(36) NOT NULL,"
                + "reporter_name VARCHAR(36) NOT NULL,"
                + "reason TEXT,"
                + "status VARCHAR(16) NOT NULL DEFAULT 'OPEN',"
                + "staff_uuid VARCHAR(36),"
                + "timestamp BIGINT NOT NULL)");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS notes ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "target_uuid VARCHAR(36) NOT NULL,"
                + "staff_uuid VARCHAR(36) NOT NULL,"
                + "note_type VARCHAR(16) NOT NULL,"
                + "content TEXT,"
                + "timestamp BIGINT NOT NULL)");

            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS staff_actions ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "staff_uuid VARCHAR(36) NOT NULL,"
                + "staff_name VARCHAR(36) NOT NULL,"
                + "action_type VARCHAR(32) NOT NULL,"
                + "target_uuid VARCHAR(36),"
                + "target_name VARCHAR(36),"
                + "details TEXT,"
                + "timestamp BIGINT NOT NULL)");

            // Holds one row per player keyed by uuid. incrementWarnCount creates the row on the
            // first warn and resetWarnCount deletes it.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS warn_counts ("
                + "uuid VARCHAR(36) PRIMARY KEY,"
                + "count INT NOT NULL DEFAULT 0)");

            // A row with NULL logout_time and duration is an open session. openSession creates it,
            // and closeSession or shutdown fill both columns.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS sessions ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "uuid VARCHAR(36) NOT NULL,"
                + "name VARCHAR(36) NOT NULL,"
                + "ip VARCHAR(45),"
                + "login_time BIGINT NOT NULL,"
                + "logout_time BIGINT,"
                + "duration BIGINT)");

            // The composite key (uuid, ip) lets each player and address pair appear only once.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS ip_history ("
                + "uuid VARCHAR(36) NOT NULL,"
                + "ip VARCHAR(45) NOT NULL,"
                + "first_seen BIGINT NOT NULL,"
                + "PRIMARY KEY (uuid, ip))");

            // One row per player, read by getRiskScore, which treats a missing row as score 0.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS risk_profiles ("
                + "uuid VARCHAR(36) PRIMARY KEY,"
                + "risk_score INT NOT NULL DEFAULT 0,"
                + "ip_changes INT NOT NULL DEFAULT 0,"
                + "total_playtime BIGINT NOT NULL DEFAULT 0,"
                + "last_seen BIGINT,"
                + "notes TEXT)");

            // Transactions table for economy tracking
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS transactions ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "player_uuid VARCHAR(36) NOT NULL,"
                + "player_name VARCHAR(36) NOT NULL,"
                + "amount DOUBLE NOT NULL,"
                + "balance_after DOUBLE NOT NULL,"
                + "type VARCHAR(16) NOT NULL,"
                + "source VARCHAR(64) NOT NULL,"
                + "target_uuid VARCHAR(36),"
                + "target_name VARCHAR(36),"
                + "details TEXT,"
                + "timestamp BIGINT NOT NULL)");

            // Secondary indexes are created only on MySQL, where an index name only has to be
            // unique within its table, so idx_player and idx_timestamp can repeat across tables.
            // The SQLite tables rely on their primary keys alone.
            if (!isSQLite()) {
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player ON transactions(player_uuid)");
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_timestamp ON transactions(timestamp)");
            }

            // Command logs table
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS command_logs ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "player_uuid VARCHAR(36) NOT NULL,"
                + "player_name VARCHAR(36) NOT NULL,"
                + "command VARCHAR(256) NOT NULL,"
                + "args TEXT,"
                + "result VARCHAR(32) NOT NULL,"
                + "timestamp BIGINT NOT NULL)");

            if (!isSQLite()) {
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player ON command_logs(player_uuid)");
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_timestamp ON command_logs(timestamp)");
            }

            // Mining stats table
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS mining_stats ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "player_uuid VARCHAR(36) NOT NULL,"
                + "material VARCHAR(64) NOT NULL,"
                + "count INT NOT NULL DEFAULT 1,"
                + "tool_type VARCHAR(32),"
                + "tool_damage INT,"
                + "enchantments TEXT,"
                + "world_type VARCHAR(32),"
                + "date DATE NOT NULL,"
                + "last_updated BIGINT NOT NULL)");

            // This unique key over (player_uuid, material, date) is what the ON CONFLICT and ON
            // DUPLICATE KEY clauses in incrementMiningStat match on. It is created on both
            // dialects because both upserts depend on it.
            if (isSQLite()) {
                stmt.executeUpdate("CREATE UNIQUE INDEX IF NOT EXISTS uniq_player_material_date ON mining_stats(player_uuid, material, date)");
            } else {
                stmt.executeUpdate("ALTER TABLE mining_stats ADD UNIQUE KEY IF NOT EXISTS uniq_player_material_date (player_uuid, material, date)");
            }

            // Activity metrics table
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS activity_metrics ("
                + "id INTEGER PRIMARY KEY " + (isSQLite() ? "AUTOINCREMENT" : "AUTO_INCREMENT") + ","
                + "player_uuid VARCHAR(36) NOT NULL,"
                + "session_id VARCHAR(36) NOT NULL,"
                + "activity_type VARCHAR(32) NOT NULL,"
                + "details TEXT,"
                + "count INT NOT NULL DEFAULT 1,"
                + "timestamp BIGINT NOT NULL)");

            // These indexes match the session, player and time filters used by the activity
            // queries below.
            if (!isSQLite()) {
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_session ON activity_metrics(session_id)");
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player ON activity_metrics(player_uuid)");
                stmt.executeUpdate("CREATE INDEX IF NOT EXISTS idx_timestamp ON activity_metrics(timestamp)");
            }

        } catch (SQLException e) {
            // The failure is logged and not rethrown, so a missing table only shows up later, when
            // a statement that uses it fails.
            plugin.getLogger().severe("Failed to create tables: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Re-reads database.type on every call instead of caching the choice made in init, so the
     * dialect of generated SQL follows the config as it stands at call time.
     */
    private boolean isSQLite() {
        return !plugin.getConfig().getString("database.type", "sqlite").equalsIgnoreCase("mysql");
    }

    /**
     * Every method here borrows through this method and closes the connection in
     * try-with-resources, which hands it back to the pool. Before init or after shutdown it
     * throws, so async tasks fail instead of waiting.
     */
    public Connection getConnection() throws SQLException {
        if (dataSource == null || dataSource.isClosed()) {
            throw new SQLException("Database not initialized");
        }
        return dataSource.getConnection();
    }

    /**
     * Does nothing when the pool was never built or is already closed, so a second call has no
     * effect.
     */
    public void shutdown() {
        if (dataSource != null && !dataSource.isClosed()) {
            // Close all open sessions
            try (Connection conn = dataSource.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "UPDATE sessions SET logout_time = ?, duration = ? - login_time WHERE logout_time IS NULL")) {
                // One timestamp is both the logout_time and the end point of duration, so every
                // open session gets duration = now - login_time. For example, a login of 1,000 and
                // a now of 61,000 give a duration of 60,000.
                long now = System.currentTimeMillis();
                ps.setLong(1, now);
                ps.setLong(2, now);
                ps.executeUpdate();
            } catch (Exception ignored) {}
            // Closing comes last so the session update above can still borrow a connection; after
            // this point getConnection throws.
            dataSource.close();
        }
    }

    // ─── Utility ─────────────────────────────────────────────────────────────

    private <T> CompletableFuture<T> async(Callable<T> callable) {
        // With no executor given, supplyAsync runs on the common ForkJoinPool. A checked exception
        // from the callable is wrapped in RuntimeException, so the future completes exceptionally,
        // and the SQLException is found by unwrapping the cause.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Applies the same wrapping to work with no result. A lambda whose body returns a value fits
     * only Callable, and one that returns nothing fits only CheckedRunnable, which is how each
     * call site in this class picks its overload and its future type.
     */
    private CompletableFuture<Void> async(CheckedRunnable runnable) {
        return CompletableFuture.runAsync(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * A local interface, separate from java.util.concurrent.Callable, whose call may throw any
     * Exception, so the JDBC lambdas need no try/catch of their own.
     */
    @FunctionalInterface
    private interface Callable<T> { T call() throws Exception; }

    @FunctionalInterface
    private interface CheckedRunnable { void run() throws Exception; }

    // ─── Punishments ────────────────────────────────────────────────────────

    public CompletableFuture<Void> savePunishment(Punishment p) {
        // The returned future completes once the row is written and the generated key has been
        // copied back.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO punishments (uuid, type, reason, duration, staff_uuid, timestamp, active) VALUES (?, ?, ?, ?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, p.getUuid().toString());
                ps.setString(2, p.getType().name());
                ps.setString(3, p.getReason());
                // The duration column receives the expiry value, and rowToPunishment reads the
                // same column back through setExpiry, so these two mappings have to change
                // together.
                ps.setLong(4, p.getExpiry());
                ps.setString(5, p.getStaffUuid().toString());
                ps.setLong(6, p.getTimestamp());
                ps.setBoolean(7, p.isActive());
                ps.executeUpdate();
                // The generated id goes back onto p, so a cached mute can be found by it on pardon.
                ResultSet keys = ps.getGeneratedKeys();
                // The id is copied only when the driver returns a key row; otherwise p keeps the
                // id it already had.
                if (keys.next()) p.setId(keys.getInt(1));
            }
        });
    }

    /**
     * Marks a punishment inactive without deleting it, so getAllPunishments still lists it. An
     * unknown id updates no row and raises no error.
     */
    public CompletableFuture<Void> deactivatePunishment(int id) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "UPDATE punishments SET active = 0 WHERE id = ?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Returns rows still flagged active without checking their expiry, unlike
     * getAllActivePunishmentsByType.
     */
    public CompletableFuture<List<Punishment>> getActivePunishments(UUID uuid) {
        return async(() -> {
            List<Punishment> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM punishments WHERE uuid = ? AND active = 1")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToPunishment(rs));
            }
            return list;
        });
    }

    /**
     * Returns the full history for one player, inactive rows included, newest timestamp first.
     */
    public CompletableFuture<List<Punishment>> getAllPunishments(UUID uuid) {
        return async(() -> {
            List<Punishment> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM punishments WHERE uuid = ? ORDER BY timestamp DESC")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToPunishment(rs));
            }
            return list;
        });
    }

    /**
     * While building the list, this method also retires any expired rows it comes across.
     */
    public CompletableFuture<List<Punishment>> getAllActivePunishmentsByType(Punishment.PunishmentType type) {
        return async(() -> {
            List<Punishment> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM punishments WHERE type = ? AND active = 1")) {
                ps.setString(1, type.name());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    Punishment p = rowToPunishment(rs);
                    // A punishment with a negative expiry is never deactivated here. For others,
                    // the stored expiry is compared directly against the current epoch
                    // milliseconds.
                    if (p.getExpiry() >= 0 && System.currentTimeMillis() >= p.getExpiry()) {
                        // The deactivation starts as its own future and is not awaited, so the row
                        // is left out of this result whether or not that update succeeds later.
                        // For example, an expiry of 5,000 with the clock at 6,000 is deactivated
                        // and skipped, while an expiry of -1 is always kept.
                        deactivatePunishment(p.getId());
                        continue;
                    }
                    list.add(p);
                }
            }
            return list;
        });
    }

    /**
     * Enum and UUID columns are parsed strictly. A type string with no matching constant, or a
     * malformed uuid, throws and fails the whole query future rather than skipping that one row.
     */
    private Punishment rowToPunishment(ResultSet rs) throws SQLException {
        Punishment p = new Punishment();
        p.setId(rs.getInt("id"));
        p.setUuid(UUID.fromString(rs.getString("uuid")));
        p.setType(Punishment.PunishmentType.valueOf(rs.getString("type")));
        p.setReason(rs.getString("reason"));
        p.setExpiry(rs.getLong("duration"));
        p.setStaffUuid(UUID.fromString(rs.getString("staff_uuid")));
        p.setTimestamp(rs.getLong("timestamp"));
        // active is read as a boolean from the 0/1 values written by savePunishment and
        // deactivatePunishment.
        p.setActive(rs.getBoolean("active"));
        return p;
    }

    // ─── Reports ────────────────────────────────────────────────────────────

    public CompletableFuture<Integer> saveReport(Report r) {
        // The result is the new report id, or -1 when the driver returns no generated key.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO reports (target_uuid, target_name, reporter_uuid, reporter_name, reason, status, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, r.getTargetUuid().toString());
                ps.setString(2, r.getTargetName());
                ps.setString(3, r.getReporterUuid().toString());
                ps.setString(4, r.getReporterName());
                ps.setString(5, r.getReason());
                ps.setString(6, r.getStatus().name());
                ps.setLong(7, r.getTimestamp());
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) return keys.getInt(1);
                return -1;
            }
        });
    }

    /**
     * Sets the status and the handling staff member in one statement. A null staffUuid is passed
     * through without calling toString.
     */
    public CompletableFuture<Void> updateReportStatus(int id, Report.ReportStatus status, UUID staffUuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "UPDATE reports SET status = ?, staff_uuid = ? WHERE id = ?")) {
                ps.setString(1, status.name());
                ps.setString(2, staffUuid != null ? staffUuid.toString() : null);
                ps.setInt(3, id);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Status is matched by its enum name, the form saveReport and updateReportStatus store.
     */
    public CompletableFuture<List<Report>> getReportsByStatus(Report.ReportStatus status) {
        return async(() -> {
            List<Report> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM reports WHERE status = ? ORDER BY timestamp DESC")) {
                ps.setString(1, status.name());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToReport(rs));
            }
            return list;
        });
    }

    public CompletableFuture<List<Report>> getReportsByTarget(UUID uuid) {
        return async(() -> {
            List<Report> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM reports WHERE target_uuid = ? ORDER BY timestamp DESC")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToReport(rs));
            }
            return list;
        });
    }

    /**
     * Completes with null, not an exception, when no report has that id.
     */
    public CompletableFuture<Report> getReportById(int id) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM reports WHERE id = ?")) {
                ps.setInt(1, id);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rowToReport(rs);
                return null;
            }
        });
    }

    private Report rowToReport(ResultSet rs) throws SQLException {
        Report r = new Report();
        r.setId(rs.getInt("id"));
        r.setTargetUuid(UUID.fromString(rs.getString("target_uuid")));
        r.setTargetName(rs.getString("target_name"));
        r.setReporterUuid(UUID.fromString(rs.getString("reporter_uuid")));
        r.setReporterName(rs.getString("reporter_name"));
        r.setReason(rs.getString("reason"));
        r.setStatus(Report.ReportStatus.valueOf(rs.getString("status")));
        // staff_uuid is NULL for reports nobody has handled yet, so the field is set only when a
        // value is present.
        String su = rs.getString("staff_uuid");
        if (su != null) r.setStaffUuid(UUID.fromString(su));
        r.setTimestamp(rs.getLong("timestamp"));
        return r;
    }

    // ─── Notes ──────────────────────────────────────────────────────────────

    public CompletableFuture<Void> saveNote(Note note) {
        // No generated key is requested, so the note's id only becomes known when getNotes reads
        // it back.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO notes (target_uuid, staff_uuid, note_type, content, timestamp) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, note.getTargetUuid().toString());
                ps.setString(2, note.getStaffUuid().toString());
                ps.setString(3, note.getNoteType().name());
                ps.setString(4, note.getContent());
                ps.setLong(5, note.getTimestamp());
                ps.executeUpdate();
            }
        });
    }

    /**
     * Removes the note permanently; an id that does not exist deletes nothing.
     */
    public CompletableFuture<Void> deleteNote(int id) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM notes WHERE id = ?")) {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        });
    }

    public CompletableFuture<List<Note>> getNotes(UUID uuid) {
        return async(() -> {
            List<Note> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM notes WHERE target_uuid = ? ORDER BY timestamp DESC")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToNote(rs));
            }
            return list;
        });
    }

    private Note rowToNote(ResultSet rs) throws SQLException {
        Note n = new Note();
        n.setId(rs.getInt("id"));
        n.setTargetUuid(UUID.fromString(rs.getString("target_uuid")));
        n.setStaffUuid(UUID.fromString(rs.getString("staff_uuid")));
        n.setNoteType(Note.NoteType.valueOf(rs.getString("note_type")));
        n.setContent(rs.getString("content"));
        n.setTimestamp(rs.getLong("timestamp"));
        return n;
    }

    // ─── Staff Actions ──────────────────────────────────────────────────────

    public CompletableFuture<Void> saveAction(StaffAction action) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO staff_actions (staff_uuid, staff_name, action_type, target_uuid, target_name, details, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                // The staff UUID and the action type are required, while the target is optional
                // and is stored as NULL when absent.
                ps.setString(1, action.getStaffUuid().toString());
                ps.setString(2, action.getStaffName());
                ps.setString(3, action.getActionType().name());
                ps.setString(4, action.getTargetUuid() != null ? action.getTargetUuid().toString() : null);
                ps.setString(5, action.getTargetName());
                ps.setString(6, action.getDetails());
                ps.setLong(7, action.getTimestamp());
                ps.executeUpdate();
            }
        });
    }

    public CompletableFuture<List<StaffAction>> getActionsByStaff(UUID staffUuid) {
        return async(() -> {
            List<StaffAction> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM staff_actions WHERE staff_uuid = ? ORDER BY timestamp DESC")) {
                ps.setString(1, staffUuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToAction(rs));
            }
            return list;
        });
    }

    public CompletableFuture<List<StaffAction>> getActionsByTarget(UUID targetUuid) {
        return async(() -> {
            List<StaffAction> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM staff_actions WHERE target_uuid = ? ORDER BY timestamp DESC")) {
                ps.setString(1, targetUuid.toString());
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToAction(rs));
            }
            return list;
        });
    }

    /**
     * An unfiltered feed capped at the 200 newest rows. It has no parameters, so a plain Statement
     * is used.
     */
    public CompletableFuture<List<StaffAction>> getAllActions() {
        return async(() -> {
            List<StaffAction> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 Statement stmt = conn.createStatement();
                 ResultSet rs = stmt.executeQuery("SELECT * FROM staff_actions ORDER BY timestamp DESC LIMIT 200")) {
                while (rs.next()) list.add(rowToAction(rs));
            }
            return list;
        });
    }

    private StaffAction rowToAction(ResultSet rs) throws SQLException {
        StaffAction a = new StaffAction();
        a.setId(rs.getInt("id"));
        a.setStaffUuid(UUID.fromString(rs.getString("staff_uuid")));
        a.setStaffName(rs.getString("staff_name"));
        a.setActionType(StaffAction.ActionType.valueOf(rs.getString("action_type")));
        // target_uuid is nullable, matching saveAction.
        String tu = rs.getString("target_uuid");
        if (tu != null) a.setTargetUuid(UUID.fromString(tu));
        a.setTargetName(rs.getString("target_name"));
        a.setDetails(rs.getString("details"));
        a.setTimestamp(rs.getLong("timestamp"));
        return a;
    }

    // ─── Warn Counts ─────────────────────────────────────────────────────────

    public CompletableFuture<Integer> getWarnCount(UUID uuid) {
        // Players with no row, including those just reset, count as 0.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT count FROM warn_counts WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getInt("count");
                return 0;
            }
        });
    }

    /**
     * Updates first and inserts a row with count 1 only when the UPDATE touched no row. On the
     * first warn the update changes 0 rows and the insert stores 1; on the second warn the update
     * raises it to 2.
     */
    public CompletableFuture<Void> incrementWarnCount(UUID uuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "UPDATE warn_counts SET count = count + 1 WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                if (ps.executeUpdate() == 0) {
                    try (PreparedStatement insert = conn.prepareStatement(
                        "INSERT INTO warn_counts (uuid, count) VALUES (?, 1)")) {
                        insert.setString(1, uuid.toString());
                        insert.executeUpdate();
                    }
                }
            }
        });
    }

    /**
     * Deleting the row instead of zeroing it means the next incrementWarnCount starts again from 1
     * through its insert branch.
     */
    public CompletableFuture<Void> resetWarnCount(UUID uuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "DELETE FROM warn_counts WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    // ─── Sessions ────────────────────────────────────────────────────────────

    public CompletableFuture<Void> openSession(UUID uuid, String name, String ip, long loginTime) {
        // logout_time and duration are left NULL, which marks the session as open for closeSession
        // and shutdown.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO sessions (uuid, name, ip, login_time) VALUES (?, ?, ?, ?)")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, name);
                ps.setString(3, ip);
                ps.setLong(4, loginTime);
                ps.executeUpdate();
            }
        });
    }

    /**
     * Closes the player's open sessions the way shutdown does: duration = logoutTime - login_time.
     */
    public CompletableFuture<Void> closeSession(UUID uuid, long logoutTime) {
        // Closes every open row for this player at once, so several unclosed logins each get their
        // own duration measured to the same logoutTime.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "UPDATE sessions SET logout_time = ?, duration = ? - login_time WHERE uuid = ? AND logout_time IS NULL")) {
                ps.setLong(1, logoutTime);
                ps.setLong(2, logoutTime);
                ps.setString(3, uuid.toString());
                ps.executeUpdate();
            }
        });
    }

    // ─── Stats ───────────────────────────────────────────────────────────────

    public CompletableFuture<Integer> getPunishmentCountByType(UUID uuid, String type) {
        // type is compared as given against the stored enum name. Only active punishments are
        // counted, so expired or pardoned ones drop out.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT COUNT(*) FROM punishments WHERE uuid = ? AND type = ? AND active = 1")) {
                ps.setString(1, uuid.toString());
                ps.setString(2, type);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getInt(1);
                return 0;
            }
        });
    }

    /**
     * Kicks are counted from staff_actions, by the literal KICK that saveAction stores through the
     * enum name, and not from the punishments table.
     */
    public CompletableFuture<Integer> getKickCount(UUID uuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT COUNT(*) FROM staff_actions WHERE target_uuid = ? AND action_type = 'KICK'")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getInt(1);
                return 0;
            }
        });
    }

    /**
     * A player with no profile row gets 0 rather than an error.
     */
    public CompletableFuture<Integer> getRiskScore(UUID uuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT risk_score FROM risk_profiles WHERE uuid = ?")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getInt("risk_score");
                return 0;
            }
        });
    }

    /**
     * Only closed sessions, those with duration set, are summed, and COALESCE gives 0 when there
     * are none. For example, closed sessions of 60,000 and 120,000 ms plus one open session give
     * 180,000.
     */
    public CompletableFuture<Long> getTotalPlaytime(UUID uuid) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT COALESCE(SUM(duration), 0) as total FROM sessions WHERE uuid = ? AND duration IS NOT NULL")) {
                ps.setString(1, uuid.toString());
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getLong("total");
                return 0L;
            }
        });
    }

    /**
     * Starts four independent queries and returns at once. Each callback runs when its own query
     * finishes, in no fixed order, and a query that completes exceptionally never calls its
     * callback.
     */
    public void getFullHistory(UUID uuid,
                               Consumer<List<Punishment>> punCb,
                               Consumer<List<Report>> repCb,
                               Consumer<List<Note>> noteCb,
                               Consumer<List<StaffAction>> actCb) {
        getAllPunishments(uuid).thenAccept(punCb);
        getReportsByTarget(uuid).thenAccept(repCb);
        getNotes(uuid).thenAccept(noteCb);
        getActionsByTarget(uuid).thenAccept(actCb);
    }

    // ─── Transactions (Economy) ──────────────────────────────────────────────

    public CompletableFuture<Integer> saveTransaction(Transaction t) {
        // The optional target and details are bound as explicit VARCHAR NULLs when absent. The
        // result is the generated id, or -1 when no key is returned.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO transactions (player_uuid, player_name, amount, balance_after, type, source, target_uuid, target_name, details, timestamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, t.getPlayerUuid().toString());
                ps.setString(2, t.getPlayerName());
                ps.setDouble(3, t.getAmount());
                ps.setDouble(4, t.getBalanceAfter());
                ps.setString(5, t.getType().name());
                ps.setString(6, t.getSource());
                if (t.getTargetUuid() != null) {
                    ps.setString(7, t.getTargetUuid().toString());
                } else {
                    ps.setNull(7, Types.VARCHAR);
                }
                if (t.getTargetName() != null) {
                    ps.setString(8, t.getTargetName());
                } else {
                    ps.setNull(8, Types.VARCHAR);
                }
                if (t.getDetails() != null) {
                    ps.setString(9, t.getDetails());
                } else {
                    ps.setNull(9, Types.VARCHAR);
                }
                ps.setLong(10, t.getTimestamp());
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) return keys.getInt(1);
                return -1;
            }
        });
    }

    /**
     * Returns rows newest first, at most limit of them, with the limit bound as a parameter.
     */
    public CompletableFuture<List<Transaction>> getTransactionsByPlayer(UUID playerUuid, int limit) {
        return async(() -> {
            List<Transaction> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM transactions WHERE player_uuid = ? ORDER BY timestamp DESC LIMIT ?")) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToTransaction(rs));
            }
            return list;
        });
    }

    /**
     * from and to are inclusive bounds on timestamp, in whatever units the transactions were saved
     * with.
     */
    public CompletableFuture<List<Transaction>> getTransactionsByPlayerAndDate(UUID playerUuid, long from, long to,
                                                                               int limit) {
        return async(() -> {
            List<Transaction> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM transactions WHERE player_uuid = ? AND timestamp >= ? AND timestamp <= ? ORDER BY timestamp DESC LIMIT ?")) {
                ps.setString(1, playerUuid.toString());
                ps.setLong(2, from);
                ps.setLong(3, to);
                ps.setInt(4, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToTransaction(rs));
            }
            return list;
        });
    }

    /**
     * Uses the same inclusive range as getTransactionsByPlayerAndDate but no limit, so the count
     * can exceed the size of one returned page.
     */
    public CompletableFuture<Integer> getTransactionCount(UUID playerUuid, long from, long to) {
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT COUNT(*) FROM transactions WHERE player_uuid = ? AND timestamp >= ? AND timestamp <= ?")) {
                ps.setString(1, playerUuid.toString());
                ps.setLong(2, from);
                ps.setLong(3, to);
                ResultSet rs = ps.executeQuery();
                if (rs.next()) return rs.getInt(1);
                return 0;
            }
        });
    }

    private Transaction rowToTransaction(ResultSet rs) throws SQLException {
        Transaction t = new Transaction();
        t.setId(rs.getInt("id"));
        t.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        t.setPlayerName(rs.getString("player_name"));
        t.setAmount(rs.getDouble("amount"));
        t.setBalanceAfter(rs.getDouble("balance_after"));
        t.setType(Transaction.Type.valueOf(rs.getString("type")));
        t.setSource(rs.getString("source"));
        // target_uuid is NULL for transactions saved without a target.
        String targetUuid = rs.getString("target_uuid");
        if (targetUuid != null) t.setTargetUuid(UUID.fromString(targetUuid));
        t.setTargetName(rs.getString("target_name"));
        t.setDetails(rs.getString("details"));
        t.setTimestamp(rs.getLong("timestamp"));
        return t;
    }

    // ─── Command Logs ────────────────────────────────────────────────────────

    public CompletableFuture<Integer> logCommand(CommandLog log) {
        // args may be null. result is stored by its enum name and parsed back with valueOf in
        // rowToCommandLog, so it must stay a valid constant.
        return async(() -> {
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "INSERT INTO command_logs (player_uuid, player_name, command, args, result, timestamp) VALUES (?, ?, ?, ?, ?, ?)",
                     Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, log.getPlayerUuid().toString());
                ps.setString(2, log.getPlayerName());
                ps.setString(3, log.getCommand());
                if (log.getArgs() != null) {
                    ps.setString(4, log.getArgs());
                } else {
                    ps.setNull(4, Types.VARCHAR);
                }
                ps.setString(5, log.getResult().name());
                ps.setLong(6, log.getTimestamp());
                ps.executeUpdate();
                ResultSet keys = ps.getGeneratedKeys();
                if (keys.next()) return keys.getInt(1);
                return -1;
            }
        });
    }

    /**
     * Returns rows newest first, at most limit of them.
     */
    public CompletableFuture<List<CommandLog>> getCommandsByPlayer(UUID playerUuid, int limit) {
        return async(() -> {
            List<CommandLog> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM command_logs WHERE player_uuid = ? ORDER BY timestamp DESC LIMIT ?")) {
                ps.setString(1, playerUuid.toString());
                ps.setInt(2, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToCommandLog(rs));
            }
            return list;
        });
    }

    /**
     * An unknown result string makes valueOf throw, failing the whole query.
     */
    private CommandLog rowToCommandLog(ResultSet rs) throws SQLException {
        CommandLog log = new CommandLog();
        log.setId(rs.getInt("id"));
        log.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        log.setPlayerName(rs.getString("player_name"));
        log.setCommand(rs.getString("command"));
        log.setArgs(rs.getString("args"));
        log.setResult(CommandLog.Result.valueOf(rs.getString("result")));
        log.setTimestamp(rs.getLong("timestamp"));
        return log;
    }

    // ─── Mining Stats ────────────────────────────────────────────────────────

    public CompletableFuture<Void> incrementMiningStat(UUID playerUuid, String material,
                                                        String toolType, Integer toolDamage,
                                                        String enchantments, String worldType,
                                                        String date) {
        // The date is resolved on the calling thread before the task is queued. A null or empty
        // argument falls back to LocalDate.now() in the default time zone, rendered in ISO
        // yyyy-MM-dd form.
        final String actualDate = (date != null && !date.isEmpty()) ? date : LocalDate.now().toString();
        return async(() -> {
            try (Connection conn = getConnection()) {
                long now = System.currentTimeMillis();

                // Merge-like behavior: update or insert
                try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE mining_stats SET count = count + 1, tool_type = COALESCE(?, tool_type), "
                    + "tool_damage = COALESCE(?, tool_damage), enchantments = COALESCE(?, enchantments), "
                    + "world_type = COALESCE(?, world_type), last_updated = ? "
                    + "WHERE player_uuid = ? AND material = ? AND date = ?")) {
                    // COALESCE keeps the stored tool, damage, enchantment and world values when
                    // the new argument is null, so an event without tool details does not erase
                    // earlier ones. count always rises by one and last_updated becomes now.
                    ps.setString(1, toolType);
                    if (toolDamage != null) {
                        ps.setInt(2, toolDamage);
                    } else {
                        ps.setNull(2, Types.INTEGER);
                    }
                    ps.setString(3, enchantments);
                    ps.setString(4, worldType);
                    ps.setLong(5, now);
                    ps.setString(6, playerUuid.toString());
                    ps.setString(7, material);
                    ps.setString(8, actualDate);

                    // A matched row ends the task here. For example, the second block of a
                    // material on the same day raises count from 1 to 2 and never reaches the
                    // insert.
                    if (ps.executeUpdate() > 0) return;
                }

                // Insert new record
                try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO mining_stats (player_uuid, material, count, tool_type, tool_damage, "
                    + "enchantments, world_type, date, last_updated) VALUES (?, ?, 1, ?, ?, ?, ?, ?, ?)"
                    // A row inserted meanwhile by a concurrent first block of the day takes the count.
                    + (isSQLite() ? " ON CONFLICT(player_uuid, material, date) DO UPDATE SET count = count + 1"
                            : " ON DUPLICATE KEY UPDATE count = count + 1"))) {
                    // count starts at 1 in the VALUES list, and the conflict branch only adds to
                    // count, leaving the other columns as they were.
                    ps.setString(1, playerUuid.toString());
                    ps.setString(2, material);
                    ps.setString(3, toolType);
                    if (toolDamage != null) {
                        ps.setInt(4, toolDamage);
                    } else {
                        ps.setNull(4, Types.INTEGER);
                    }
                    ps.setString(5, enchantments);
                    ps.setString(6, worldType);
                    ps.setString(7, actualDate);
                    ps.setLong(8, now);
                    ps.executeUpdate();
                }
            }
        });
    }

    /**
     * The lower bound is an ISO date string, which compares in calendar order. daysBack 0 gives
     * only today, and daysBack 7 sets the bound seven days back, eight dates in all.
     */
    public CompletableFuture<List<MiningStat>> getMiningStatsByPlayer(UUID playerUuid, int daysBack) {
        return async(() -> {
            List<MiningStat> list = new ArrayList<>();
            String startDate = LocalDate.now().minusDays(daysBack).toString();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM mining_stats WHERE player_uuid = ? AND date >= ? ORDER BY date DESC, count DESC")) {
                ps.setString(1, playerUuid.toString());
                ps.setString(2, startDate);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToMiningStat(rs));
            }
            return list;
        });
    }

    /**
     * Each row is one player's count for that material and date, so ordering by count ranks
     * players. A null or empty date means today.
     */
    public CompletableFuture<List<MiningStat>> getTopMiners(String material, int limit, String date) {
        final String queryDate = (date != null && !date.isEmpty()) ? date : LocalDate.now().toString();
        return async(() -> {
            List<MiningStat> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM mining_stats WHERE material = ? AND date = ? "
                     + "ORDER BY count DESC LIMIT ?")) {
                ps.setString(1, material);
                ps.setString(2, queryDate);
                ps.setInt(3, limit);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToMiningStat(rs));
            }
            return list;
        });
    }

    private MiningStat rowToMiningStat(ResultSet rs) throws SQLException {
        MiningStat s = new MiningStat();
        s.setId(rs.getInt("id"));
        s.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        s.setMaterial(rs.getString("material"));
        s.setCount(rs.getInt("count"));
        String tool = rs.getString("tool_type");
        // For the string columns getString already yields null on NULL, so these checks only
        // decide whether the setter is called at all.
        if (!rs.wasNull()) s.setToolType(tool);
        // getInt returns 0 for a NULL column and autoboxing never yields null here, so wasNull is
        // what separates an absent tool damage from a real 0.
        Integer damage = rs.getInt("tool_damage");
        if (!rs.wasNull()) s.setToolDamage(damage);
        String ench = rs.getString("enchantments");
        if (!rs.wasNull()) s.setEnchantments(ench);
        String world = rs.getString("world_type");
        if (!rs.wasNull()) s.setWorldType(world);
        s.setDate(rs.getString("date"));
        s.setLastUpdated(rs.getLong("last_updated"));
        return s;
    }

    // ─── Activity Metrics ────────────────────────────────────────────────────

    public CompletableFuture<Void> recordActivity(ActivityMetric metric) {
        // Merges repeated events into one row per player, session, activity type and details.
        return async(() -> {
            try (Connection conn = getConnection()) {
                // Try update first
                try (PreparedStatement ps = conn.prepareStatement(
                    "UPDATE activity_metrics SET count = count + ?, timestamp = ? "
                    + "WHERE player_uuid = ? AND session_id = ? AND activity_type = ? AND COALESCE(details, '') = COALESCE(?, '')")) {
                    // Details are compared through COALESCE against an empty string, so a null
                    // detail and an empty one land in the same row. The stored count grows by the
                    // metric's count and timestamp is overwritten. For example, counts of 3 and
                    // then 2 for the same key leave one row with 5.
                    ps.setInt(1, metric.getCount());
                    ps.setLong(2, metric.getTimestamp());
                    ps.setString(3, metric.getPlayerUuid().toString());
                    ps.setString(4, metric.getSessionId());
                    ps.setString(5, metric.getActivityType().name());
                    if (metric.getDetails() != null) {
                        ps.setString(6, metric.getDetails());
                    } else {
                        ps.setNull(6, Types.VARCHAR);
                    }

                    // Only when no row matched is a new row inserted, carrying the metric's own
                    // count.
                    if (ps.executeUpdate() > 0) return;
                }

                // Insert new metric
                try (PreparedStatement ps = conn.prepareStatement(
                    "INSERT INTO activity_metrics (player_uuid, session_id, activity_type, details, count, timestamp) "
                    + "VALUES (?, ?, ?, ?, ?, ?)")) {
                    ps.setString(1, metric.getPlayerUuid().toString());
                    ps.setString(2, metric.getSessionId());
                    ps.setString(3, metric.getActivityType().name());
                    if (metric.getDetails() != null) {
                        ps.setString(4, metric.getDetails());
                    } else {
                        ps.setNull(4, Types.VARCHAR);
                    }
                    ps.setInt(5, metric.getCount());
                    ps.setLong(6, metric.getTimestamp());
                    ps.executeUpdate();
                }
            }
        });
    }

    /**
     * Returns rows newest first, ordered by each row's latest timestamp.
     */
    public CompletableFuture<List<ActivityMetric>> getActivityBySession(String sessionId) {
        return async(() -> {
            List<ActivityMetric> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM activity_metrics WHERE session_id = ? ORDER BY timestamp DESC")) {
                ps.setString(1, sessionId);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToActivityMetric(rs));
            }
            return list;
        });
    }

    /**
     * Because recordActivity overwrites timestamp on every merge, this range filters on each row's
     * most recent update, not its first event. Results are capped at 500 rows.
     */
    public CompletableFuture<List<ActivityMetric>> getActivityByPlayerAndTime(UUID playerUuid, long from, long to) {
        return async(() -> {
            List<ActivityMetric> list = new ArrayList<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT * FROM activity_metrics WHERE player_uuid = ? AND timestamp >= ? AND timestamp <= ? "
                     + "ORDER BY timestamp DESC LIMIT 500")) {
                ps.setString(1, playerUuid.toString());
                ps.setLong(2, from);
                ps.setLong(3, to);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) list.add(rowToActivityMetric(rs));
            }
            return list;
        });
    }

    /**
     * activity_type must name an enum constant, or valueOf throws and fails the query.
     */
    private ActivityMetric rowToActivityMetric(ResultSet rs) throws SQLException {
        ActivityMetric m = new ActivityMetric();
        m.setId(rs.getInt("id"));
        m.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        m.setSessionId(rs.getString("session_id"));
        m.setActivityType(ActivityMetric.ActivityType.valueOf(rs.getString("activity_type")));
        m.setDetails(rs.getString("details"));
        m.setCount(rs.getInt("count"));
        m.setTimestamp(rs.getLong("timestamp"));
        return m;
    }

    /**
     * Sums counts per activity type over rows whose latest update falls in the inclusive range.
     * Types with no rows are absent from the map rather than mapped to 0.
     */
    public CompletableFuture<Map<String, Integer>> getActivitySummary(UUID playerUuid, long from, long to) {
        return async(() -> {
            Map<String, Integer> summary = new HashMap<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT activity_type, SUM(count) as total FROM activity_metrics "
                     + "WHERE player_uuid = ? AND timestamp >= ? AND timestamp <= ? "
                     + "GROUP BY activity_type")) {
                ps.setString(1, playerUuid.toString());
                ps.setLong(2, from);
                ps.setLong(3, to);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    summary.put(rs.getString("activity_type"), rs.getInt("total"));
                }
            }
            return summary;
        });
    }

    /**
     * Filters on last_updated, not on date, so a row from the previous day counts in full if it
     * was updated within the window, and rows for one material on different dates are added
     * together.
     */
    public CompletableFuture<Map<String, Integer>> getMiningSummaryLast24h(UUID playerUuid) {
        return async(() -> {
            // 24 * 60 * 60 * 1000 = 86,400,000 ms; the 24L literal keeps the product in long
            // arithmetic.
            long twentyFourHoursAgo = System.currentTimeMillis() - (24L * 60 * 60 * 1000);
            Map<String, Integer> summary = new HashMap<>();
            try (Connection conn = getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                     "SELECT material, SUM(count) as total FROM mining_stats "
                     + "WHERE player_uuid = ? AND last_updated >= ? "
                     + "GROUP BY material")) {
                ps.setString(1, playerUuid.toString());
                ps.setLong(2, twentyFourHoursAgo);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    summary.put(rs.getString("material"), rs.getInt("total"));
                }
            }
            return summary;
        });
    }
}
