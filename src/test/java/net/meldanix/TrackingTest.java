/*
 * Has Alex run commands, mine, pick up, kill, teleport and chat once in alexPlays, then checks
 * Steve's menus, the database and the placeholders against those fixed counts. Later tests add
 * only Steve's actions and a balance, so Alex's own counts stay as alexPlays set them.
 */
package net.meldanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.meldanix.models.MiningStat;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** What Alex does, as Steve's menus and the placeholders show it. */
class TrackingTest extends ConsoleTest {

    @BeforeAll
    void alexPlays() {
        // Holding the enchanted pickaxe before the breaks gives the mining rows their tool and
        // enchantments; the freeze comes before the second /spawn so that attempt is recorded as
        // CANCELLED.
        run("join Steve", "op Steve", "join Alex",
                "Alex /spawn",                                              // unknown to the server: SUCCESS
                "Alex /history",                                            // no meldanix.history: DENIED_PERMISSION
                "Steve /freeze Alex", "Alex /spawn", "Steve /unfreeze Alex", // frozen: CANCELLED
                "hold Alex DIAMOND_PICKAXE efficiency:5",
                "break Alex STONE", "break Alex STONE", "break Alex DIAMOND_ORE",
                "pickup Alex DIAMOND 2", "kill Alex ZOMBIE", "tp Alex 100 64 100", "Alex say hello there");
    }

    @Test
    void commandHistoryShowsEachCommandWithItsResult() {
        String out = run("Steve /cmdhistory Alex", "close Steve");
        // /spawn is listed twice, once per attempt, each with the result it got.
        assertSaw(out, "[menu Steve] Commands: Alex (54)", "/spawn [SUCCESS]", "/history [DENIED_PERMISSION]",
                "/spawn [CANCELLED]", "Total Commands: 3");
        assertSaw(run("Steve /cmdhistory Nobody"), "[Steve] Player not found.");
    }

    @Test
    void miningStatsSumBlocksPerMaterialWithTheTool() {
        String out = run("Steve /miningstats Alex", "close Steve");
        // The two STONE breaks sum into one row with Total 2, so two materials give two rows.
        assertSaw(out, "[menu Steve] Mining Stats: Alex (54)", "0 STONE \"STONE\" | Total: 2 blocks",
                "1 DIAMOND_ORE \"DIAMOND ORE\" | Total: 1 blocks", "Total Materials: 2 types");
        MeldaNix plugin = (MeldaNix) Bukkit.getPluginManager().getPlugin("MeldaNix");
        // Reads the stored rows straight from the database, waiting on the returned future with
        // join(), to check fields the menu lines above don't assert.
        List<MiningStat> stats = plugin.getDatabase()
                .getMiningStatsByPlayer(Bukkit.getPlayer("Alex").getUniqueId(), 30).join();
        MiningStat stone = stats.stream().filter(s -> s.getMaterial().equals("STONE")).findFirst().orElseThrow();
        assertEquals("DIAMOND_PICKAXE", stone.getToolType());
        assertEquals("efficiency:5", stone.getEnchantments());
        assertEquals("NORMAL", stone.getWorldType());
    }

    @Test
    void activityListsEveryTrackedType() {
        String out = run("Steve /activity Alex", "close Steve");
        // Rows group by type and target, so the two /spawn attempts make one x2 row; eight rows in
        // all: two COMMAND, two BLOCK_BREAK and one each of the other four types.
        assertSaw(out, "[menu Steve] Activity: Alex (54)", "[COMMAND] spawn (x2)", "[COMMAND] history (x1)",
                "[BLOCK_BREAK] STONE (x2)", "[BLOCK_BREAK] DIAMOND_ORE (x1)", "[ITEM_PICKUP] DIAMOND (x2)",
                "[ENTITY_KILL] ZOMBIE (x1)", "[TELEPORT] world 100 64 100 (x1)", "[CHAT] hello there (x1)",
                "Total Records: 8");
    }

    @Test
    void historyShowsAllKindsAndTheFilterNarrowsThem() {
        // Adds one warn, one note and one report so every kind appears; the ACTION rows come from
        // the warn, the note and the freeze in alexPlays.
        run("Steve /warn Alex spamming", "Steve /notes add Alex INFO likes caves", "Steve /report Alex xray");
        String out = run("Steve /history Alex");
        assertSaw(out, "[menu Steve] History: Alex (45)", "[PUNISHMENT] WARN - spamming by Steve",
                "[REPORT] #", "- xray by Steve", "[NOTE] [INFO] likes caves by Steve",
                "[ACTION] WARN - spamming", "[ACTION] NOTE_ADD - likes caves", "[ACTION] FREEZE", "Filter: ALL");
        // Slot 44 steps the filter: ALL, then PUNISHMENT on this click, then REPORT on the next.
        out = run("wait 250ms", "click Steve 44");
        assertSaw(out, "Filter: PUNISHMENT", "[PUNISHMENT] WARN - spamming");
        assertNotSaw(out, "[REPORT]", "[NOTE]", "[ACTION]");
        out = run("wait 250ms", "click Steve 44", "close Steve");
        assertSaw(out, "Filter: REPORT", "- xray by Steve");
        assertNotSaw(out, "[PUNISHMENT]", "[NOTE]", "[ACTION]");
    }

    @Test
    void economyAuditShowsTheBalanceAndIsListedAsTransaction() {
        run("balance Alex 1234.5");
        // The console's audit shows the balance but records nothing; Steve's is recorded.
        assertSaw(run("/economyaudit Alex"), "[console] Player Alex balance: $1,234.50");
        assertSaw(run("Steve /economyaudit Alex"), "[Steve] Player Alex balance: $1,234.50");
        // Only Steve's audit is recorded, as a single +0.00 row carrying the balance.
        String out = run("Steve /transactions Alex", "close Steve");
        assertSaw(out, "[menu Steve] Transactions: Alex (54)",
                "[OTHER] +0.00 (Balance: 1,234.50) - BALANCE_AUDIT", "Total Transactions: 1");
        assertSaw(run("Steve /economyaudit"), "[Steve] Usage: /economyaudit <player>");
        assertSaw(run("Steve /economyaudit Nobody"), "[Steve] Player not found.");
    }

    /**
     * Placeholder names without the meldanix_ prefix, which the loop below adds.
     */
    private static final String[] KEYS = {"staffmode_enabled", "staffmode_mode", "vanished", "frozen",
            "punishments_total", "punishments_bans", "punishments_mutes", "punishments_warns", "punishments_kicks",
            "staff_online", "staff_online_network", "reports_open", "frozen_count", "total_playtime", "risk_score",
            "staffmode_count", "server_name", "transactions_last24h", "transactions_volume", "commands_last24h",
            "mining_diamonds_last24h", "mining_total_last24h", "activity_score_last24h", "warns_alex"};

    @Test
    void everyPlaceholderResolves() {
        // A fresh report keeps reports_open above zero for the last check.
        run("Steve /report Alex afk");
        for (String key : KEYS) {
            String out = run("papi Alex " + key);
            // The whole output must be the one line "[papi Alex] %meldanix_key% = value" with a
            // value free of spaces, and must not contain "null".
            assertTrue(out.matches("\\[papi Alex\\] %meldanix_" + key + "% = \\S+\n") && !out.contains("null"), out);
        }
        // Three commands: two /spawn attempts and /history; mining_total is 2 STONE + 1
        // DIAMOND_ORE = 3, and mining_diamonds counts the one ore.
        assertSaw(run("papi Alex commands_last24h"), "= 3\n");
        assertSaw(run("papi Alex mining_diamonds_last24h"), "= 1\n");
        assertSaw(run("papi Alex mining_total_last24h"), "= 3\n");
        // 3 commands, 3 blocks, 2 picked up, 1 kill, 1 teleport, 1 chat
        assertSaw(run("papi Alex activity_score_last24h"), "= 11\n");
        // Only Steve is opped among the players joined here.
        assertSaw(run("papi Alex staff_online"), "= 1\n");
        // Open reports, not players in staff mode (there are none).
        assertNotSaw(run("papi Alex reports_open"), "= 0\n");
    }
}
