package net.meldanix.managers;

import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;
import net.meldanix.models.CommandLog;

import org.bukkit.entity.Player;

/**
 * Logs the commands players run, with their result.
 */
public class CommandHistoryManager {

    private final MeldaNix plugin;

    public CommandHistoryManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * The command is stored without its leading slash; args is null for a command run without
     * arguments.
     */
    public CompletableFuture<Integer> logCommand(Player player, String command, String args, CommandLog.Result result) {
        // The name is taken now, beside the UUID, so the entry shows the name the player had when
        // running the command.
        return plugin.getDatabase().logCommand(
                new CommandLog(player.getUniqueId(), player.getName(), command, args, result));
    }
}
