/*
 * Builds a four-row menu of moderation and lookup actions aimed at one target player, shown to the
 * staff player who opened it. Most buttons close the inventory and then make the clicking player
 * run a chat command with the target's name appended. Those commands succeed or fail under that
 * player's own permissions. The freeze button's label and command are fixed from the target's
 * freeze state when the menu is built. The inspect button instead opens another menu, or sends a
 * message if the target has left.
 */
package net.meldanix.gui;

import java.util.List;

import net.meldanix.utils.AdventureUtil;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerActionGUI extends BaseGUI {

    /**
     * Every button label, lore line and command string reads this player's name at the time build
     * runs or the click happens.
     */
    private final Player target;

    public PlayerActionGUI(Player player, Player target, int page) {
        super(player, "<red>Action: " + target.getName(), 4);
        this.target = target;
        this.page = page;
    }

    @Override
    public void build() {
        // Row 1: Moderation
        setItem(10, createItem(Material.REDSTONE_BLOCK, "<red>Ban", List.of("<gray>Ban " + target.getName())),
                p -> {
                    p.closeInventory();
                    // performCommand issues the command as the clicker without a leading slash, so
                    // for a target named Steve this runs "ban Steve" with the clicker's
                    // permissions.
                    p.performCommand("ban " + target.getName());
                });
        setItem(11, createItem(Material.OBSIDIAN, "<dark_red>IP-Ban", List.of("<gray>IP-Ban " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("ipban " + target.getName());
                });
        setItem(12, createItem(Material.LEATHER_BOOTS, "<yellow>Kick", List.of("<gray>Kick " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("kick " + target.getName());
                });
        setItem(13, createItem(Material.IRON_INGOT, "<gold>Mute", List.of("<gray>Mute " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("mute " + target.getName());
                });
        setItem(14, createItem(Material.PAPER, "<gold>Warn", List.of("<gray>Warn " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("warn " + target.getName());
                });

        // Row 1: Other
        boolean isFrozen = plugin.getFreezeManager().isFrozen(target);
        // The freeze state is read once per build and captured by the lambda. If another staff
        // member freezes the target after this menu opened, clicking still sends the command
        // chosen at build time.
        setItem(15, createItem(Material.PACKED_ICE, isFrozen ? "<red>Unfreeze" : "<aqua>Freeze",
                List.of((isFrozen ? "<gray>Unfreeze " : "<gray>Freeze ") + target.getName())),
                p -> {
                    p.closeInventory();
                    if (isFrozen) p.performCommand("unfreeze " + target.getName());
                    else p.performCommand("freeze " + target.getName());
                });

        setItem(16, createItem(Material.ITEM_FRAME, "<green>Inspect", List.of("<gray>View inventory of " + target.getName())),
                p -> {
                    // The Player reference can outlive the target's session, so online status is
                    // checked at click time. The inventory is not closed first because opening
                    // InspectGUI replaces the current view.
                    if (target.isOnline()) new InspectGUI(p, target).open();
                    else AdventureUtil.send(p, "<red>" + target.getName() + " is no longer online.");
                });

        // Row 2: Info
        setItem(21, createItem(Material.BOOK, "<aqua>Notes", List.of("<gray>View notes for " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("notes list " + target.getName());
                });
        setItem(22, createItem(Material.WRITABLE_BOOK, "<aqua>History", List.of("<gray>View history for " + target.getName())),
                p -> {
                    p.closeInventory();
                    p.performCommand("history " + target.getName());
                });
        setItem(23, createItem(Material.BARRIER, "<red>Close", null),
                p -> p.closeInventory());

        // Advanced
        setItem(20, createItem(Material.GOLD_NUGGET, "<yellow>Transactions", List.of("<gray>View economy transactions for " + target.getName())),
                p -> { p.closeInventory(); p.performCommand("transactions " + target.getName()); });
        // Slots are numbered row times 9 plus column, counting from 0. Slot 24 is therefore the
        // third row, seventh column, and slots 30 and 31 sit in the fourth and last row of this
        // 36-slot menu.
        setItem(24, createItem(Material.COMMAND_BLOCK, "<blue>Cmd History", List.of("<gray>View command log for " + target.getName())),
                p -> { p.closeInventory(); p.performCommand("cmdhistory " + target.getName()); });
        setItem(30, createItem(Material.DIAMOND_PICKAXE, "<green>Mining Stats", List.of("<gray>View mining statistics for " + target.getName())),
                p -> { p.closeInventory(); p.performCommand("miningstats " + target.getName()); });
        setItem(31, createItem(Material.BOOKSHELF, "<aqua>Activity", List.of("<gray>View activity metrics for " + target.getName())),
                p -> { p.closeInventory(); p.performCommand("activity " + target.getName()); });

        addBorder();
    }
}
