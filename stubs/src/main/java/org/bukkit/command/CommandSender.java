// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.Server;

/** Implementations deliver sendMessage(Component) themselves: Audience's default drops it. */
public interface CommandSender extends Audience {
    void sendMessage(String message);
    String getName();
    Server getServer();
    boolean hasPermission(String name);
    boolean isPermissionSet(String name);
}
