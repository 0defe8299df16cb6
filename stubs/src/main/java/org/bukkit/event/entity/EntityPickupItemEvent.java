// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {
    private final Item item;
    private boolean cancel;

    /**
     * remaining is ignored here; Bukkit keeps it for getRemaining.
     */
    public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) { super(entity); this.item = item; }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    public Item getItem() { return item; }
    @Override public boolean isCancelled() { return cancel; }
    @Override public void setCancelled(boolean cancel) { this.cancel = cancel; }
}
