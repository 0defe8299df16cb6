/*
 * Tests ban and IP ban, kick, mute and warn: usage errors, console refusals, broadcasts, kick
 * texts and staff-log entries. The tests share one server but each uses its own player names, so
 * bans, mutes and warnings from one test do not reach another. Every test joins and ops Steve
 * itself, since the tests may run in any order.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Ban and ipban, kick, mute, warn (each test has its own players). */
class PunishmentsTest extends ConsoleTest {

    @Test
    void kickByStaffOnlyAndLogged() {
        run("join Steve", "op Steve", "join Kim");
        // Kick from the console is refused.
        assertSaw(run("/kick Kim x"), "[console] Players only.");
        // A kick without a reason gets the usage line.
        assertSaw(run("Steve /kick Kim"), "[Steve] Usage: /kick <player> <reason>");
        assertSaw(run("Steve /kick Nobody x"), "[Steve] Player not found.");
        assertSaw(run("Steve /kick Kim spamming a lot"), "[kick Kim] You were kicked by Steve: spamming a lot",
                "[Steve] 👢 Kim was kicked by Steve: spamming a lot");
        // A kicked player is offline, so the lookup returns null.
        assertNull(Bukkit.getPlayer("Kim"));
        assertSaw(run("Steve /stafflogs"), "Steve KICK Kim - spamming a lot");
    }

    @Test
    void banKicksBroadcastsAndKeepsOut() {
        // Cid joins with an explicit address that the IP ban takes and a later account reuses.
        run("join Steve", "op Steve", "join Ann", "join Ben", "join Cid 10.1.1.9", "join Dan");
        assertSaw(run("Steve /ban Ann"), "[Steve] Usage: /ban <player> [duration] <reason>");
        // A duration with no reason after it is also a usage error.
        assertSaw(run("Steve /ban Ann 1d"), "[Steve] Usage: /ban <player> [duration] <reason>");
        assertSaw(run("Steve /ban Nobody 1d x"), "[Steve] Player not found.");
        String out = run("Steve /ban Ann 2d grief");
        assertSaw(out, "[kick Ann] Reason: grief", "[kick Ann] Expires: 2d",
                "[Ben] 🔨 Ann was banned by Steve for grief");
        // On rejoin the remaining time is shown: a 2d ban seen moments later reads 1d 23h 59m.
        assertSaw(run("join Ann"), "[kick Ann] Reason: grief", "[kick Ann] Expires: 1d 23h 59m");
        // No duration: the second word is the reason's first, and the ban is permanent.
        assertSaw(run("/ban Ben grief again"), "[kick Ben] Reason: grief again", "[kick Ben] Expires: Permanent",
                "was banned by CONSOLE for grief again");
        assertSaw(run("join Ben"), "[kick Ben] Expires: Permanent");
        // IP ban is refused from the console.
        assertSaw(run("/ipban Cid 1d x"), "[console] IP ban from console is not supported.");
        assertSaw(run("Steve /ipban Cid 1d xray"), "[kick Cid] You have been IP banned.", "Reason: xray",
                "[Dan] 🔨 Cid was banned by Steve for xray");
        // Another account from the banned address is kept out too.
        assertSaw(run("join Cid 10.1.1.9", "join Cy 10.1.1.9"), "[kick Cid] Your IP address is banned.",
                "[kick Cy] Your IP address is banned.");
        assertSaw(run("Steve /stafflogs"), "Steve BAN Ann - grief", "CONSOLE BAN Ben - grief again",
                "Steve IPBAN Cid - xray (IP: 10.1.1.9)");
    }

    @Test
    void muteStopsChatUntilItExpires() {
        run("join Steve", "op Steve", "join Eve");
        assertSaw(run("Steve /mute Eve 1h"), "[Steve] Usage: /mute <player> <duration> <reason>");
        // A zero duration and an unknown unit are both rejected.
        assertSaw(run("Steve /mute Eve 0s x"), "[Steve] Invalid duration.");
        assertSaw(run("Steve /mute Eve 1x typo"), "[Steve] Invalid duration.");
        assertSaw(run("Eve say hi"), "[Steve] <Eve> hi");
        // Combined units are accepted, and the reply shows them with a space, as 1h 30m.
        assertSaw(run("Steve /mute Eve 1h30m spam"), "[Eve] You are muted. Expires: 1h 30m",
                "[Steve] Eve was muted by Steve for 1h 30m");
        String out = run("Eve say still");
        assertSaw(out, "[Eve] You are muted.");
        assertNotSaw(out, "<Eve> still");
        run("join Fay");
        assertSaw(run("/mute Fay 1s caps"), "[Fay] You are muted. Expires: 1s", "Fay was muted by CONSOLE for 1s");
        assertSaw(run("Fay say loud"), "[Fay] You are muted.");
        // After 1100 ms the 1 s mute has expired and chat is relayed again.
        assertSaw(run("wait 1100ms", "Fay say back"), "[Steve] <Fay> back");
    }

    @Test
    void thirdWarningMutesForAnHour() {
        run("join Steve", "op Steve", "join Gus");
        assertSaw(run("/warn Gus x"), "[console] Players only.");
        assertSaw(run("Steve /warn Gus one"), "[Gus] ⚠️ You received a warning from Steve: one",
                "[Steve] ⚠ Gus was warned by Steve: one");
        // A second warning does not mute.
        assertNotSaw(run("Steve /warn Gus two"), "muted");
        assertSaw(run("Gus say ok"), "[Steve] <Gus> ok");
        // The third warning mutes automatically for 1h, with CONSOLE as the issuer.
        assertSaw(run("Steve /warn Gus three"), "[Gus] You have reached 3 warnings",
                "[Steve] Gus was muted by CONSOLE for 1h");
        assertSaw(run("Gus say hey"), "[Gus] You are muted.");
    }
}
