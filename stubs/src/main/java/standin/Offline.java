// Stand-in server: a player by name and UUID who is not (or not yet) online.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

final class Offline implements OfflinePlayer {
    private final StandInServer server;
    private final String name;
    private final UUID id;

    Offline(StandInServer server, String name, UUID id) { this.server = server; this.name = name; this.id = id; }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return server.getPlayer(id) != null; }
    @Override public Player getPlayer() { return server.getPlayer(id); }
    @Override public boolean hasPlayedBefore() { return server.known.containsKey(id); }
    @Override public boolean equals(Object o) { return o instanceof OfflinePlayer p && p.getUniqueId().equals(id); }
    @Override public int hashCode() { return id.hashCode(); }
}
