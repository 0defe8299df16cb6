/*
 * Switches a player into and out of staff mode. On entry it saves the player's game mode,
 * inventory, flight, hunger, experience, health and potion effects in a PlayerState, then resets
 * them. It also hands out the configured staff tools, can vanish the player and logs the action.
 * On exit it puts that saved state back. The UUID set and the map of saved states change together:
 * enable adds to both and disable removes from both. Leaving also ends vanish and drops any target
 * held by the target manager, and removeAll runs the exit path for each online member before
 * emptying both collections.
 */
package net.meldanix.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.meldanix.MeldaNix;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public class StaffModeManager {

    private final MeldaNix plugin;
    /**
     * UUIDs currently in staff mode; toggle and isInStaffMode decide on this set alone, whether or
     * not a saved state exists.
     */
    private final Set<UUID> staffModePlayers = new HashSet<>();
    /**
     * State saved on entry, keyed by UUID; disable removes the entry, so each saved state is put
     * back at most once.
     */
    private final Map<UUID, PlayerState> savedStates = new HashMap<>();

    public StaffModeManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns the new state: true when the player has just entered staff mode, false when they
     * have just left it.
     */
    public boolean toggle(Player player) {
        UUID uuid = player.getUniqueId();

        if (staffModePlayers.contains(uuid)) {
            disable(player);
            return false;
        } else {
            enable(player);
            return true;
        }
    }

    /**
     * Enters staff mode without checking membership first, so the saved state is whatever the
     * player holds at the moment of the call and replaces any earlier entry for the same UUID.
     */
    public void enable(Player player) {
        UUID uuid = player.getUniqueId();
        staffModePlayers.add(uuid);

        FileConfiguration config = plugin.getConfig();

        PlayerState state = new PlayerState();
        state.gameMode = player.getGameMode();
        // Flight is read before the game mode changes, as a change of game mode resets it.
        boolean allowFlight = player.getAllowFlight();
        boolean flying = player.isFlying();
        // Any value other than spectator or adventure, compared without case, falls to the default
        // branch and gives Creative, as does a missing key.
        String modeStyle = config.getString("staffmode.mode_style", "creative");
        GameMode mode;
        switch (modeStyle.toLowerCase()) {
            case "spectator" -> mode = GameMode.SPECTATOR;
            case "adventure" -> mode = GameMode.ADVENTURE;
            default -> mode = GameMode.CREATIVE;
        }

        // The builder permission overrides the configured style, e.g. a mode_style of spectator
        // still puts a builder in Creative.
        if (player.hasPermission("meldanix.staffmode.builder")) {
            mode = GameMode.CREATIVE; 
        }
        player.setGameMode(mode);

        // With save_inventory false the inventory is neither saved nor cleared and
        // inventoryContents stays null, which disable uses to skip restoring; the tools are then
        // placed into the existing inventory.
        if (config.getBoolean("staffmode.save_inventory", true)) {
            state.inventoryContents = player.getInventory().getContents();
            state.armorContents = player.getInventory().getArmorContents();
            player.getInventory().clear();
        }

        // With save_flight false flight is left untouched and allowFlight stays null, which makes
        // disable switch flight off on exit.
        if (config.getBoolean("staffmode.save_flight", true)) {
            state.allowFlight = allowFlight;
            state.flying = flying;
            player.setAllowFlight(true);
            player.setFlying(true);
        }

        // Hunger, experience, health and effects are saved whatever the save_* settings say.
        state.foodLevel = player.getFoodLevel();
        state.saturation = player.getSaturation();
        state.xpLevel = player.getLevel();
        state.xpProgress = player.getExp();
        // Copied into its own list before the effects are removed below.
        state.potionEffects = new ArrayList<>(player.getActivePotionEffects());
        state.health = player.getHealth();
        state.maxHealth = player.getMaxHealth();

        // While in staff mode the player has a full food bar, saturation 10, zero experience and
        // full health.
        player.setFoodLevel(20);
        player.setSaturation(10f);
        player.setLevel(0);
        player.setExp(0);
        player.setHealth(player.getMaxHealth());

        // Walks a separate list so that removing effects does not alter the collection being
        // iterated.
        for (PotionEffect effect : new ArrayList<>(player.getActivePotionEffects())) {
            player.removePotionEffect(effect.getType());
        }

        savedStates.put(uuid, state);

        // The tools are set into their configured slots after the state is stored, overwriting
        // whatever those slots hold.
        giveStaffItems(player);

        // The vanish manager sends its own message and logs its own action in addition to the ones
        // below.
        if (config.getBoolean("staffmode.auto_vanish_on_staffmode", true)) {
            plugin.getVanishManager().setVanished(player, true);
        }

        plugin.getAdventure().player(player).sendMessage(AdventureUtil.parse(
                plugin.getMessages().getString("staffmode_enabled", "<green>⚡ Staff Mode enabled.")));

        plugin.getDatabase().saveAction(new StaffAction(
                uuid, player.getName(), StaffAction.ActionType.STAFFMODE_ON,
                null, null, "Staff Mode enabled"));
    }

    /**
     * Leaves staff mode and restores the saved state; if the player was not in staff mode there is
     * no saved state, and only vanish removal, target removal, clearing, the message and the log
     * entry take place.
     */
    public void disable(Player player) {
        UUID uuid = player.getUniqueId();
        staffModePlayers.remove(uuid);

        // Vanish is turned off here whether or not enable turned it on.
        plugin.getVanishManager().setVanished(player, false);

        // Stops this player's target marker task and forgets their target.
        plugin.getTargetManager().removeTarget(player);

        // Removes the staff tools before any saved contents are put back.
        player.getInventory().clear();

        PlayerState state = savedStates.remove(uuid);
        if (state != null) {
            if (state.inventoryContents != null) {
                player.getInventory().setContents(state.inventoryContents);
                player.getInventory().setArmorContents(state.armorContents);
            }

            // The game mode goes back first, since changing it resets flight.
            if (state.gameMode != null) {
                player.setGameMode(state.gameMode);
            }

            // A null allowFlight means flight was not saved, so flight is switched off; a null
            // flying value counts as not flying.
            if (state.allowFlight != null) {
                player.setAllowFlight(state.allowFlight);
                player.setFlying(state.flying != null && state.flying);
            } else {
                player.setAllowFlight(false);
                player.setFlying(false);
            }

            // foodLevel keeps its -1 default only if never set; a saved 0 also fails this check,
            // so a player who entered with an empty food bar keeps the full bar from staff mode.
            if (state.foodLevel > 0) player.setFoodLevel(state.foodLevel);
            player.setSaturation(state.saturation);
            player.setLevel(state.xpLevel);
            player.setExp(state.xpProgress);

            // Health is capped at the current maximum, e.g. a saved 24.0 with a maximum of 20.0
            // restores 20.0; a saved value of 0 or below is skipped.
            if (state.health > 0) {
                player.setHealth(Math.min(state.health, player.getMaxHealth()));
            }

            // Effects are re-added as captured, so their durations are those that remained at
            // entry.
            for (PotionEffect effect : state.potionEffects) {
                player.addPotionEffect(effect);
            }
        }

        plugin.getAdventure().player(player).sendMessage(AdventureUtil.parse(
                plugin.getMessages().getString("staffmode_disabled", "<gray>⚡ Staff Mode disabled.")));

        plugin.getDatabase().saveAction(new StaffAction(
                uuid, player.getName(), StaffAction.ActionType.STAFFMODE_OFF,
                null, null, "Staff Mode disabled"));
    }

    /**
     * Changes only the game mode of a player already in staff mode; the config and the saved state
     * are untouched. An unrecognised style does nothing and sends no message, and a builder may
     * only pick Creative.
     */
    public void setStaffModeStyle(Player player, String style) {
        if (!isInStaffMode(player)) return;
        
        GameMode mode = switch (style.toLowerCase()) {
            case "spectator" -> GameMode.SPECTATOR;
            case "adventure" -> GameMode.ADVENTURE;
            case "creative" -> GameMode.CREATIVE;
            default -> null;
        };

        if (mode != null) {
            if (player.hasPermission("meldanix.staffmode.builder") && mode != GameMode.CREATIVE) {
                AdventureUtil.send(player, "<red>Builders must use Creative mode.");
                return;
            }
            player.setGameMode(mode);
            // The confirmation repeats the argument as typed, not its lowercased form.
            plugin.getAdventure().player(player).sendMessage(AdventureUtil.parse(
                    "<green>Staff mode style set to <white>" + style));
        }
    }

    /**
     * Each of the seven tools is given only when its enabled flag is true (default true) and goes
     * to its configured slot, defaulting to 0, 1, 2, 4, 5, 7 and 8; two tools set to the same slot
     * leave only the later one. Names and lore use section-sign colour codes.
     */
    private void giveStaffItems(Player player) {
        FileConfiguration cfg = plugin.getConfig();

        if (cfg.getBoolean("staffmode.items.random_teleport_compass.enabled", true)) {
            ItemStack compass = new ItemStack(Material.COMPASS);
            ItemMeta meta = compass.getItemMeta();
            // If no meta is returned, the plain item is given without name or lore; each tool
            // below follows the same rule.
            if (meta != null) {
                meta.setDisplayName("§6Random Teleport");
                meta.setLore(List.of("§7Right-click to teleport randomly", "§7§oRight-click a player to target"));
                compass.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.random_teleport_compass.slot", 0), compass);
        }

        if (cfg.getBoolean("staffmode.items.punishment_book.enabled", true)) {
            ItemStack book = new ItemStack(Material.BOOK);
            ItemMeta meta = book.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§cPunishment Book");
                meta.setLore(List.of("§7Right-click to punish a player"));
                book.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.punishment_book.slot", 1), book);
        }

        if (cfg.getBoolean("staffmode.items.player_selector.enabled", true)) {
            ItemStack selector = new ItemStack(Material.NETHER_STAR);
            ItemMeta meta = selector.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§bPlayer Selector");
                meta.setLore(List.of("§7Right-click to open player list"));
                selector.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.player_selector.slot", 2), selector);
        }

        if (cfg.getBoolean("staffmode.items.staff_menu.enabled", true)) {
            ItemStack menu = new ItemStack(Material.CHEST);
            ItemMeta meta = menu.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§dStaff Menu");
                meta.setLore(List.of("§7Right-click to open staff menu"));
                menu.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.staff_menu.slot", 4), menu);
        }

        if (cfg.getBoolean("staffmode.items.freeze_ice.enabled", true)) {
            ItemStack ice = new ItemStack(Material.PACKED_ICE);
            ItemMeta meta = ice.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§bFreeze Player");
                meta.setLore(List.of("§7Right-click a player to freeze"));
                ice.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.freeze_ice.slot", 5), ice);
        }

        if (cfg.getBoolean("staffmode.items.breadcrumb_tool.enabled", true)) {
            ItemStack breadcrumb = new ItemStack(Material.STICK);
            ItemMeta meta = breadcrumb.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§eBreadcrumb Tool");
                meta.setLore(List.of("§7Left-click to mark a location"));
                breadcrumb.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.breadcrumb_tool.slot", 7), breadcrumb);
        }

        if (cfg.getBoolean("staffmode.items.exit_barrier.enabled", true)) {
            ItemStack barrier = new ItemStack(Material.BARRIER);
            ItemMeta meta = barrier.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§cExit Staff Mode");
                meta.setLore(List.of("§7Click to exit staff mode"));
                barrier.setItemMeta(meta);
            }
            player.getInventory().setItem(cfg.getInt("staffmode.items.exit_barrier.slot", 8), barrier);
        }
    }

    public boolean isInStaffMode(Player player) {
        return staffModePlayers.contains(player.getUniqueId());
    }

    public boolean isInStaffMode(UUID uuid) {
        return staffModePlayers.contains(uuid);
    }

    /**
     * Iterates over a copy because disable removes from staffModePlayers during the loop; members
     * who are offline are skipped, and the clear calls then discard their saved states.
     */
    public void removeAll() {
        for (UUID uuid : new HashSet<>(staffModePlayers)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) disable(p);
        }
        staffModePlayers.clear();
        savedStates.clear();
    }

    public int getStaffModeCount() {
        return staffModePlayers.size();
    }

    /**
     * Mutable saved state for one player; null fields mark values that were not saved, and
     * foodLevel and health start at -1 so disable can tell an unset value.
     */
    private static class PlayerState {
        ItemStack[] inventoryContents;
        ItemStack[] armorContents;
        Boolean allowFlight;
        Boolean flying;
        GameMode gameMode;
        int foodLevel = -1;
        float saturation;
        int xpLevel;
        float xpProgress;
        double health = -1;
        double maxHealth = 20;
        List<PotionEffect> potionEffects = new ArrayList<>();
    }
}
