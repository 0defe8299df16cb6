// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();
    void setHealth(double health);
    double getMaxHealth();
}
