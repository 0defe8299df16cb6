/*
 * Exercises freeze and freeze chat, staff chat, a mute pardoned through the staff menu, ban
 * expiry, vanish toward newcomers, session playtime and death snapshots, all on one server. Steve
 * is joined and opped once for every test. Each test joins its own players and quits them at the
 * end, so later tests see only Steve online. Output lines read "[receiver] message", so a test
 * checks who received a line by its bracket prefix.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Freeze, chat routing, mute pardon, expired bans, join/quit and deaths. */
class FreezeChatTest extends ConsoleTest {

    @BeforeAll
    void staff() {
        run("join Steve", "op Steve");
    }

    @Test
    void freezeStopsMovesAndCommandsAndFreezeChatReachesStaff() {
        run("join Alex", "join Bob");
        assertSaw(run("Steve /freeze Alex"), "[Alex] You have been frozen by Steve", "[Steve] You froze Alex.");
        // Kept so the check below can prove that the move attempt was undone.
        Location before = Bukkit.getPlayer("Alex").getLocation();
        run("move Alex");
        assertEquals(before, Bukkit.getPlayer("Alex").getLocation());

        assertSaw(run("Alex /freezechat"), "[Alex] Freeze chat enabled.");
        String out = run("Alex say help me");
        // Freeze chat goes to staff only, so Bob must receive nothing.
        assertSaw(out, "[Steve] FROZEN » Alex: help me");
        assertNotSaw(out, "[Bob]");
        assertSaw(run("Alex /freezechat"), "[Alex] Freeze chat disabled.");
        assertSaw(run("Alex say back out"), "[Bob] <Alex> back out");
        run("Alex /freezechat");
        // Any other command is refused and ends freeze chat: plain chat is public again.
        out = run("Alex /report Bob x");
        assertSaw(out, "[Alex] You can't use commands while frozen.");
        // No "Report #" reply means the refused command never created a report.
        assertNotSaw(out, "Report #");
        assertSaw(run("Alex say hi"), "[Bob] <Alex> hi");

        assertSaw(run("Steve /unfreeze Alex"), "[Alex] You have been unfrozen by Steve.", "[Steve] You unfroze Alex.");
        // A second unfreeze of the same player is refused rather than repeated.
        assertSaw(run("Steve /unfreeze Alex"), "[Steve] Alex is not frozen.");
        run("move Alex");
        // Once unfrozen, the same move changes the location.
        assertNotEquals(before, Bukkit.getPlayer("Alex").getLocation());
        run("quit Alex", "quit Bob");
    }

    @Test
    void freezeRefusalsAndToggle() {
        run("join Cid");
        assertSaw(run("Cid /freeze Steve"), "[Cid] I'm sorry, but you do not have permission");
        assertSaw(run("Steve /freeze Nobody"), "[Steve] Player not found.");
        // A line without a player name runs from the console, which /freeze refuses.
        assertSaw(run("/freeze Cid"), "[console] Players only.");
        assertSaw(run("Cid /freezechat"), "[Cid] You are not frozen.");
        run("Steve /freeze Cid");
        // Freezing an already frozen player toggles the freeze off.
        assertSaw(run("Steve /freeze Cid"), "[Cid] You have been unfrozen by Steve.");
        run("quit Cid");
    }

    @Test
    void muteStopsChatUntilPardonedInMenu() {
        run("join Carl");
        run("Steve /mute Carl 10m spam");
        String out = run("Carl say hello");
        assertSaw(out, "[Carl] You are muted.");
        // The muted line is not relayed to anyone else.
        assertNotSaw(out, "[Steve] <Carl>");

        // Staff Menu chest -> Punishments -> Carl's mute -> Confirm.
        run("Steve /staffmode", "slot Steve 4", "right Steve");
        out = run("click Steve 12");
        // The slot is read from the menu dump instead of being fixed, since it depends on where
        // Carl's mute falls in the punishment list.
        Matcher slot = Pattern.compile("(\\d+) IRON_INGOT \"Carl\"").matcher(out);
        assertTrue(slot.find(), out);
        // Each 250 ms wait clears the menu's click cooldown before and after opening Carl's
        // confirm screen. Slot 11 there confirms the pardon.
        run("wait 250ms", "click Steve " + slot.group(1), "wait 250ms");
        assertSaw(run("click Steve 11"), "[Steve] Carl pardoned.");
        run("close Steve", "slot Steve 0", "Steve /staffmode");
        assertSaw(run("Carl say free"), "[Steve] <Carl> free");

        // A console-issued mute names CONSOLE as the issuer.
        assertSaw(run("/mute Carl 10m spam"), "Carl was muted by CONSOLE for 10m");
        assertSaw(run("Carl say again"), "[Carl] You are muted.");
        run("quit Carl");
    }

    @Test
    void expiredBanLetsThePlayerBackIn() {
        // A 1 s ban followed by a 1100 ms wait, so the ban has expired by the rejoin.
        run("join Fay", "Steve /ban Fay 1s brief", "wait 1100ms");
        // No kick line on rejoin means the expired ban was not enforced.
        assertNotSaw(run("join Fay"), "[kick Fay]");
        assertTrue(Bukkit.getPlayer("Fay").isOnline());
        run("quit Fay");
    }

    @Test
    void staffChatReachesOnlyStaff() {
        // The permission is set before Gus joins, so he counts as staff from the start. Hal gets
        // none.
        run("perm Gus meldanix.mod", "join Gus", "join Hal");
        assertSaw(run("Steve /staffchat"), "[Steve] Staff Chat enabled.");
        String out = run("Steve say <red>secret");
        // Both staff members, sender included, receive the line, and the <red> tag reaches them as
        // literal text.
        assertSaw(out, "[Gus] [Staff] Steve: <red>secret", "[Steve] [Staff] Steve: <red>secret");
        assertNotSaw(out, "[Hal]");
        assertSaw(run("Hal /staffchat"), "[Hal] I'm sorry, but you do not have permission");
        assertSaw(run("Steve /staffchat"), "[Steve] Staff Chat disabled.");
        assertSaw(run("Steve say public"), "[Hal] <Steve> public");
        run("quit Gus", "quit Hal");
    }

    @Test
    void vanishedStaffStaysHiddenFromNewcomers() {
        // Mod holds the staff-mode permission when the vanish starts. Kim is given it before
        // joining later.
        run("perm Mod meldanix.staffmode", "join Mod", "join Ivy", "perm Kim meldanix.staffmode");
        String out = run("Steve /vanish");
        // Only players without the staff permission are sent a hide for Steve.
        assertSaw(out, "[hide Ivy] Steve");
        assertNotSaw(out, "[hide Mod]");
        assertSaw(run("join Jay"), "[hide Jay] Steve");
        assertFalse(Bukkit.getPlayer("Ivy").canSee(Bukkit.getPlayer("Steve")));
        // A newcomer who holds the staff permission is not hidden from.
        assertNotSaw(run("join Kim"), "[hide Kim]");
        run("Steve /vanish", "quit Mod", "quit Ivy", "quit Jay", "quit Kim");
    }

    @Test
    void sessionRecordedOnQuit() {
        // The 50 ms wait gives the session a nonzero length before quit records it.
        run("join Jon", "wait 50ms", "quit Jon");
        UUID uuid = Bukkit.getOfflinePlayer("Jon").getUniqueId();
        // getTotalPlaytime returns a future, and join() blocks until the stored total is read.
        assertTrue(MeldaNix.getInstance().getDatabase().getTotalPlaytime(uuid).join() > 0);
        // The placeholder counts whole minutes.
        assertTrue(run("papi Jon total_playtime").matches("(?s).*%meldanix_total_playtime% = \\d+\n"));
    }

    @Test
    void deathSnapshotOnEachDeath() {
        // Two deaths with different causes must yield two separate snapshots.
        run("join Lea", "give Lea DIAMOND 3", "die Lea fall", "die Lea lava");
        assertSaw(run("Steve /restore list Lea"), "Death Snapshots for Lea", "cause: LAVA", "cause: FALL");
        run("quit Lea");
    }
}
