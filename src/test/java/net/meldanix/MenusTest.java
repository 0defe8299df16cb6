/*
 * Drives the /staff control panel, the staff-mode hotbar items, the main menu and its submenus,
 * paging of the player list, the builder permission, and the guards on menu clicks and drags.
 * Steve (op), Alex and Bob join once. After each test Steve's menu is closed, slot 0 is selected
 * and staff mode is left, so every test starts from that state. Tests that toggle state, such as
 * alerts, focus or Alex's presence, put it back before ending. Menu dumps appear as a title with
 * its size, then "slot MATERIAL \"name\"" lines.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /staff and its panel, the staff items, the menus and the builder rule. */
class MenusTest extends ConsoleTest {

    @BeforeAll
    void players() {
        run("join Steve", "op Steve", "join Alex", "join Bob");
    }

    @AfterEach
    void closeMenuAndLeaveStaffMode() {
        // Selecting slot 0 gives the next test a known hotbar slot before it picks items by slot.
        run("close Steve", "slot Steve 0");
        // /staffmode toggles, so it is only sent when Steve is still in staff mode.
        if (MeldaNix.getInstance().getStaffModeManager().isInStaffMode(Bukkit.getPlayer("Steve").getUniqueId())) run("Steve /staffmode");
    }

    /** Steve clicks a slot of his open menu, past GUIManager's 200 ms click cooldown. */
    private String click(int slot) {
        return run("wait 210ms", "click Steve " + slot);
    }

    @Test
    void controlPanelTogglesStaffModeVanishAlertsAndTarget() {
        assertSaw(run("Steve /staff"), "Panel (54)", "Staff Mode: OFF", "Vanish: OFF", "Target: None", "Alerts: ON");
        // Turning staff mode on also turns vanish on.
        assertSaw(click(10), "[Steve] ⚡ Staff Mode enabled.", "Staff Mode: ON", "Vanish: ON");
        // Turning vanish off shows Steve to Alex again.
        assertSaw(click(14), "[Steve] 👻 Vanish disabled.", "[show Alex] Steve", "Vanish: OFF");
        assertSaw(click(10), "[Steve] ⚡ Staff Mode disabled.", "Staff Mode: OFF");
        // Each click on slot 16 moves the focus to the next online player, here Alex and then Bob.
        assertSaw(click(16), "[Steve] Now focusing Alex", "Target: Alex");
        assertSaw(click(16), "[Steve] Now focusing Bob", "Target: Bob");
        assertSaw(click(39), "[Steve] Alerts toggled.");
        assertSaw(run("Steve /staff"), "Alerts: OFF");
        // Alerts are toggled a second time so they end ON, as the panel showed at the start.
        assertSaw(click(39), "[Steve] Alerts toggled.");
    }

    @Test
    void staffNextPlayerAndTp() {
        assertSaw(run("Steve /staff Alex"), "[Steve] Now focusing Alex", "[menu Steve] Action: Alex (36)");
        assertSaw(run("Steve /staff next"), "[Steve] Now focusing Bob");
        // With Alex and Bob as the other players, "next" goes from Bob back to Alex.
        assertSaw(run("Steve /staff next"), "[Steve] Now focusing Alex");
        // An unknown name opens the control panel instead of an error.
        assertSaw(run("Steve /staff Nobody"), "[menu Steve] Staff Control");
        run("close Steve", "tp Alex 100 64 -30", "Steve /staff tp Alex");
        // The teleport puts Steve exactly at Alex's location.
        assertEquals(Bukkit.getPlayer("Alex").getLocation(), Bukkit.getPlayer("Steve").getLocation());
        assertSaw(run("Steve /staff tp Nobody"), "[Steve] Player not found.");
        assertSaw(run("Alex /staff"), "[Alex] I'm sorry, but you do not have permission");
    }

    @Test
    void staffItemsBreadcrumbAndBarrier() {
        // The emeralds show that staff mode stores Steve's own items and gives them back.
        run("give Steve EMERALD 3");
        String out = run("Steve /staffmode", "inv Steve");
        assertSaw(out, "0 COMPASS \"Random Teleport\"", "1 BOOK \"Punishment Book\"", "2 NETHER_STAR \"Player Selector\"",
                "4 CHEST \"Staff Menu\"", "5 PACKED_ICE \"Freeze Player\"", "7 STICK \"Breadcrumb Tool\"", "8 BARRIER \"Exit Staff Mode\"");
        // Steve's items are replaced by the staff items while staff mode is on.
        assertNotSaw(out, "EMERALD");
        Location mark = Bukkit.getPlayer("Steve").getLocation();
        assertSaw(run("slot Steve 7", "left Steve"), "[Steve] Breadcrumb marked.");
        run("move Steve 40 70 40");
        assertSaw(run("Steve /breadcrumb"), "[Steve] Teleported to your breadcrumb location.");
        assertEquals(mark, Bukkit.getPlayer("Steve").getLocation());
        assertSaw(run("slot Steve 8", "right Steve"), "[Steve] ⚡ Staff Mode disabled.");
        out = run("inv Steve");
        // Leaving through the barrier brings back the emeralds and takes away the staff items.
        assertSaw(out, "EMERALD x3");
        assertNotSaw(out, "COMPASS", "BARRIER");
    }

    @Test
    void bookIceAndCompassOnAlexButNotPlainItems() {
        run("Steve /staffmode");
        // Right-clicking Alex with the book opens Alex's action menu.
        assertSaw(run("slot Steve 1", "right Steve Alex"), "[menu Steve] Action: Alex (36)");
        run("close Steve");
        // The ice toggles: a first right-click on Alex freezes, a second one unfreezes.
        assertSaw(run("slot Steve 5", "right Steve Alex"), "[Alex] You have been frozen by Steve.");
        assertSaw(run("right Steve Alex"), "[Alex] You have been unfrozen by Steve.");
        // The compass on a player sets the focus. Used on air, it teleports.
        assertSaw(run("slot Steve 0", "right Steve Alex"), "[Steve] Now focusing Alex");
        assertSaw(run("right Steve"), "[Steve] Teleported to ");
        // A plain chest or ice in staff mode is no staff item.
        assertNotSaw(run("give Steve CHEST", "slot Steve 3", "right Steve"), "[menu Steve]");
        assertNotSaw(run("give Steve PACKED_ICE", "slot Steve 6", "right Steve Alex"), "frozen");
        assertSaw(run("slot Steve 4", "right Steve"), "[menu Steve] MeldaNix » Main Menu (36)");
    }

    @Test
    void mainMenuPardonsReportsAndFrozenPlayers() {
        // Sets up one open report and one active ban for the menus below.
        run("Alex /report Bob cheating", "Steve /ban Bob 1h griefing", "Steve /staffmode", "slot Steve 4");
        assertSaw(run("right Steve"), "Main Menu (36)", "12 BOOK \"Punishments\"");
        assertSaw(click(12), "Active Punishments (45)", "0 REDSTONE_BLOCK \"Bob\" | Reason: griefing");
        assertSaw(click(0), "[menu Steve] Pardon Bob? (27)");
        // Slot 15 of the confirm screen returns to the list with Bob's ban still there.
        assertSaw(click(15), "0 REDSTONE_BLOCK \"Bob\"");
        click(0);
        assertSaw(click(11), "[Steve] Bob pardoned.", "No active punishments");
        // The ban kicked Bob; after the pardon his rejoin is not refused.
        assertNotSaw(run("join Bob"), "[kick Bob]");

        run("right Steve");
        assertSaw(click(13), "Reports (45)", "0 PAPER \"#1 Bob\"", "Click to claim");
        // The first click on a report claims it; a second click on the claimed report resolves it.
        assertSaw(click(0), "[Steve] You claimed report #1.", "0 WRITABLE_BOOK \"#1 Bob\"", "Status: CLAIMED");
        assertSaw(click(0), "[Steve] Report #1 resolved.", "No open reports");

        run("right Steve");
        // With nobody frozen, the button sends a message instead of opening a menu.
        assertSaw(click(22), "[Steve] No players are currently frozen.");
        run("Steve /freeze Alex");
        assertSaw(click(22), "Frozen Players (27)", "0 PLAYER_HEAD \"Alex\" | Staff: Steve");
        assertSaw(click(0), "[Alex] You have been unfrozen by Steve.");
    }

    @Test
    void playerListActionMenuAndInspect() {
        run("give Alex GOLD_INGOT 3");
        // Set straight through the API so the ender chest view has one known item to show.
        Bukkit.getPlayer("Alex").getEnderChest().setItem(0, new ItemStack(Material.EMERALD));
        run("Steve /staffmode");
        assertSaw(run("slot Steve 2", "right Steve"), "Online Players (45)", "1 PLAYER_HEAD \"Alex\"");
        assertSaw(click(1), "[menu Steve] Action: Alex (36)");
        assertSaw(click(16), "Inventory: Alex (54)", "9 GOLD_INGOT x3");
        // Slot 5 opens the ender chest view and slot 26 there goes back to the inventory view.
        assertSaw(click(5), "Ender Chest: Alex (27)", "0 EMERALD");
        assertSaw(click(26), "Inventory: Alex (54)");

        // Ban, IP-ban, kick, mute and warn run their command the same way as Ban does.
        String[][] buttons = {{"10", "[Steve] Usage: /ban"}, {"21", "[Steve] Notes for Alex"}, {"22", "History: Alex (45)"},
                {"20", "Transactions: Alex (54)"}, {"24", "Commands: Alex (54)"}, {"30", "Mining Stats: Alex (54)"},
                {"31", "Activity: Alex (54)"}, {"15", "[Steve] You froze Alex."}};
        // The action menu is reopened before each button, because the previous click opened
        // another screen or ran a command.
        for (String[] b : buttons) {
            run("Steve /staff Alex");
            assertSaw(click(Integer.parseInt(b[0])), b[1]);
        }
        // While Alex is frozen, the freeze button is relabelled Unfreeze.
        assertSaw(run("Steve /staff Alex"), "15 PACKED_ICE \"Unfreeze\"");
        assertSaw(click(15), "[Steve] You unfroze Alex.");
        run("Steve /staff Alex", "quit Alex");
        // The action menu stays open after Alex quits, and the inspect button checks that he is
        // still online.
        assertSaw(click(16), "[Steve] Alex is no longer online.");
        // Alex rejoins so the other tests still have him.
        run("join Alex");
    }

    @Test
    void listOfMoreThan36PagesForwardAndBack() {
        // 36 more joins make 39 players with Steve, Alex and Bob, more than one page holds: page 1
        // fills slots 0 to 35, page 2 holds 3 heads in slots 0 to 2.
        for (int i = 1; i <= 36; i++) run("join P" + i);
        run("Steve /staff");
        String out = click(4);
        assertSaw(out, "Online Players (45)", "0 PLAYER_HEAD \"Steve\"", "35 PLAYER_HEAD", "41 ARROW \"Next Page\"");
        assertNotSaw(out, "Previous Page");
        out = click(41);
        assertSaw(out, "0 PLAYER_HEAD", "2 PLAYER_HEAD", "39 ARROW \"Previous Page\"");
        // The two leading spaces make the check match slot 3 only, not 13, 23 or 33.
        assertNotSaw(out, "  3 PLAYER_HEAD", "Next Page", "\"Steve\"");
        assertSaw(click(39), "0 PLAYER_HEAD \"Steve\"", "41 ARROW \"Next Page\"");
        for (int i = 1; i <= 36; i++) run("quit P" + i);
    }

    @Test
    void builderPermissionInStaffMode() {
        World world = Bukkit.getPlayer("Steve").getWorld();
        run("Steve /staffmode");
        assertSaw(run("break Steve STONE 5 64 5"), "[Steve] You can't build in staff mode.");
        assertSaw(run("place Steve DIRT 6 64 6"), "[Steve] You can't build in staff mode.");
        assertEquals(Material.STONE, world.getBlockAt(5, 64, 5).getType());
        assertEquals(Material.AIR, world.getBlockAt(6, 64, 6).getType());
        // The builder permission is granted only for this break and place, then removed on the
        // same line.
        run("perm Steve meldanix.staffmode.builder", "break Steve STONE 5 64 5", "place Steve DIRT 6 64 6",
                "perm Steve meldanix.staffmode.builder false");
        assertEquals(Material.AIR, world.getBlockAt(5, 64, 5).getType());
        assertEquals(Material.DIRT, world.getBlockAt(6, 64, 6).getType());
        run("Steve /staffmode");
        // Outside staff mode the build rule does not apply and the block breaks.
        assertNotSaw(run("break Steve STONE 7 64 7"), "build");
        assertEquals(Material.AIR, world.getBlockAt(7, 64, 7).getType());
    }

    @Test
    void menuClicksAndDragsMoveNoItem() {
        run("give Steve DIAMOND 4", "Steve /staff");
        // Slot 0 is in the menu, slot 81 lies past the 54-slot panel, and the drag touches menu
        // slots. None of these may move an item.
        String out = click(0) + click(81) + run("drag Steve 20 21");
        assertNotSaw(out, "[cursor Steve]", "[drag Steve]");
        // A drag within Steve's own inventory is his own business.
        assertSaw(run("drag Steve 60 61"), "landed in [60, 61]");
        // A second click within 200 ms does nothing.
        assertSaw(click(16), "Now focusing");
        // Sent without the 210 ms wait, so it falls inside the cooldown.
        assertNotSaw(run("click Steve 16"), "Now focusing");
    }
}
