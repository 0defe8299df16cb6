/*
 * A static registry that maps inventory slots to click actions, plus a per-player click throttle.
 * Keys have the form "<inventory hashCode>:<slot>", so registerAction, getAction and clearActions
 * only match when given the same Inventory object. Both maps are concurrent, so they can be read
 * and written from any thread.
 */
package net.meldanix.gui;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class GUIManager {

    private static final Map<String, Consumer<Player>> actions = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();

    public static void registerAction(Inventory inv, int slot, Consumer<Player> action) {
        String key = inv.hashCode() + ":" + slot;
        // A null action removes any existing entry for the slot, leaving it with no click action.
        if (action != null) {
            actions.put(key, action);
        } else {
            actions.remove(key);
        }
    }

    public static Consumer<Player> getAction(Inventory inv, int slot) {
        return actions.get(inv.hashCode() + ":" + slot);
    }

    public static void clearActions(Inventory inv) {
        // Removes every key with this inventory's hash prefix, i.e. all of its slots at once.
        actions.entrySet().removeIf(e -> e.getKey().startsWith(inv.hashCode() + ":"));
    }

    public static boolean checkCooldown(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();
        Long last = cooldowns.get(uuid);
        // Rejects a click within 200 ms of the last accepted one. Example: accepted at 1000, a
        // click at 1150 is rejected and one at 1200 is accepted. Rejected clicks do not reset the
        // timestamp.
        if (last != null && now - last < 200) {
            return false;
        }
        cooldowns.put(uuid, now);
        return true;
    }
}
