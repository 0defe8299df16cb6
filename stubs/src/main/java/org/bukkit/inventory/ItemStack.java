// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = type; this.amount = amount; }

    public Material getType() { return type; }
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return standin.Meta.maxStack(type); }
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return type.isAir() ? null : meta != null ? meta.clone() : standin.Meta.of(type); }
    /**
     * Always returns true; Bukkit returns false for meta that does not fit the type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) { meta = itemMeta == null ? null : itemMeta.clone(); return true; }
    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public boolean isSimilar(ItemStack o) {
        return o != null && o.type == type && (meta == null ? o.meta == null : o.meta != null && meta.serialize().equals(o.meta.serialize()));
    }

    @Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    @Override public int hashCode() { return type.hashCode() * 31 + amount; }
    @Override public ItemStack clone() {
        try {
            ItemStack c = (ItemStack) super.clone();
            c.meta = meta == null ? null : meta.clone();
            return c;
        } catch (CloneNotSupportedException e) { throw new Error(e); }
    }

    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        // Always written; Bukkit omits amount 1 and adds a version key.
        map.put("amount", amount);
        if (meta != null) map.put("meta", meta);
        return map;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        // Needs an amount entry; Bukkit defaults a missing amount to 1.
        ItemStack item = new ItemStack(Material.valueOf((String) args.get("type")), (Integer) args.get("amount"));
        item.meta = (ItemMeta) args.get("meta");
        return item;
    }
}
