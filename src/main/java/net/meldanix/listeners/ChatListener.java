package net.meldanix.listeners;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.MeldaNix;
import net.meldanix.managers.FreezeManager;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Routes chat, in this order: freeze chat to the staff who froze the player, muted players
 * refused, report chat to its participants, staff chat to meldanix.mod holders (and Redis). The
 * event runs off the main thread, so the staff chat set is concurrent.
 */
public class ChatListener implements Listener {

    private final MeldaNix plugin;
    private final Set<UUID> staffChat = ConcurrentHashMap.newKeySet();

    public ChatListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public void toggleStaffChat(Player player) {
        // remove returns false when the UUID is absent, so one call switches the state: absent
        // means add, present means drop.
        if (!staffChat.remove(player.getUniqueId())) {
            staffChat.add(player.getUniqueId());
        }
    }

    public boolean isInStaffChat(Player player) {
        return staffChat.contains(player.getUniqueId());
    }

    /**
     * LOWEST lets this routing cancel a message before later listeners act on it. Messages that
     * are already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        String message = event.getMessage();

        // Freeze chat comes before the mute check, so a muted frozen player can still answer staff,
        // as /freezechat <message> lets them.
        FreezeManager freeze = plugin.getFreezeManager();
        FreezeManager.FreezeData data = freeze.getFreezeData(player);
        // Both must hold: the player is frozen and has freeze chat on.
        if (data != null && freeze.isInFreezeChat(player)) {
            event.setCancelled(true);
            // Legacy colour codes with the raw text, so the message is not read as MiniMessage.
            String line = "§4§lFROZEN §8» §7" + player.getName() + ": §f" + message;
            Player staff = plugin.getServer().getPlayer(data.getStaffUuid());
            // If the staff member is offline, only the frozen player sees the line.
            if (staff != null) staff.sendMessage(line);
            player.sendMessage(line);
            return;
        }

        if (plugin.getPunishmentManager().isMuted(player.getUniqueId())) {
            event.setCancelled(true);
            AdventureUtil.send(player, plugin.getMessages().getString("muted_chat", "<red>You are muted."));
            return;
        }

        // Comes after the mute check, so a muted player can't talk in a report session either.
        if (plugin.getReportChatManager().isInSession(player)) {
            event.setCancelled(true);
            plugin.getReportChatManager().handleChat(player, message);
            return;
        }

        // Checked last, so report chat wins over staff chat. Chat that matches no branch goes out
        // as normal.
        if (isInStaffChat(player)) {
            event.setCancelled(true);
            // Player text is escaped so it cannot inject MiniMessage tags.
            String text = plugin.getMessages()
                    .getString("staffchat_format", "<dark_aqua>[Staff] <aqua>%player%<gray>: <white>%message%")
                    .replace("%player%", player.getName())
                    .replace("%message%", MiniMessage.miniMessage().escapeTags(message));
            // Local staff get the line now. The same MiniMessage string goes to Redis for the
            // other servers.
            AdventureUtil.broadcast(text, "meldanix.mod");
            plugin.getRedis().publish("STAFFCHAT", text);
        }
    }
}
