/*
 * Shows online players as skulls, 36 to a page, in a five-row menu. Vanished players are hidden
 * from viewers without the staff-mode permission. Clicking a skull opens the action menu for that
 * player, and the page buttons open a fresh list at the neighbouring page.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerListGUI extends BaseGUI {

    /**
     * The skulls fill slots 0 to 35, the top four rows, which leaves the fifth row of the 45-slot
     * menu free.
     */
    private static final int PAGE_SIZE = 36; // 4 rows × 9

    public PlayerListGUI(Player player, int page) {
        super(player, "<green>Online Players", 5);
        this.page = page;
    }

    @Override
    public void build() {
        // The online players are copied into an ArrayList so entries can be removed by the filter
        // below and read by index.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Remove vanished from non-staff view
        players.removeIf(p -> plugin.getVanishManager().isVanished(p) && !player.hasPermission("meldanix.staffmode"));

        // With 37 visible players this gives ceil(37/36) = 2 pages. An empty list gives 0, which
        // is raised to 1 so the page clamp below stays non-negative.
        int totalPages = (int) Math.ceil(players.size() / (double) PAGE_SIZE);
        if (totalPages == 0) totalPages = 1;
        if (page >= totalPages) page = totalPages - 1;

        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, players.size());

        int slot = 0;
        for (int i = start; i < end; i++) {
            Player target = players.get(i);
            List<String> lore = new ArrayList<>();
            lore.add("<gray>Click to manage");
            if (plugin.getStaffModeManager().isInStaffMode(target)) lore.add("<green>⚡ Staff Mode");
            if (plugin.getVanishManager().isVanished(target)) lore.add("<gray>👻 Vanished");

            setItem(slot++, createSkull(target.getName(), "<green>" + target.getName(), lore),
                    p -> new PlayerActionGUI(p, target, 0).open());
        }

        if (players.isEmpty()) {
            setItem(22, createItem(Material.BARRIER, "<gray>No players online", null), null);
        }

        // The navigation lambdas capture the page after clamping, so a page that was too high
        // still steps from the last real page.
        addNavButtons(page, totalPages,
                () -> new PlayerListGUI(player, page - 1).open(),
                () -> new PlayerListGUI(player, page + 1).open());
    }
}
