// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public abstract class Enchantment {
    public abstract NamespacedKey getKey();
}
