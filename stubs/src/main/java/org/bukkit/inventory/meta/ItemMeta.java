// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.enchantments.Enchantment;

public interface ItemMeta extends Cloneable, ConfigurationSerializable {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component displayName);
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<Component> lore();
    void lore(List<? extends Component> lore);
    void setLore(List<String> lore);
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    ItemMeta clone();
}
