// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
