/*
 * Exercises /report, claiming and /close through console lines, with Steve and Mia opped as staff
 * and Alex, Bob and Eve as plain players, all joined once for both tests. Report ids are read from
 * each confirmation rather than fixed, so the checks hold whatever numbers earlier reports took.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /report, /report claim and the private report chat ended by /close. */
class ReportsTest extends ConsoleTest {

    @BeforeAll
    void players() {
        run("join Steve", "op Steve", "join Mia", "op Mia", "join Alex", "join Bob", "join Eve");
    }

    /** Files a report and returns its id. */
    private String report(String line) {
        String out = run(line);
        // Group 1 is the number after '#': for "Report #7 against Bob submitted." it returns "7",
        // and a missing match fails with the whole output as the message.
        Matcher m = Pattern.compile("Report #(\\d+) against \\w+ submitted.").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    @Test
    void claimedReportOpensPrivateChatThatOnlyItsStaffCloses() {
        String out = run("Alex /report Bob <b>cheating</b>");
        Matcher m = Pattern.compile("\\[Alex] Report #(\\d+) against Bob submitted.").matcher(out);
        assertTrue(m.find(), out);
        String id = m.group(1);
        // Tags in the reason are shown as typed, not applied.
        assertSaw(out, "[Steve] 📢 New report #" + id + ": Bob reported by Alex - <b>cheating</b>");

        out = run("Steve /report claim " + id);
        // Claiming tells both the reporter and the reported player that a private chat has
        // started.
        assertSaw(out, "[Steve] You claimed report #" + id, "[Alex] Report #" + id + " » A private chat", "[Bob] Report #" + id + " » A private chat");
        for (String line : new String[] {"Alex say he flies", "Bob say no", "Steve say noted"}) {
            // who is the first word and text skips it plus the five characters of " say ", so
            // "Alex say he flies" gives 4 + 5 = 9 and text "he flies".
            String who = line.split(" ")[0], text = line.substring(who.length() + 5);
            out = run(line);
            assertSaw(out, "[Steve] Report #" + id + " » " + who + ": " + text,
                    "[Alex] Report #" + id + " » " + who + ": " + text, "[Bob] Report #" + id + " » " + who + ": " + text);
            // Eve is not in the report, and Mia, though staff, did not claim it, so neither may
            // see the chat.
            assertNotSaw(out, "[Eve]", "[Mia]");
        }

        assertSaw(run("Mia /close " + id), "[Mia] You are not the staff handling this report.");
        // The refused close leaves the session open, so Alex's chat still goes to Bob as report
        // chat.
        assertSaw(run("Alex say still private"), "[Bob] Report #" + id);
        out = run("Steve /close " + id);
        assertSaw(out, "[Bob] Report #" + id + " » The private chat has been closed.", "[Steve] Report #" + id + " closed.");
        assertSaw(run("Alex say public"), "[Eve] <Alex> public");

        // Alex and Bob in two chats: closing the first keeps the second, which Mia claims from Steve.
        String first = report("Alex /report Bob spam"), second = report("Bob /report Alex lies");
        // Mia's claim takes the second report over from Steve, so closing the first leaves Steve
        // in no session while Bob stays in Mia's.
        run("Steve /report claim " + first, "Steve /report claim " + second, "Mia /report claim " + second);
        run("Steve /close " + first);
        assertSaw(run("Bob say only for two"), "[Mia] Report #" + second + " » Bob: only for two");
        out = run("Steve say public");
        assertSaw(out, "[Eve] <Steve> public");
        assertNotSaw(out, "[Mia] Report #");
        run("Mia /close " + second);
    }

    @Test
    void reportAndCloseRefusals() {
        assertSaw(run("Alex /report"), "[Alex] Usage: /report <player> <reason>");
        assertSaw(run("Alex /report Bob"), "[Alex] Usage: /report <player> <reason>");
        assertSaw(run("Alex /report Alex me"), "[Alex] You cannot report yourself.");
        assertSaw(run("Alex /report Nobody x"), "[Alex] Player not found.");
        assertSaw(run("Alex /report claim 1"), "[Alex] You don't have permission.");
        assertSaw(run("Steve /report claim abc"), "[Steve] Invalid report ID.");
        // An unknown id only has to open no private chat; the reply itself is not checked.
        assertNotSaw(run("Steve /report claim 999"), "private chat");
        // This wording is the stub command's permission refusal, sent before the /close code runs.
        assertSaw(run("Alex /close 1"), "[Alex] I'm sorry, but you do not have permission");
        assertSaw(run("Steve /close abc"), "[Steve] Invalid report ID.");
        assertSaw(run("Steve /close 999"), "[Steve] Report #999 is not in an active session.");
        assertSaw(run("/close 1"), "[console] Players only.");
    }
}
