package net.meldanix.listeners;

import java.util.ArrayList;
import java.util.List;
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
 * Makes the staff items from StaffModeManager.giveStaffItems work. An item counts as a staff item
 * by its material and the display name StaffModeManager gives it, and only in staff mode. Bukkit
 * fires each interact event once per hand, so the off hand is ignored.
 */
public class PlayerInteractListener implements Listener {

    private final MeldaNix plugin;

    public PlayerInteractListener(MeldaNix plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        if (event.getHand() != EquipmentSlot.HAND || !plugin.getStaffModeManager().isInStaffMode(player)) return;

        boolean right = event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK;
        boolean left = event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK;

        if (right && isStaffItem(item, Material.COMPASS, "§6Random Teleport")) {
            randomTeleport(player);
        } else if (right && isStaffItem(item, Material.NETHER_STAR, "§bPlayer Selector")) {
            new PlayerListGUI(player, 0).open();
        } else if (right && isStaffItem(item, Material.CHEST, "§dStaff Menu")) {
            new MainMenuGUI(player).open();
        } else if (right && isStaffItem(item, Material.BARRIER, "§cExit Staff Mode")) {
            plugin.getStaffModeManager().disable(player);
        } else if (left && isStaffItem(item, Material.STICK, "§eBreadcrumb Tool")) {
            plugin.setBreadcrumb(player, player.getLocation());
            AdventureUtil.send(player, plugin.getMessages().getString("breadcrumb_set",
                    "<green>Breadcrumb marked. Use /breadcrumb to return here."));
        } else {
            return;
        }
        event.setCancelled(true);
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        if (event.getHand() != EquipmentSlot.HAND || !(event.getRightClicked() instanceof Player target)
                || !plugin.getStaffModeManager().isInStaffMode(player)) return;
        ItemStack item = player.getInventory().getItemInMainHand();

        if (isStaffItem(item, Material.COMPASS, "§6Random Teleport")) {
            plugin.getTargetManager().setTarget(player, target);
        } else if (isStaffItem(item, Material.BOOK, "§cPunishment Book")) {
            new PlayerActionGUI(player, target, 0).open();
        } else if (isStaffItem(item, Material.PACKED_ICE, "§bFreeze Player")) {
            if (plugin.getFreezeManager().isFrozen(target)) plugin.getFreezeManager().unfreeze(target, player);
            else plugin.getFreezeManager().freeze(target, player);
        } else {
            return;
        }
        event.setCancelled(true);
    }

    private void randomTeleport(Player player) {
        List<Player> others = new ArrayList<>(Bukkit.getOnlinePlayers());
        others.remove(player);
        if (others.isEmpty()) {
            AdventureUtil.send(player, plugin.getMessages().getString("random_teleport_none",
                    "<gray>No other players online."));
            return;
        }
        Player target = others.get(ThreadLocalRandom.current().nextInt(others.size()));
        player.teleport(target.getLocation());
        AdventureUtil.send(player, plugin.getMessages().getString("random_teleport",
                "<green>Teleported to <white>%player%").replace("%player%", target.getName()));
    }

    private static boolean isStaffItem(ItemStack item, Material material, String displayName) {
        return item != null && item.getType() == material && item.hasItemMeta()
                && displayName.equals(item.getItemMeta().getDisplayName());
    }
}
