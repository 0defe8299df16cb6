/*
 * Builds a six-row control panel for the viewing staff member. It fills every slot with a plain
 * pane and then places buttons over chosen slots. Toggle buttons show the state read at build time
 * and, when clicked, change that state and open a fresh panel so the labels match. Other buttons
 * close the inventory and run a command or open another menu as the clicker. The alerts button
 * instead closes the panel with a message.
 */
package net.meldanix.gui;

import java.util.List;

import net.meldanix.utils.AdventureUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class StaffControlGUI extends BaseGUI {

    public StaffControlGUI(Player player) {
        super(player, "<gradient:#5e9eff:#1e3a8a>Staff Control</gradient> <dark_gray>»</dark_gray> <white>Panel", 6);
    }

    @Override
    public void build() {
        // Background
        ItemStack bg = createItem(Material.GRAY_STAINED_GLASS_PANE, "<gray>", null);
        // All 54 slots of the six-row menu get a background pane first, so later setItem calls
        // overwrite only their own slots. Each slot receives its own clone rather than sharing one
        // ItemStack.
        for (int i = 0; i < 54; i++) setItem(i, bg.clone(), null);

        // Online Staff (top center)
        setItem(4, createItem(Material.ENDER_EYE, "<green>Staff Overview",
                        List.of("<gray>View all online staff")),
                p -> { p.closeInventory(); new PlayerListGUI(p, 0).open(); });

        // Staff Mode
        boolean staffMode = plugin.getStaffModeManager().isInStaffMode(player);
        // Staff-mode state is read for the viewer at build time. The click toggles it and rebuilds
        // the panel so the label is re-read.
        setItem(10, createItem(Material.REDSTONE_TORCH,
                        staffMode ? "<green>Staff Mode: ON" : "<red>Staff Mode: OFF",
                        List.of("<gray>Click to toggle")),
                p -> {
                    plugin.getStaffModeManager().toggle(p);
                    new StaffControlGUI(p).open();
                });

        // Mode style
        setItem(12, createItem(Material.COMPASS, "<aqua>Mode Style",
                        List.of("<gray>Click to cycle: spect, adv, creat")),
                p -> {
                    // When the key is missing, "creative" is assumed, which sends the first click
                    // to "spectator".
                    String current = plugin.getConfig().getString("staffmode.mode_style", "creative");
                    // The cycle runs spectator, adventure, creative and back to spectator,
                    // ignoring case. For example, "Adventure" becomes "creative", and any
                    // unrecognised value falls to "spectator".
                    String next = switch (current.toLowerCase()) {
                        case "spectator" -> "adventure";
                        case "adventure" -> "creative";
                        default -> "spectator";
                    };
                    // The new style is written to the config and saved to disk before it is
                    // applied to the clicker. This means it persists across reloads.
                    plugin.getConfig().set("staffmode.mode_style", next);
                    plugin.saveConfig();
                    plugin.getStaffModeManager().setStaffModeStyle(p, next);
                    new StaffControlGUI(p).open();
                });

        // Vanish
        boolean vanished = plugin.getVanishManager().isVanished(player);
        setItem(14, createItem(Material.ENDER_PEARL,
                        vanished ? "<green>Vanish: ON" : "<red>Vanish: OFF",
                        List.of("<gray>Click to toggle")),
                p -> {
                    plugin.getVanishManager().toggle(p);
                    new StaffControlGUI(p).open();
                });

        // Target
        Player target = plugin.getTargetManager().getTarget(player);
        // With no target, the literal "None" is used both as the skull's name and in the label.
        String name = target != null ? target.getName() : "None";
        setItem(16, createSkull(name, "<yellow>Target: " + name,
                        List.of("<gray>Click to cycle next")),
                p -> {
                    // Cycling changes the clicker's target, and the new panel then shows that
                    // target's skull.
                    plugin.getTargetManager().cycleNext(p);
                    new StaffControlGUI(p).open();
                });

        // Reports
        setItem(28, createItem(Material.PAPER, "<yellow>Reports",
                        List.of("<gray>View open reports")),
                p -> { p.closeInventory(); p.performCommand("report"); });

        // Freeze
        setItem(30, createItem(Material.PACKED_ICE, "<aqua>Freeze Manager",
                        List.of("<gray>View frozen players")),
                p -> { p.closeInventory(); p.performCommand("freeze"); });

        // History
        setItem(32, createItem(Material.WRITABLE_BOOK, "<aqua>History",
                        List.of("<gray>Search player history")),
                p -> { p.closeInventory(); p.performCommand("history"); });

        // Notes
        setItem(34, createItem(Material.BOOK, "<aqua>Notes",
                        List.of("<gray>Manage player notes")),
                p -> { p.closeInventory(); p.performCommand("notes"); });

        // Staff Chat
        setItem(37, createItem(Material.NAME_TAG, "<light_purple>Staff Chat",
                        List.of("<gray>Toggle staff chat")),
                p -> { p.closeInventory(); p.performCommand("staffchat"); });

        // Alerts
        boolean alerts = plugin.areAlertsEnabled(player);
        setItem(39, createItem(Material.BELL,
                        alerts ? "<green>Alerts: ON" : "<red>Alerts: OFF",
                        List.of("<gray>Toggle security alerts")),
                p -> {
                    // The new value comes from the current alert state at click time, not from the
                    // alerts value captured at build. The panel is closed rather than rebuilt, so
                    // the label only updates on the next open.
                    plugin.setAlertsEnabled(p, !plugin.areAlertsEnabled(p));
                    p.closeInventory();
                    AdventureUtil.send(p, "<green>Alerts toggled.");
                });

        // Close
        setItem(53, createItem(Material.BARRIER, "<red>Close", null),
                p -> p.closeInventory());
    }
}
