// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();
}
