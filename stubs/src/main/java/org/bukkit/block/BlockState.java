// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Block getBlock();
    Material getType();
}
