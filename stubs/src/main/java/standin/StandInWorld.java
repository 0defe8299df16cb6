// Stand-in server: the one world; blocks are air until set.
package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<String, StandInBlock> blocks = new ConcurrentHashMap<>();

    StandInWorld(StandInServer server, String name) { this.server = server; this.name = name; }

    @Override public String getName() { return name; }
    @Override public Environment getEnvironment() { return Environment.NORMAL; }
    /**
     * The spawn is fixed at 0.5, 64, 0.5 in this stub and cannot be moved, unlike a real world,
     * whose spawn location can be set.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    @Override public Block getBlockAt(int x, int y, int z) { return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new StandInBlock(this, x, y, z)); }
    @Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
    @Override public List<Player> getPlayers() { return server.online.stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList(); }
}
