// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.plugin.Plugin;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();
    InetSocketAddress getAddress();
    int getPing();
    void kick(Component message);
    boolean performCommand(String command);
    void hidePlayer(Plugin plugin, Player player);
    void showPlayer(Plugin plugin, Player player);
    boolean canSee(Player player);
    boolean getAllowFlight();
    void setAllowFlight(boolean flight);
    boolean isFlying();
    void setFlying(boolean value);
    int getFoodLevel();
    void setFoodLevel(int value);
    float getSaturation();
    void setSaturation(float value);
    int getLevel();
    void setLevel(int level);
    float getExp();
    void setExp(float exp);
    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data);
}
