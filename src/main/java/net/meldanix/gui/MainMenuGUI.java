/*
 * A four-row staff hub whose buttons open other menus or run commands. The History and Staff Mode
 * buttons close the inventory and dispatch a command as the clicking player. The Freeze Manager
 * button checks the freeze map first and only opens the private frozen-player list when someone is
 * frozen. In that list, clicking an online player runs the unfreeze command.
 */
package net.meldanix.gui;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.meldanix.managers.FreezeManager;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class MainMenuGUI extends BaseGUI {
    public MainMenuGUI(Player player) {
        super(player, "<gradient:#5e9eff:#1e3a8a>MeldaNix</gradient> <dark_gray>»</dark_gray> <white>Main Menu", 4);
    }

    @Override
    public void build() {
        setItem(11, createItem(Material.PLAYER_HEAD, "<green>Online Players",
                List.of("<gray>View and manage online players")), p -> new PlayerListGUI(p, 0).open());

        setItem(12, createItem(Material.BOOK, "<gold>Punishments",
                List.of("<gray>View active bans and mutes")), p -> new PunishmentListGUI(p, 0).open());

        setItem(13, createItem(Material.PAPER, "<yellow>Reports",
                List.of("<gray>View open report tickets")), p -> new ReportsGUI(p, 0).open());

        setItem(14, createItem(Material.WRITABLE_BOOK, "<aqua>History",
                List.of("<gray>Search player history")), p -> {
            p.closeInventory();
            p.performCommand("history");
        });

        setItem(15, createItem(Material.COMPASS, "<light_purple>Staff Mode",
                List.of("<gray>Toggle: " + (plugin.getStaffModeManager().isInStaffMode(player) ? "<green>ON" : "<red>OFF"))), p -> {
            p.closeInventory();
            p.performCommand("staffmode");
        });

        setItem(22, createItem(Material.PACKED_ICE, "<aqua>Freeze Manager",
                List.of("<gray>View frozen players")), p -> {
            // Because of this check, FreezeListGUI is normally opened only when the map is
            // non-empty. Its own empty-state barrier covers a map that empties in between.
            Map<UUID, FreezeManager.FreezeData> frozen = plugin.getFreezeManager().getFrozen();
            if (frozen.isEmpty()) {
                AdventureUtil.send(p, "<gray>No players are currently frozen.");
            } else {
                new FreezeListGUI(p).open();
            }
        });

        addBorder();
    }

    private static class FreezeListGUI extends BaseGUI {
        public FreezeListGUI(Player player) {
            super(player, "<aqua>Frozen Players", 3);
        }

        @Override
        public void build() {
            Map<UUID, FreezeManager.FreezeData> frozen = plugin.getFreezeManager().getFrozen();

            int slot = 0;
            for (Map.Entry<UUID, FreezeManager.FreezeData> entry : frozen.entrySet()) {
                // The three-row menu has 27 slots, so the loop stops after 27 entries.
                if (slot >= 27) break;
                // Bukkit.getPlayer returns null when the player is offline, and that choice drives
                // both the display name and the click behavior.
                Player fp = Bukkit.getPlayer(entry.getKey());
                // Offline players show as the first 8 characters of their UUID plus "..."; no
                // command can find them by that, so their entry is dropped directly.
                String name = fp != null ? fp.getName() : entry.getKey().toString().substring(0, 8) + "...";
                setItem(slot++, createSkull(name, "<red>" + name, List.of(
                    "<gray>Staff: " + entry.getValue().getStaffName(),
                    "<gray>Frozen: " + TimeUtil.formatTimestamp(entry.getValue().getFrozenAt())
                )), p -> {
                    p.closeInventory();
                    if (fp == null) plugin.getFreezeManager().getFrozen().remove(entry.getKey());
                    else p.performCommand("unfreeze " + name);
                });
            }

            // slot still at 0 means the map was empty when the loop ran.
            if (slot == 0) {
                setItem(13, createItem(Material.BARRIER, "<gray>No frozen players", null), null);
            }

            setItem(26, createItem(Material.BARRIER, "<red>Close", null), p -> p.closeInventory());
            addBorder();
        }
    }
}
