package net.meldanix.listeners;

import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * A frozen player may only run /freezechat. Any other command, frozen or not, ends freeze chat.
 */
public class FreezeCommandListener implements Listener {

    private final MeldaNix plugin;

    public FreezeCommandListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST lets the block come before other listeners handle the command.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // "/freezechat hi" gives "freezechat"; the namespaced "/meldanix:freezechat" counts too.
        String label = event.getMessage().substring(1).split(" ", 2)[0].toLowerCase();
        // The label is lowercased first, so "/FreezeChat" also passes.
        if (label.equals("freezechat") || label.equals("meldanix:freezechat")) return;

        // Runs for every player before the frozen check, so any other command ends freeze chat,
        // frozen or not.
        plugin.getFreezeManager().setFreezeChat(player, false);
        // Players who aren't frozen keep their command.
        if (plugin.getFreezeManager().isFrozen(player)) {
            event.setCancelled(true);
            AdventureUtil.send(player, plugin.getMessages().getString("freeze_command_blocked",
                    "<red>You can't use commands while frozen. Use /freezechat to talk to staff."));
        }
    }
}
