package net.meldanix;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import standin.Console;

/** Against the local MariaDB: database.type mysql on a fresh meldanix_test database. */
class MySqlTest extends ConsoleTest {

    private final List<String> log = new CopyOnWriteArrayList<>();

    @Override
    protected String config() {
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "root", "");
             Statement s = c.createStatement()) {
            // Dropping the database first clears anything left from an earlier run.
            s.executeUpdate("DROP DATABASE IF EXISTS meldanix_test");
            s.executeUpdate("CREATE DATABASE meldanix_test");
        } catch (Exception e) {
            // Without the database the class cannot run, so startup fails with the expected host
            // and login in the message.
            throw new IllegalStateException("MariaDB on 127.0.0.1:3306 (root, empty password)", e);
        }
        Logger.getLogger("").addHandler(new Handler() {
            @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // Only type, host and database are set; all other MySQL settings are left unset.
        return "database:\n  type: mysql\n  mysql:\n    host: 127.0.0.1\n    database: meldanix_test\n";
    }

    @Test
    void dataIsKeptAcrossASecondStart() {
        run("join Steve", "op Steve", "join Alex", "balance Alex 250");
        String out = run("Steve /notes add Alex info trades a lot", "Alex /report Steve spam bot",
                "Steve /economyaudit Alex", "Steve /ban Alex 1h griefing", "join Alex",
                "break Steve STONE", "break Steve STONE");
        assertSaw(out, "[Steve] Note added to Alex.", "[Alex] Report #1 against Steve submitted.",
                "[Steve] Player Alex balance: $250.00", "[kick Alex] Reason: griefing", "[kick Alex] Expires: 59m");

        // Reusing the folder keeps the same config.yml. Because the field is reassigned, the base
        // class's @AfterAll stops the new console.
        console.stop();
        console = Console.start(folder, present());
        // Alex's rejoin must still be kicked, which proves the ban was read from the database.
        out = run("join Steve", "op Steve", "join Alex", "Steve /notes list Alex", "Steve /stafflogs Steve",
                "Steve /miningstats Steve", "Steve /transactions Alex", "Steve /cmdhistory Steve", "Steve /report");
        assertSaw(out, "[kick Alex] Reason: griefing", "#1 [INFO] trades a lot - Steve",
                "Steve BAN Alex - griefing", "Steve NOTE_ADD Alex - trades a lot",
                "STONE \"STONE\" | Total: 2 blocks", "BALANCE_AUDIT", "/ban Alex 1h griefing [SUCCESS]",
                "Reporter: Alex | Reason: spam bot | Status: OPEN");
        assertNotSaw(String.join("\n", log), "Failed to create tables");
    }
}
