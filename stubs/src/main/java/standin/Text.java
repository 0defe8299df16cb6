// Stand-in server: how text and items are printed by the console.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

final class Text {
    private Text() {}

    static String plain(Component c) { return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c); }

    static String strip(String legacy) { return legacy == null ? "" : legacy.replaceAll("§.", ""); }

    /** MATERIAL[ xN][ "name"][ [enchantment:level,...]][ | lore | lore] */
    static String item(ItemStack item) {
        StringBuilder sb = new StringBuilder(item.getType().name());
        if (item.getAmount() != 1) sb.append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return sb.toString();
        if (meta.hasDisplayName()) sb.append(" \"").append(plain(meta.displayName())).append('"');
        List<String> ench = new ArrayList<>();
        for (Map.Entry<Enchantment, Integer> e : meta.getEnchants().entrySet()) ench.add(e.getKey().getKey().getKey() + ":" + e.getValue());
        if (!ench.isEmpty()) sb.append(" [").append(String.join(",", ench)).append(']');
        if (meta.hasLore()) for (Component line : meta.lore()) sb.append(" | ").append(plain(line));
        return sb.toString();
    }
}
