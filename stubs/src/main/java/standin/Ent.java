// Stand-in server: what every entity has (players, killed mobs, picked-up items).
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class Ent implements LivingEntity {
    private static final AtomicInteger IDS = new AtomicInteger();
    final StandInServer server;
    final UUID id;
    final String name;
    final EntityType type;
    final int entityId = IDS.incrementAndGet();
    volatile Location location;
    volatile double health = 20;
    volatile EntityDamageEvent lastDamage;
    volatile Player killer;
    final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    final List<PotionEffect> effects = new CopyOnWriteArrayList<>();

    Ent(StandInServer server, UUID id, String name, EntityType type, Location location) {
        this.server = server; this.id = id; this.name = name; this.type = type; this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public int getEntityId() { return entityId; }
    @Override public EntityType getType() { return type; }
    @Override public String getName() { return name; }
    @Override public Server getServer() { return server; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    /**
     * Fires no teleport event and always reports success; Bukkit can cancel or refuse the move and
     * return false.
     */
    @Override public boolean teleport(Location to) { location = to.clone(); return true; }
    @Override public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    @Override public double getHealth() { return health; }
    /**
     * Takes any value, where Bukkit throws IllegalArgumentException outside zero to the maximum
     * health.
     */
    @Override public void setHealth(double health) { this.health = health; }
    /**
     * Always 20 for every kind of entity; Bukkit reads the max-health attribute.
     */
    @Override public double getMaxHealth() { return 20; }
    @Override public Player getKiller() { return killer; }

    @Override public boolean addPotionEffect(PotionEffect effect) {
        removePotionEffect(effect.getType());
        return effects.add(effect);
    }
    @Override public void removePotionEffect(PotionEffectType type) { effects.removeIf(e -> e.getType() == type); }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }

    @Override public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }
    @Override public void removeMetadata(String key, Plugin owningPlugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null && values.removeIf(v -> v.getOwningPlugin() == owningPlugin) && values.isEmpty()) metadata.remove(key);
    }

    // A mob or an item hears nothing and may do nothing.
    @Override public void sendMessage(String message) { }
    @Override public boolean hasPermission(String name) { return false; }
    @Override public boolean isPermissionSet(String name) { return false; }
}
