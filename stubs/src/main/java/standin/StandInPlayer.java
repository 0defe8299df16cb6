// Stand-in server: an online player. What it receives is printed as "[Name] text".
package standin;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class StandInPlayer extends Ent implements Player {
    private final InetSocketAddress address;
    private final boolean playedBefore;
    final PlayerInv inventory = new PlayerInv(this);
    final Inv enderChest = new Inv(this, 27, null);
    final Set<java.util.UUID> hidden = ConcurrentHashMap.newKeySet();
    volatile boolean kicked;
    volatile View view;
    volatile ItemStack cursor;
    volatile GameMode gameMode = GameMode.SURVIVAL;
    volatile boolean allowFlight, flying;
    volatile int food = 20, level;
    volatile float saturation = 5, exp;

    /** A player who was here before keeps what they had. */
    StandInPlayer(StandInServer server, String name, InetSocketAddress address, StandInPlayer before) {
        super(server, StandInServer.offlineUuid(name), name, EntityType.PLAYER, before != null ? before.location : server.world.getSpawnLocation());
        this.address = address;
        playedBefore = before != null;
        if (before == null) return;
        inventory.setContents(before.inventory.getContents());
        enderChest.setContents(before.enderChest.getContents());
        gameMode = before.gameMode; allowFlight = before.allowFlight; flying = before.flying; health = before.health;
        food = before.food; saturation = before.saturation; level = before.level; exp = before.exp;
        effects.addAll(before.effects);
        metadata.putAll(before.metadata);
    }

    // A kicked player hears nothing more, though (as on Paper) it stays online until the main thread lets it go.
    @Override public void sendMessage(String message) { if (isOnline() && !kicked) server.deliver(getName(), Text.strip(message)); }
    @Override public void sendMessage(Component message) { if (isOnline() && !kicked) server.deliver(getName(), Text.plain(message)); }
    @Override public void kick(Component message) {
        if (!server.scheduler.isMainThread()) throw new IllegalStateException("Asynchronous player kick!");
        if (!isOnline() || kicked) return;
        kicked = true;
        server.deliver("kick " + getName(), Text.plain(message));
        server.disconnect(this);
    }

    @Override public boolean hasPermission(String perm) { return server.plugins.hasPermission(permissions(), perm.toLowerCase(), server.ops.contains(id)); }
    @Override public boolean isPermissionSet(String perm) { return permissions().containsKey(perm.toLowerCase()); }
    Map<String, Boolean> permissions() { return server.permissions.computeIfAbsent(id, k -> new ConcurrentHashMap<>()); }

    @Override public boolean isOnline() { return server.online.contains(this); }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean hasPlayedBefore() { return playedBefore; }
    @Override public String getDisplayName() { return getName(); }
    @Override public InetSocketAddress getAddress() { return address; }
    /**
     * The ping is always 0 in this stub, unlike Paper, which reports the connection's measured
     * latency.
     */
    @Override public int getPing() { return 0; }
    @Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    @Override public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone());
        server.plugins.callEvent(event);
        if (event.isCancelled()) return false;
        location = event.getTo().clone();
        return true;
    }

    @Override public void hidePlayer(Plugin plugin, Player player) { if (hidden.add(player.getUniqueId())) server.out("[hide " + getName() + "] " + player.getName()); }
    @Override public void showPlayer(Plugin plugin, Player player) { if (hidden.remove(player.getUniqueId())) server.out("[show " + getName() + "] " + player.getName()); }
    @Override public boolean canSee(Player player) { return !hidden.contains(player.getUniqueId()); }

    @Override public Inv getEnderChest() { return enderChest; }
    @Override public PlayerInv getInventory() { return inventory; }

    /**
     * No InventoryOpenEvent is fired in this stub, so plugins cannot cancel the opening and the
     * view is never null; Paper fires that event and returns null when it is cancelled.
     */
    @Override public InventoryView openInventory(Inventory inv) {
        closeInventory();
        view = new View((Inv) inv, this);
        server.menusOpened.add(this);
        return view;
    }

    @Override public void closeInventory() {
        View v = view;
        if (v == null) return;
        server.plugins.callEvent(new InventoryCloseEvent(v));
        if (view == v) view = null;
    }

    @Override public GameMode getGameMode() { return gameMode; }
    /**
     * No PlayerGameModeChangeEvent is fired in this stub, so listeners cannot see or cancel the
     * change; Paper fires it before switching the mode.
     */
    @Override public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        gameMode = mode;
        switch (mode) {
            case CREATIVE -> allowFlight = true;
            case SPECTATOR -> allowFlight = flying = true;
            default -> allowFlight = flying = false;
        }
    }
    @Override public boolean getAllowFlight() { return allowFlight; }
    @Override public void setAllowFlight(boolean flight) { allowFlight = flight; if (!flight) flying = false; }
    @Override public boolean isFlying() { return flying; }
    @Override public void setFlying(boolean value) {
        if (value && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        flying = value;
    }
    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int value) { food = value; }
    @Override public float getSaturation() { return saturation; }
    @Override public void setSaturation(float value) { saturation = value; }
    @Override public int getLevel() { return level; }
    @Override public void setLevel(int level) { this.level = level; }
    @Override public float getExp() { return exp; }
    @Override public void setExp(float exp) { this.exp = exp; }
    /**
     * The body is empty in this stub, so nothing is sent or printed; Paper sends the particles to
     * the player's client.
     */
    @Override public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, T data) { }
}
