/*
 * Drives the plug-in through the console test harness with text commands such as join, op, give
 * and break, or a player name followed by a slash command. It then checks the lines each recipient
 * got, prefixed by the player's name, console, or hide/show and tab markers. The config string
 * turns on vanish levels, blacklists TNT and tracks only diamond ore with a low alert threshold.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * Staff mode, vanish, notes, logs and audits, alerts, breadcrumbs, sweep, snapshots and tab completion
 * (each test has its own players).
 */
class CommandsTest extends ConsoleTest {

    @Override
    protected String config() {
        // Only these keys are set: vanish levels for the vanish test, TNT as the one blacklisted
        // material that /sweep removes, and an xray threshold of 2 on DIAMOND_ORE, so that two
        // breaks raise the alert in alertsToggleTheXrayAlert.
        return "vanish:\n  levels:\n    enabled: true\n"
                + "snapshots:\n  shulker_blacklisted_materials: [TNT]\n"
                + "security:\n  xray:\n    tracked_ores: [DIAMOND_ORE]\n    ore_threshold: 2\n";
    }

    @Test
    void staffModeSavesAndPutsEverythingBack() {
        run("join Sam", "op Sam", "join Pat", "give Sam DIAMOND 3");
        Player sam = Bukkit.getPlayer("Sam");
        // Slot 39 is the helmet slot; the restored inventory lists it as "helmet DIAMOND_HELMET".
        sam.getInventory().setItem(39, new ItemStack(Material.DIAMOND_HELMET));
        sam.setGameMode(GameMode.ADVENTURE);
        sam.setAllowFlight(true);
        sam.setFlying(true);
        sam.setHealth(7);
        sam.setFoodLevel(5);
        sam.setLevel(3);
        // Each value set above differs from the staff kit's state (creative, full health and food,
        // level 0). The second inventory dump therefore proves the state was restored and not left
        // as staff mode set it.
        sam.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 600, 1));

        assertSaw(run("Sam /staffmode"), "[hide Pat] Sam", "[Sam] ⚡ Staff Mode enabled.");
        String inv = run("inv Sam");
        assertSaw(inv, "CREATIVE | health 20.0 | food 20 | level 0", "  0 COMPASS \"Random Teleport\"",
                "  8 BARRIER \"Exit Staff Mode\"", "metadata: vanished");
        // The stored diamonds and the speed effect must be gone while staff mode is on.
        assertNotSaw(inv, "DIAMOND", "effects");

        assertSaw(run("Sam /staffmode"), "[show Pat] Sam", "[Sam] ⚡ Staff Mode disabled.");
        inv = run("inv Sam");
        assertSaw(inv, "ADVENTURE | health 7.0 | food 5 | level 3 (0.0) | flight true | flying true",
                "effects: SPEED 1", "  0 DIAMOND x3", "  helmet DIAMOND_HELMET");
        assertNotSaw(inv, "BARRIER", "COMPASS", "vanished");
    }

    @Test
    void vanishHidesFromThoseBelowItsLevel() {
        // Vic, an op, vanishes at level 5: Mo sees level 5, Pia only level 4.
        run("join Vic", "op Vic", "join Pia", "perm Pia meldanix.vanish.see.4", "join Mo", "perm Mo meldanix.vanish.see.5");
        String out = run("Vic /vanish");
        assertSaw(out, "[Vic] 👻 Vanish enabled.", "[hide Pia] Vic");
        assertNotSaw(out, "[hide Mo]");
        // Quin has no see permission and joined after the vanish, so the plug-in must hide Vic on
        // join as well.
        assertSaw(run("join Quin"), "[hide Quin] Vic");
        assertSaw(run("Vic /vanish"), "[Vic] 👻 Vanish disabled.", "[show Pia] Vic", "[show Quin] Vic");
        // Beyond the messages, the server's own visibility is checked after unvanishing.
        assertTrue(Bukkit.getPlayer("Pia").canSee(Bukkit.getPlayer("Vic")));
    }

    @Test
    void notesAddListRemove() {
        run("join Nia", "op Nia", "join Nat");
        // Sent with no player name, the command runs from the console, which /notes refuses.
        assertSaw(run("/notes list Nat"), "[console] Players only.");
        assertSaw(run("Nia /notes add Nat BOGUS x"), "[Nia] Invalid type. Use: WARNING, INFO, FOLLOWUP, PRAISE");
        assertSaw(run("Nia /notes add Nat INFO"), "[Nia] Usage: /notes add <player> <type> <note>");
        // Lower-case info is accepted, so the type is matched without regard to case; every word
        // after the type becomes the note.
        assertSaw(run("Nia /notes add Nat info was helpful"), "[Nia] Note added to Nat.");
        run("Nia /notes add Nat WARNING watch him");
        String list = run("Nia /notes list Nat");
        assertSaw(list, "[INFO] was helpful - Nia", "[WARNING] watch him - Nia");
        // The database assigns the note id, so the test reads it out of the list output instead of
        // assuming it.
        Matcher id = Pattern.compile("#(\\d+) \\[INFO]").matcher(list);
        assertTrue(id.find());
        assertSaw(run("Nia /notes remove Nat " + id.group(1)), "[Nia] Note removed.");
        list = run("Nia /notes list Nat");
        assertSaw(list, "[WARNING] watch him");
        assertNotSaw(list, "[INFO]");
        assertSaw(run("Nia /notes remove Nat x"), "[Nia] Invalid ID.");
        assertSaw(run("Nia /notes list Nobody"), "[Nia] Player not found.");
    }

    @Test
    void staffLogsAndAudit() {
        run("join Lou", "op Lou", "join Ray", "op Ray", "join Mia");
        run("Lou /notes add Mia INFO by lou", "Ray /notes add Mia INFO by ray");
        // Without a name, /stafflogs lists every staff member's actions; with a name, sent here
        // from the console, it lists only that member's.
        assertSaw(run("Lou /stafflogs"), "[Lou] === Staff Logs ===", "Lou NOTE_ADD Mia - by lou",
                "Ray NOTE_ADD Mia - by ray");
        String out = run("/stafflogs Lou");
        assertSaw(out, "[console] === Staff Logs ===", "Lou NOTE_ADD Mia - by lou");
        assertNotSaw(out, "by ray");
        out = run("Ray /audit Lou");
        assertSaw(out, "[Ray] === Audit Log for Lou ===", "NOTE_ADD on Mia - by lou");
        assertNotSaw(out, "by ray");
        // Mia was only ever a target, and /audit lists actions done by the named player, so she
        // has no entries.
        assertSaw(run("Ray /audit Mia"), "[Ray] No audit entries found.");
        assertSaw(run("Ray /audit"), "[Ray] Usage: /audit <player>");
        assertSaw(run("/audit Lou"), "[console] Players only.");
    }

    @Test
    void alertsToggleTheXrayAlert() {
        run("join Al", "op Al", "join Pip");
        // Two breaks reach the threshold of 2 set in config, so the second one alerts Al, who is
        // an op.
        assertSaw(run("break Pip DIAMOND_ORE", "break Pip DIAMOND_ORE"), "[Al] ⚠ Pip mined 2 ore");
        assertSaw(run("Al /alerts"), "[Al] Personal alerts disabled.");
        // With alerts off, Al gets no line at all for the same two breaks.
        assertNotSaw(run("break Pip DIAMOND_ORE", "break Pip DIAMOND_ORE"), "[Al]");
        assertSaw(run("Al /alerts"), "[Al] Personal alerts enabled.");
        assertSaw(run("Pip /alerts"), "[Pip] I'm sorry, but you do not have permission");
        assertSaw(run("/alerts"), "[console] Players only.");
    }

    @Test
    void breadcrumbGoesBackToTheMark() {
        run("join Bea", "op Bea");
        assertSaw(run("Bea /breadcrumb"), "[Bea] No breadcrumb set.");
        // In staff mode, a left click while holding slot 7 marks the breadcrumb at the current
        // position, 5 70 5.
        run("Bea /staffmode", "move Bea 5 70 5", "slot Bea 7");
        assertSaw(run("left Bea"), "[Bea] Breadcrumb marked.");
        run("tp Bea 100 64 100");
        assertSaw(run("Bea /breadcrumb"), "[Bea] Teleported to your breadcrumb location.");
        Location at = Bukkit.getPlayer("Bea").getLocation();
        assertEquals(5.0, at.getX());
        assertEquals(70.0, at.getY());
        run("Bea /staffmode");
    }

    @Test
    void sweepTakesBlacklistedItems() {
        run("join Tom", "op Tom", "join Uma", "give Tom TNT 2", "give Uma TNT 4", "give Uma DIAMOND");
        assertSaw(run("Uma /sweep"), "[Uma] I'm sorry, but you do not have permission");
        // Each swept player is told their own count, and the sender also gets the total, 4 + 2 =
        // 6. Uma's diamond stays.
        assertSaw(run("Tom /sweep"), "[Uma] Removed 4 blacklisted items", "[Tom] Removed 2 blacklisted items",
                "[Tom] Sweep complete. Removed 6 blacklisted items.");
        String inv = run("inv Uma");
        assertSaw(inv, "DIAMOND");
        assertNotSaw(inv, "TNT");
    }

    @Test
    void shulkerExportPutsTheNewestSnapshotInAChest() {
        run("join Ola", "op Ola", "join Ivy", "give Ivy DIAMOND 3");
        assertSaw(run("Ola /shulkerexport"), "[Ola] Usage: /shulkerexport <player>");
        assertSaw(run("Ola /shulkerexport Nobody"), "[Ola] Player not found.");
        assertSaw(run("Ola /shulkerexport Ivy"), "[Ola] No snapshots found.");
        // The second snapshot, taken after the cobblestone, is the newest and holds two stacks.
        // Export therefore reports 2 items: diamonds in slot 0 and 10 cobblestone in slot 1.
        MeldaNix.getInstance().getSnapshotManager().saveSnapshot(Bukkit.getPlayer("Ivy"));
        run("give Ivy COBBLESTONE 10");
        MeldaNix.getInstance().getSnapshotManager().saveSnapshot(Bukkit.getPlayer("Ivy"));
        // The chest is read at the block Ola stands on after export, so she is first moved to
        // coordinates of her own.
        run("move Ola 20 64 20");
        assertSaw(run("Ola /shulkerexport Ivy"), "[Ola] Exported 2 items to chest.");
        Chest chest = (Chest) Bukkit.getPlayer("Ola").getLocation().getBlock().getState();
        assertEquals(Material.DIAMOND, chest.getInventory().getItem(0).getType());
        assertEquals(10, chest.getInventory().getItem(1).getAmount());
    }

    @Test
    void restoreListsAndGivesBackDeathSnapshots() throws IOException {
        run("join Rex", "op Rex", "join Joe", "give Joe DIAMOND 5", "move Joe 10 64 -3");
        Bukkit.getPlayer("Joe").setLevel(4);
        assertSaw(run("Rex /restore list Joe"), "[Rex] No death snapshots for Joe");
        // Dying stores death snapshot #0 with the location and cause, and afterwards Joe's
        // inventory holds no diamonds.
        run("die Joe fall");
        assertSaw(run("Rex /restore list Joe"), "[Rex] Death Snapshots for Joe",
                "[Rex] #0 ", " at world 10.0 64.0 -3.0 cause: FALL");
        assertNotSaw(run("inv Joe"), "DIAMOND");
        assertSaw(run("Rex /restore restore Joe 0"), "[Rex] Restored death snapshot #0 to Joe");
        assertSaw(run("inv Joe"), "level 4", "  0 DIAMOND x5");
        // 9 is past the one stored snapshot; x is not a number at all, which gives a different
        // message.
        assertSaw(run("Rex /restore restore Joe 9"), "[Rex] Invalid snapshot ID.");
        assertSaw(run("Rex /restore restore Joe x"), "[Rex] Invalid ID.");
        assertSaw(run("Rex /restore list Nobody"), "[Rex] Player not found.");
        assertSaw(run("/restore list Joe"), "[console] Players only.");
        // An unreadable file is moved aside, not overwritten by the next death.
        File deaths = new File(folder, "plugins/MeldaNix/deaths");
        String dat = Bukkit.getPlayer("Joe").getUniqueId() + ".dat";
        // The next death finds this file unreadable. The check below counts names that begin with
        // the uuid.dat plus a dot and end in .unreadable, so exactly one renamed copy must exist.
        Files.writeString(new File(deaths, dat).toPath(), "damaged");
        run("die Joe lava");
        assertEquals(1, deaths.list((d, n) -> n.startsWith(dat + ".") && n.endsWith(".unreadable")).length);
    }

    @Test
    void tabCompletesNamesAndKeywords() {
        run("join Tab", "op Tab", "join Zed");
        // Names match by prefix without regard to case (z gives Zed). For keyword positions the
        // test expects the whole list back whatever was typed, for example /notes a lists add,
        // remove, list.
        assertSaw(run("tab Tab /ban Z"), "[tab Tab] Zed");
        assertSaw(run("tab Tab /notes a"), "[tab Tab] add, remove, list");
        assertSaw(run("tab Tab /notes add z"), "[tab Tab] Zed");
        assertSaw(run("tab Tab /restore restore z"), "[tab Tab] Zed");
        assertSaw(run("tab Tab /report x"), "[tab Tab] claim, resolve");
        assertSaw(run("tab Tab /staff n"), "[tab Tab] next");
        assertSaw(run("tab Tab /meldanix re"), "[tab Tab] reload");
    }
}
