// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.player;

import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private boolean cancel;
    private final String message, format = "<%1$s> %2$s";
    private final Set<Player> recipients;

    /**
     * async is ignored, and message and format stay fixed, having no setters as in Bukkit.
     */
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> players) {
        super(who);
        this.message = message;
        recipients = players;
    }

    public String getMessage() { return message; }
    public String getFormat() { return format; }
    public Set<Player> getRecipients() { return recipients; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
