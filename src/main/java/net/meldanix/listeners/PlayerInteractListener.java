package net.meldanix.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.meldanix.MeldaNix;
import net.meldanix.gui.MainMenuGUI;
import net.meldanix.gui.PlayerActionGUI;
import net.meldanix.gui.PlayerListGUI;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Makes the staff items from StaffModeManager.giveStaffItems work. In staff mode an item counts as
 * a staff item by its material and the display name giveStaffItems gives it. Bukkit fires each
 * interact event once per hand, so the off hand is ignored.
 */
public class PlayerInteractListener implements Listener {

    private final MeldaNix plugin;

    /**
     * Names must match giveStaffItems exactly, colour codes included. An item of the same material
     * with any other name is not a staff item.
     */
    private static final Map<Material, String> STAFF_ITEMS = Map.of(
            Material.COMPASS, "§6Random Teleport", Material.BOOK, "§cPunishment Book",
            Material.NETHER_STAR, "§bPlayer Selector", Material.CHEST, "§dStaff Menu",
            Material.PACKED_ICE, "§bFreeze Player", Material.STICK, "§eBreadcrumb Tool",
            Material.BARRIER, "§cExit Staff Mode");

    public PlayerInteractListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // getItem is null for an empty hand, and isStaffItem returns false for null.
        if (event.getHand() != EquipmentSlot.HAND || !isStaffItem(event.getItem())
                || !plugin.getStaffModeManager().isInStaffMode(player)) return;

        // getItem is not null here, because isStaffItem passed.
        Material type = event.getItem().getType();
        boolean right = event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK;
        boolean left = event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK;

        // BOOK and PACKED_ICE do nothing here; they act on a clicked player below. Only STICK uses
        // a left click.
        if (right && type == Material.COMPASS) {
            randomTeleport(player);
        } else if (right && type == Material.NETHER_STAR) {
            new PlayerListGUI(player, 0).open();
        } else if (right && type == Material.CHEST) {
            new MainMenuGUI(player).open();
        } else if (right && type == Material.BARRIER) {
            plugin.getStaffModeManager().disable(player);
        } else if (left && type == Material.STICK) {
            plugin.setBreadcrumb(player, player.getLocation());
            AdventureUtil.send(player, plugin.getMessages().getString("breadcrumb_set",
                    "<green>Breadcrumb marked. Use /breadcrumb to return here."));
        } else {
            // Any other item and click leaves the event uncancelled.
            return;
        }
        // Cancelled so the item doesn't also do its normal use, such as placing the chest.
        event.setCancelled(true);
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        // Only a clicked player counts. This event is a right click.
        if (event.getHand() != EquipmentSlot.HAND || !(event.getRightClicked() instanceof Player target)
                || !isStaffItem(player.getInventory().getItemInMainHand())
                || !plugin.getStaffModeManager().isInStaffMode(player)) return;

        switch (player.getInventory().getItemInMainHand().getType()) {
            // On a player the compass sets a target, rather than teleporting at random.
            case COMPASS -> plugin.getTargetManager().setTarget(player, target);
            case BOOK -> new PlayerActionGUI(player, target, 0).open();
            case PACKED_ICE -> {
                // Packed ice switches the freeze state of the clicked player.
                if (plugin.getFreezeManager().isFrozen(target)) plugin.getFreezeManager().unfreeze(target, player);
                else plugin.getFreezeManager().freeze(target, player);
            }
            default -> {
                // Other items return before the cancel, so the event goes ahead.
                return;
            }
        }
        event.setCancelled(true);
    }

    private static boolean isStaffItem(ItemStack item) {
        // A material not in the map gives null, and equals(null) is false.
        return item != null && item.hasItemMeta() && item.getItemMeta().getDisplayName().equals(STAFF_ITEMS.get(item.getType()));
    }

    private void randomTeleport(Player player) {
        // Copied into a list so the staff member can be removed and an index picked.
        List<Player> others = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Removing the staff member means they are never sent to their own spot.
        others.remove(player);
        if (others.isEmpty()) {
            AdventureUtil.send(player, plugin.getMessages().getString("random_teleport_none",
                    "<gray>No other players online."));
            return;
        }
        // nextInt(size) gives 0 to size - 1, so each other player is equally likely.
        Player target = others.get(ThreadLocalRandom.current().nextInt(others.size()));
        player.teleport(target.getLocation());
        AdventureUtil.send(player, plugin.getMessages().getString("random_teleport",
                "<green>Teleported to <white>%player%").replace("%player%", target.getName()));
    }
}
