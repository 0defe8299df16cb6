/*
 * Lists active bans and mutes, 36 to a page, and lets a staff member pardon one after a
 * confirmation menu. Both database lookups run as futures and are combined into one list. Slot
 * filling is then scheduled back onto the server thread, so the items appear after build has
 * already returned. Confirming a pardon reopens the list at the same page once the pardon
 * finishes, and cancelling reopens it straight away.
 */
package net.meldanix.gui;

import java.util.ArrayList;
import java.util.List;

import net.meldanix.models.Punishment;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PunishmentListGUI extends BaseGUI {

    private static final int PAGE_SIZE = 36;

    public PunishmentListGUI(Player player, int page) {
        super(player, "<gold>Active Punishments", 5);
        this.page = page;
    }

    @Override
    public void build() {
        // thenCombine waits for both lookups, and the combined list puts every ban before every
        // mute.
        plugin.getDatabase().getAllActivePunishmentsByType(Punishment.PunishmentType.BAN)
                .thenCombine(plugin.getDatabase().getAllActivePunishmentsByType(Punishment.PunishmentType.MUTE),
                        (bans, mutes) -> {
                            // Combine into one list for display
                            List<Punishment> all = new ArrayList<>();
                            all.addAll(bans);
                            all.addAll(mutes);
                            return all;
                        })
                .thenAccept(all -> {
                    // The future callbacks may finish on another thread. runTask moves the
                    // inventory work onto the main server thread, where Bukkit expects it.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        // Math.max(1, ...) keeps at least one page when the list is empty, so the
                        // clamp below cannot push page to -1.
                        int totalPages = Math.max(1, (int) Math.ceil(all.size() / (double) PAGE_SIZE));
                        if (page >= totalPages) page = totalPages - 1;

                        int start = page * PAGE_SIZE;
                        int end = Math.min(start + PAGE_SIZE, all.size());

                        int slot = 0;
                        for (int i = start; i < end; i++) {
                            Punishment p = all.get(i);
                            OfflinePlayer op = Bukkit.getOfflinePlayer(p.getUuid());
                            // When the server has no stored name for the UUID, the first 8
                            // characters of the UUID string are shown instead.
                            String name = op.getName() != null ? op.getName() : p.getUuid().toString().substring(0, 8);
                            Material mat = p.getType() == Punishment.PunishmentType.BAN
                                    ? Material.REDSTONE_BLOCK : Material.IRON_INGOT;

                            List<String> lore = new ArrayList<>();
                            lore.add("<gray>Reason: " + p.getReason());
                            lore.add("<gray>Staff: " + Bukkit.getOfflinePlayer(p.getStaffUuid()).getName());
                            // A positive expiry is an absolute timestamp in
                            // milliseconds, so the remaining time is that value minus now. Zero or
                            // less passes -1 instead.
                            lore.add("<gray>Expires: " + TimeUtil.formatDuration(
                                    p.getExpiry() > 0 ? p.getExpiry() - System.currentTimeMillis() : -1));
                            lore.add("");
                            lore.add("<red>Click to pardon");

                            setItem(slot++, createItem(mat,
                                            (p.getType() == Punishment.PunishmentType.BAN ? "<red>" : "<gold>") + name,
                                            lore),
                                    clicker -> {
                                        // The lambda captures name, p and the page after clamping,
                                        // so the confirmation acts on the punishment that was
                                        // clicked.
                                        new ConfirmGUI(clicker, "<red>Pardon " + name + "?",
                                                () -> {
                                                    // The success message is sent at once, before the
                                                    // pardon future completes. Only the reopening of the
                                                    // list waits for it.
                                                    AdventureUtil.send(clicker, "<green>" + name + " pardoned.");
                                                    // thenRun may run off the main thread, so reopening
                                                    // the menu is scheduled back onto it.
                                                    plugin.getPunishmentManager().pardon(p.getId()).thenRun(() -> Bukkit.getScheduler()
                                                            .runTask(plugin, () -> new PunishmentListGUI(clicker, page).open()));
                                                },
                                                () -> new PunishmentListGUI(clicker, page).open()
                                        ).open();
                                    });
                        }

                        if (all.isEmpty()) {
                            // Slot 22 is row 2, column 4, the centre of the 45-slot menu.
                            setItem(22, createItem(Material.BARRIER, "<green>No active punishments", null), null);
                        }

                        addNavButtons(page, totalPages,
                                () -> new PunishmentListGUI(player, page - 1).open(),
                                () -> new PunishmentListGUI(player, page + 1).open());
                    });
                });
    }
}
