package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;

import standin.Console;

/**
 * Runs the plug-in on the stand-in server the way the console does: one server per test class,
 * started in a fresh folder; {@link #run} plays console lines and returns what everyone received.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class ConsoleTest {

    protected Console console;
    protected File folder;

    /** Outside plug-ins marked present; a test class may name others. */
    protected String[] present() {
        return new String[] {"PlaceholderAPI", "Vault"};
    }

    /** Lines of config.yml written before the plug-in starts (path: value), none by default. */
    protected String config() {
        return null;
    }

    @BeforeAll
    void startServer() throws Exception {
        // Each test class gets its own temporary folder, so plug-in data and config never carry
        // over from one class to the next.
        folder = Files.createTempDirectory("meldanix").toFile();
        // config() is called twice when it returns text, so an override runs any setup it does
        // both times.
        if (config() != null) {
            // The file goes under plugins/MeldaNix before the start, so the plug-in reads these
            // values on its first load.
            File dataFolder = new File(folder, "plugins/MeldaNix");
            dataFolder.mkdirs();
            Files.writeString(new File(dataFolder, "config.yml").toPath(), config());
        }
        console = Console.start(folder, present());
    }

    @AfterAll
    void stopServer() {
        console.stop();
    }

    /** Plays each line and returns everything received, one entry a line. */
    protected String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            // Lines run in the order given, and their output is appended in that order.
            List<String> got = console.run(line);
            got.forEach(s -> out.append(s).append('\n'));
        }
        return out.toString();
    }

    protected static void assertSaw(String out, String... parts) {
        for (String part : parts) {
            // Parts are plain substring matches, so a part also matches inside a longer line.
            assertTrue(out.contains(part), "expected «" + part + "» in:\n" + out);
        }
    }

    protected static void assertNotSaw(String out, String... parts) {
        for (String part : parts) {
            assertFalse(out.contains(part), "did not expect «" + part + "» in:\n" + out);
        }
    }
}
