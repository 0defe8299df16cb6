// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, ITEM, ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, WITCH, COW, PIG, SHEEP, CHICKEN, VILLAGER, IRON_GOLEM
}
