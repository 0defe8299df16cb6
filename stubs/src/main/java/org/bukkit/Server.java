// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    String getVersion();
    String getBukkitVersion();
    boolean getOnlineMode();
    String getMotd();
    Logger getLogger();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    Player getPlayer(UUID id);
    OfflinePlayer getOfflinePlayer(String name);
    OfflinePlayer getOfflinePlayer(UUID id);
    PluginCommand getPluginCommand(String name);
    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
    int broadcast(Component message);
    Inventory createInventory(InventoryHolder owner, int size, Component title);
}
