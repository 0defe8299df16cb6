// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public interface World {
    String getName();
    Environment getEnvironment();
    Location getSpawnLocation();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    List<Player> getPlayers();

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
