// Stand-in server: an item lying on the ground, for pick-ups.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class DroppedItem extends Ent implements Item {
    private final ItemStack stack;

    DroppedItem(StandInServer server, ItemStack stack, Location at) {
        super(server, UUID.randomUUID(), "Item", EntityType.ITEM, at);
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack; }
}
