// Stand-in for the Paper API: only the members MeldaNix and adventure-platform-bukkit use.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
