// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerDeathEvent extends EntityDeathEvent {
    private final String deathMessage;

    public PlayerDeathEvent(Player player, List<ItemStack> drops, String deathMessage) {
        super(player, drops);
        this.deathMessage = deathMessage;
    }

    @Override public Player getEntity() { return (Player) entity; }
    public String getDeathMessage() { return deathMessage; }
}
