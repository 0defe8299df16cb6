// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.Metadatable;

public interface Entity extends Metadatable, CommandSender {
    UUID getUniqueId();
    int getEntityId();
    EntityType getType();
    Location getLocation();
    World getWorld();
    boolean teleport(Location location);
    EntityDamageEvent getLastDamageCause();
}
