/*
 * Checks /meldanix: the version line for a player, a reload from the console, and the reply to an
 * unknown subcommand.
 */
package net.meldanix;

import org.junit.jupiter.api.Test;

class MeldaNixCommandTest extends ConsoleTest {

    @Test
    void versionReloadAndUnknownSubcommand() {
        run("join Steve", "op Steve");
        assertSaw(run("Steve /meldanix"), "[Steve] Emberfall v1.0.0");
        assertSaw(run("/meldanix reload"), "[console]", "Configuration reloaded.");
        assertSaw(run("Steve /meldanix foo"), "[Steve] Unknown subcommand.");
    }
}
