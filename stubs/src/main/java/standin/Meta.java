// Stand-in server: item meta (name, lore, enchantments, damage; a skull's owner). Written to streams as MiniMessage text.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.SkullMeta;

public class Meta implements Damageable {
    private static final Map<String, Enchantment> ENCHANTMENTS = new ConcurrentHashMap<>();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacySection();
    private static final MiniMessage MM = MiniMessage.miniMessage();
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;

    public static Meta of(Material type) { return type == Material.PLAYER_HEAD ? new Skull() : new Meta(); }

    public static int maxStack(Material type) {
        // Only tools and armour matched by name suffix, and ender pearls, get limits below 64;
        // items the game caps lower, such as bows, hoes or snowballs, get 64 here.
        return type.name().matches(".*_(PICKAXE|SWORD|AXE|SHOVEL|HELMET|CHESTPLATE|LEGGINGS|BOOTS)") ? 1 : type == Material.ENDER_PEARL ? 16 : 64;
    }

    /** One instance per key, e.g. "efficiency". */
    static Enchantment enchantment(String key) {
        return ENCHANTMENTS.computeIfAbsent(key.toLowerCase(), k -> new Enchantment() {
            private final NamespacedKey nk = NamespacedKey.minecraft(k);
            @Override public NamespacedKey getKey() { return nk; }
        });
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { displayName = name; }
    @Override public String getDisplayName() { return displayName == null ? "" : LEGACY.serialize(displayName); }
    @Override public void setDisplayName(String name) { displayName = name == null ? null : LEGACY.deserialize(name); }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }
    @Override public void setLore(List<String> lines) { lore = lines == null ? null : new ArrayList<>(lines.stream().map(LEGACY::deserialize).toList()); }
    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
    /**
     * Ignores the restriction flag and always returns true; Bukkit refuses levels outside the
     * enchantment's range unless told to ignore it, and returns false when the level is unchanged.
     */
    @Override public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) { enchants.put(ench, level); return true; }
    @Override public int getDamage() { return damage; }

    @Override public Meta clone() {
        try {
            Meta c = (Meta) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            return c;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", MM.serialize(displayName));
        if (lore != null) map.put("lore", new ArrayList<>(lore.stream().map(MM::serialize).toList()));
        Map<String, Integer> ench = new LinkedHashMap<>();
        enchants.forEach((e, level) -> ench.put(e.getKey().getKey(), level));
        if (!ench.isEmpty()) map.put("enchants", ench);
        if (damage > 0) map.put("damage", damage);
        return map;
    }

    @SuppressWarnings("unchecked")
    public static Meta deserialize(Map<String, Object> map) {
        Meta m = map.containsKey("skull-owner") ? new Skull() : new Meta();
        if (map.get("display-name") instanceof String s) m.displayName = MM.deserialize(s);
        if (map.get("lore") instanceof List<?> l) m.lore = new ArrayList<>(l.stream().map(s -> MM.deserialize((String) s)).toList());
        if (map.get("enchants") instanceof Map<?, ?> e) ((Map<String, Integer>) e).forEach((k, v) -> m.enchants.put(enchantment(k), v));
        if (map.get("damage") instanceof Integer d) m.damage = d;
        if (m instanceof Skull skull && map.get("skull-owner") instanceof String id && !id.isEmpty()) skull.owner = Bukkit.getOfflinePlayer(UUID.fromString(id));
        return m;
    }

    public static final class Skull extends Meta implements SkullMeta {
        private OfflinePlayer owner;

        @Override public boolean setOwningPlayer(OfflinePlayer owner) { this.owner = owner; return true; }
        @Override public Skull clone() { return (Skull) super.clone(); }

        @Override public Map<String, Object> serialize() {
            Map<String, Object> map = super.serialize();
            // Writes an empty owner when none is set, where Bukkit leaves the key out.
            map.put("skull-owner", owner == null ? "" : owner.getUniqueId().toString());
            return map;
        }
    }
}
