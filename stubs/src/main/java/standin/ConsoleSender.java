// Stand-in server: the console. What it receives is printed as "[console] text".
package standin;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;

final class ConsoleSender implements ConsoleCommandSender {
    private final StandInServer server;

    ConsoleSender(StandInServer server) { this.server = server; }

    @Override public void sendMessage(String message) { server.deliver("console", Text.strip(message)); }
    @Override public void sendMessage(Component message) { server.deliver("console", Text.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public Server getServer() { return server; }
    /**
     * Grants every node, even false-default ones that Bukkit's operator console refuses.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isPermissionSet(String name) { return false; }
}
