// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    // Public here (protected in Bukkit) so the stand-in server can build it.
    public PluginCommand(String name, Plugin owner) {
        super(name);
        owningPlugin = owner;
        executor = owner instanceof CommandExecutor e ? e : null;
    }

    public Plugin getPlugin() { return owningPlugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /**
     * Unlike Bukkit, no check that the plugin is enabled and no CommandException wrapping of
     * executor errors.
     */
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command. Please contact the server administrators if you believe that this is in error.");
            return true;
        }
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        return ok;
    }

    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter c = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> out = c == null ? null : c.onTabComplete(sender, this, alias, args);
        if (out != null) return out;
        out = new ArrayList<>();
        // Bukkit returns nothing for empty args, sorts the names and skips players the sender
        // can't see.
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getName().toLowerCase().startsWith(last)) out.add(p.getName());
        return out;
    }
}
