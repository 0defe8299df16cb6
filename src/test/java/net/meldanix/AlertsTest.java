package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Security alerts to Steve (and none once /alerts is off), and the auto snapshot.
 * The timers run in real time (AFK checks every 10 s from 10 s on, economy checks from 10 s on,
 * snapshots at most once a minute), so the tests run in order against the time since the start;
 * the snapshot test waits until a minute has passed: about 62 s for the class.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlertsTest extends ConsoleTest {

    /**
     * Set once before the first test; waitUntil measures every wait from it.
     */
    private long started;

    @Override
    protected String config() {
        // Lowers thresholds in the bundled config. Each replace needs the default text exactly; if
        // it differs, replace changes nothing and the test runs on the defaults.
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("auto_snapshot_interval_minutes: 30", "auto_snapshot_interval_minutes: 1")
                    .replace("max_entries: 12", "max_entries: 1")
                    .replace("ore_threshold: 15", "ore_threshold: 3")
                    .replace("idle_threshold_seconds: 300", "idle_threshold_seconds: 1")
                    .replace("check_interval_seconds: 45", "check_interval_seconds: 1")
                    .replace("absolute_threshold: 250000.0", "absolute_threshold: 1000.0");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @BeforeAll
    void join() {
        started = System.currentTimeMillis();
        // Alex carries a diamond sword so the snapshot in the last test holds one item.
        run("join Steve", "op Steve", "join Alex", "give Alex DIAMOND_SWORD");
    }

    private String waitUntil(long sinceStartMs) {
        // A point already passed waits 0 ms rather than a negative time.
        return run("wait " + Math.max(0, started + sinceStartMs - System.currentTimeMillis()) + "ms");
    }

    @Test
    @Order(1)
    void idlePlayerAlertsStaff() {
        // Alex never moved: the check at 10 s starts his clock, the one at 20 s flags him.
        assertSaw(waitUntil(21_000), "[Steve] ⚠ Alex has been AFK for 0m");
        // His last move is forgotten when he quits: the check at 30 s only starts his clock again.
        run("move Alex", "quit Alex", "join Alex");
        assertNotSaw(waitUntil(31_000), "AFK");
    }

    @Test
    @Order(2)
    void balanceJumpAlertsStaff() {
        // Balance 0 was recorded from 10 s on. 900 is under the threshold, 6000 is not 4x 5000.
        assertNotSaw(run("balance Alex 900", "wait 1500ms"), "balance spike");
        // Each step waits 1.5 s so the 1-second economy check runs between balances.
        assertSaw(run("balance Alex 5000", "wait 1500ms"), "[Steve] 💰 Alex balance spike: $5,000 (was $900)");
        assertNotSaw(run("balance Alex 6000", "wait 1500ms"), "balance spike");
    }

    @Test
    @Order(3)
    void oreRunAlertsStaff() {
        // Stone is not counted: only two ores so far, one under the threshold of 3.
        assertNotSaw(run("break Alex DIAMOND_ORE", "break Alex STONE", "break Alex EMERALD_ORE"), "mined");
        String out = run("break Alex DIAMOND_ORE");
        assertSaw(out, "[Steve] ⚠ Alex mined 3 ore in 60s (diamond ore)", "[Teleport]");
        // The alert goes to staff only, not to the miner.
        assertNotSaw(out, "[Alex]");
    }

    @Test
    @Order(4)
    void fastClicksAlertStaff() {
        // 50 clicks in the 5 s window are 10 CPS, not past 18; 100 more pass it.
        assertNotSaw(run("left Alex 50"), "auto-clicker");
        // 150 clicks in 5 s are 30 CPS.
        assertSaw(run("left Alex 100"), "[Steve] ⚠ Alex flagged for auto-clicker");
    }

    @Test
    @Order(5)
    void noAlertsOnceTurnedOff() {
        assertSaw(run("Steve /alerts"), "[Steve] Personal alerts disabled.");
        // 11.5 s is longer than the 10 s between AFK checks, so at least one check runs while
        // alerts are off.
        String out = run("move Alex", "balance Alex 50000", "break Alex DIAMOND_ORE", "break Alex DIAMOND_ORE",
                "break Alex DIAMOND_ORE", "left Alex 100", "wait 11500ms");
        assertNotSaw(out, "AFK", "balance spike", "mined", "auto-clicker");
        assertSaw(run("Steve /alerts"), "[Steve] Personal alerts enabled.");
    }

    @Test
    @Order(6)
    void autoSnapshotGoesIntoAChest() throws IOException {
        // An unreadable file is moved aside, not overwritten by the next snapshot.
        File snapshots = new File(folder, "plugins/MeldaNix/snapshots");
        String dat = Bukkit.getPlayer("Alex").getUniqueId() + ".dat";
        snapshots.mkdirs();
        Files.writeString(new File(snapshots, dat).toPath(), "damaged");
        // A minute after the start the 1-minute snapshot has run.
        waitUntil(61_000);
        assertEquals(1, snapshots.list((d, n) -> n.startsWith(dat + ".") && n.endsWith(".unreadable")).length);
        MeldaNix plugin = (MeldaNix) Bukkit.getPluginManager().getPlugin("MeldaNix");
        // max_entries 1 keeps a single snapshot.
        assertEquals(1, plugin.getSnapshotManager().loadSnapshots(Bukkit.getPlayer("Alex").getUniqueId()).size());
        assertSaw(run("Steve /shulkerexport Alex"), "[Steve] Exported 1 items to chest.");
        Chest chest = (Chest) Bukkit.getPlayer("Steve").getLocation().getBlock().getState();
        assertEquals(Material.DIAMOND_SWORD, chest.getInventory().getItem(0).getType());
    }
}
