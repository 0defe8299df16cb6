package net.meldanix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sync against the local redis-server. Server A is this class's console; server B runs in a second java
 * process (the stand-in's Bukkit and MeldaNix.instance are static, so two servers can't share one JVM),
 * each with its own folder, played through B's stdin and read from its stdout.
 */
class RedisSyncTest extends ConsoleTest {

    // The staff menu chest goes to slot 0, the held slot, so "right Steve" opens the main menu.
    private static final String CONFIG = "redis:\n  enabled: true\n  host: localhost\n"
            + "staffmode:\n  items:\n    staff_menu:\n      slot: 0\n";

    /**
     * Server B, a second JVM; it lives for the whole class and is stopped in stopOther.
     */
    private Process other;
    private Writer toOther;
    /**
     * StringBuffer because the reader thread appends while the test thread reads lengths and
     * substrings.
     */
    private final StringBuffer seen = new StringBuffer();
    /**
     * Numbers the marks so each call waits for its own mark, not one printed by an earlier call.
     */
    private int marks;

    @Override
    protected String config() {
        return CONFIG;
    }

    @BeforeAll
    void startOther() throws Exception {
        // B gets its own temp folder, and the same config is written before start so B boots with
        // Redis enabled.
        File data = new File(Files.createTempDirectory("meldanix-b").toFile(), "plugins/MeldaNix");
        data.mkdirs();
        Files.writeString(new File(data, "config.yml").toPath(), CONFIG);
        // Same java and classpath as the tests; the server root passed is the temp folder above
        // plugins/MeldaNix, and B's stderr shows in the test output.
        other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "-Dbstats.relocatecheck=false",
                "-cp", System.getProperty("java.class.path"), "standin.Console",
                data.getParentFile().getParent(), "--with", "PlaceholderAPI")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        toOther = new OutputStreamWriter(other.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(other.getInputStream(),
                StandardCharsets.UTF_8)).lines().forEach(l -> seen.append(l).append('\n')));
        // Daemon, so a reader blocked on B's stdout never keeps the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    @AfterAll
    void stopOther() throws Exception {
        toOther.write("stop\n");
        toOther.close();
        // B gets 10 s to stop cleanly before it is killed.
        if (!other.waitFor(10, TimeUnit.SECONDS)) other.destroy();
    }

    /** Plays lines on B; returns what B printed until it has played them all. */
    private String onOther(String... lines) throws Exception {
        // Taken before writing, so only output caused by these lines is returned.
        int from = seen.length();
        String mark = "# mark " + ++marks;
        for (String line : lines) toOther.write(line + "\n");
        toOther.write(mark + "\n");
        toOther.flush();
        // B plays lines in order, so its echo of the mark means every earlier line has been
        // played.
        return awaitOther(from, "> " + mark);
    }

    /** What B printed since from, once it holds text (30 s at most). */
    private String awaitOther(int from, String text) throws InterruptedException {
        // On timeout it returns what arrived, so the assertion fails on content instead of
        // hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!seen.substring(from).contains(text) && System.currentTimeMillis() < end) Thread.sleep(20);
        return seen.substring(from);
    }

    @Test
    void muteVanishReportsAndStaffChatCrossOver() throws Exception {
        run("join Steve", "op Steve", "join Alex");
        onOther("join Mod", "op Mod", "join Alex", "join Steve");

        run("Steve /vanish");
        // The pause gives the Redis message time to reach B before the placeholder is read.
        assertSaw(onOther("wait 300ms", "papi Steve vanished"), "%meldanix_vanished% = true");
        run("Steve /vanish");
        assertSaw(onOther("wait 300ms", "papi Steve vanished"), "%meldanix_vanished% = false");

        // The reason's colon doesn't break the synced payload.
        run("Steve /mute Alex 10m spam: caps");
        String out = onOther("wait 300ms", "Alex say hi");
        assertSaw(out, "[Alex] You are muted.");
        assertNotSaw(out, "<Alex> hi");
        // The pardon on A: staff menu chest, Punishments, the mute, Confirm.
        assertSaw(run("Steve /staffmode", "right Steve", "click Steve 12", "wait 250ms", "click Steve 0",
                "wait 250ms", "click Steve 11"), "[Steve] Alex pardoned.");
        assertSaw(onOther("wait 300ms", "Alex say hi"), "[Mod] <Alex> hi");

        // Taken before A acts, because B prints the synced lines asynchronously.
        int from = seen.length();
        run("join Bob", "Bob /report Alex xray", "Steve /staffchat", "Steve say psst");
        // The staff chat line is played last, so waiting for it covers the report too.
        out = awaitOther(from, "[console] [Staff] Steve: psst");
        assertSaw(out, "[Mod] ", "New report #1: Alex reported by Bob - xray", "[Mod] [Staff] Steve: psst");
        // Alex is no staff member, so on B he sees neither the report nor the staff chat.
        assertNotSaw(out, "[Alex]");
    }
}
