/*
 * Freezes and unfreezes players for staff. freeze stores who froze the target and when, sends both
 * sides a message read from the messages file (with a built-in default when the key is missing)
 * and saves a FREEZE staff action. unfreeze deletes that entry, turns the target's freeze chat
 * off, messages both sides and saves an UNFREEZE action. Freeze chat is a separate set that
 * setFreezeChat toggles for any player, and removeAll empties both collections at once.
 */
package net.meldanix.managers;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.meldanix.MeldaNix;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;

/**
 * Tracks frozen players by UUID, with the staff member who froze them, and which of them have
 * freeze chat on. Both collections are concurrent because the chat listener reads them off the
 * main thread.
 */
public class FreezeManager {

    private final MeldaNix plugin;
    /**
     * Holds one entry per frozen player. Freezing a player who is already frozen overwrites the
     * entry, so the staff name and time become those of the latest freeze.
     */
    private final Map<UUID, FreezeData> frozen = new ConcurrentHashMap<>();
    /**
     * Not tied to frozen: setFreezeChat adds a player whether or not they are frozen, and unfreeze
     * removes the target from it together with the freeze.
     */
    private final Set<UUID> freezeChat = ConcurrentHashMap.newKeySet();

    public FreezeManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public void freeze(Player target, Player staff) {
        // There is no isFrozen check, so a second freeze resends both messages and saves another
        // FREEZE action.
        frozen.put(target.getUniqueId(), new FreezeData(staff.getUniqueId(), staff.getName(), System.currentTimeMillis()));
        AdventureUtil.send(target, plugin.getMessages()
                .getString("freeze_message", "<red>You have been frozen by %staff%. Use /freezechat to talk to them.")
                .replace("%staff%", staff.getName()));
        AdventureUtil.send(staff, plugin.getMessages()
                .getString("freeze_staff", "<aqua>You froze %player%.")
                .replace("%player%", target.getName()));
        plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staff.getName(),
                StaffAction.ActionType.FREEZE, target.getUniqueId(), target.getName(), "Frozen"));
    }

    /**
     * Returns false, and does nothing else, when the target is not frozen.
     */
    public boolean unfreeze(Player target, Player staff) {
        // The map's remove tests and removes in one step, so of two unfreezes of the same player
        // only one gets past here and sends messages.
        if (frozen.remove(target.getUniqueId()) == null) return false;
        freezeChat.remove(target.getUniqueId());
        AdventureUtil.send(target, plugin.getMessages()
                .getString("unfreeze_message", "<green>You have been unfrozen by %staff%.")
                .replace("%staff%", staff.getName()));
        AdventureUtil.send(staff, plugin.getMessages()
                .getString("unfreeze_staff", "<green>You unfroze %player%.")
                .replace("%player%", target.getName()));
        plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staff.getName(),
                StaffAction.ActionType.UNFREEZE, target.getUniqueId(), target.getName(), "Unfrozen"));
        return true;
    }

    public boolean isFrozen(Player player) {
        return frozen.containsKey(player.getUniqueId());
    }

    /**
     * Returns null when the player is not frozen.
     */
    public FreezeData getFreezeData(Player player) {
        return frozen.get(player.getUniqueId());
    }

    /**
     * This is the live map, not a copy: removing through it unfreezes a player without messages or
     * a staff action.
     */
    public Map<UUID, FreezeData> getFrozen() {
        return frozen;
    }

    public int getFrozenCount() {
        return frozen.size();
    }

    public void setFreezeChat(Player player, boolean enabled) {
        if (enabled) {
            freezeChat.add(player.getUniqueId());
        } else {
            freezeChat.remove(player.getUniqueId());
        }
    }

    public boolean isInFreezeChat(Player player) {
        return freezeChat.contains(player.getUniqueId());
    }

    /**
     * Drops every freeze and freeze chat entry without messaging anyone or saving staff actions.
     */
    public void removeAll() {
        frozen.clear();
        freezeChat.clear();
    }

    public static class FreezeData {
        private final UUID staffUuid;
        private final String staffName;
        private final long frozenAt;

        /**
         * frozenAt is the time the freeze began, in ms; the frozen list shows it after "Frozen:".
         */
        public FreezeData(UUID staffUuid, String staffName, long frozenAt) {
            this.staffUuid = staffUuid;
            this.staffName = staffName;
            this.frozenAt = frozenAt;
        }

        public UUID getStaffUuid() {
            return staffUuid;
        }

        public String getStaffName() {
            return staffName;
        }

        public long getFrozenAt() {
            return frozenAt;
        }
    }
}
