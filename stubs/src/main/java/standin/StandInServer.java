// Stand-in server: the plain server behind the Paper API stand-in (players, worlds, output).
package standin;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;

public final class StandInServer implements Server {
    static final Logger LOG = Logger.getLogger("Server");
    static final Plugin SERVER_PLUGIN = new NamedPlugin("StandIn", null);

    final File folder;
    final Scheduler scheduler = new Scheduler();
    final Plugins plugins = new Plugins(this);
    final StandInWorld world = new StandInWorld(this, "world");
    final ConsoleSender console = new ConsoleSender(this);
    final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    final Map<UUID, StandInPlayer> known = new ConcurrentHashMap<>();
    final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    final Map<UUID, Map<String, Boolean>> permissions = new ConcurrentHashMap<>();
    final Set<StandInPlayer> menusOpened = ConcurrentHashMap.newKeySet();
    private final List<String> received = new ArrayList<>();
    private final Consumer<String> echo;

    StandInServer(File folder, Consumer<String> echo) {
        this.folder = folder;
        this.echo = echo;
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) if (h instanceof ConsoleHandler) h.setFormatter(new Formatter() {
            @Override public String format(LogRecord r) {
                String s = "[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + formatMessage(r) + System.lineSeparator();
                if (r.getThrown() != null) {
                    StringWriter w = new StringWriter();
                    r.getThrown().printStackTrace(new PrintWriter(w));
                    s += w;
                }
                return s;
            }
        });
    }

    static UUID offlineUuid(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    /** Every line anyone receives goes through here. */
    void out(String line) {
        synchronized (received) { received.add(line); }
        if (echo != null) echo.accept(line);
    }

    void deliver(String who, String text) { for (String line : text.split("\n")) out("[" + who + "] " + line); }

    List<String> drain() {
        synchronized (received) {
            List<String> lines = new ArrayList<>(received);
            received.clear();
            return lines;
        }
    }

    StandInPlayer join(String name, InetSocketAddress address) {
        StandInPlayer p = new StandInPlayer(this, name, address, known.get(offlineUuid(name)));
        known.put(p.getUniqueId(), p);
        online.add(p);
        // Only PlayerJoinEvent is fired in this stub; Paper fires the login events
        // (AsyncPlayerPreLoginEvent, then PlayerLoginEvent) first, and a listener can refuse the
        // player there.
        plugins.callEvent(new org.bukkit.event.player.PlayerJoinEvent(p));
        return p;
    }

    /** Disconnects on the main thread: the open menu closes, then PlayerQuitEvent, then the player is gone. */
    void disconnect(StandInPlayer p) {
        scheduler.sync(() -> {
            if (!online.contains(p)) return;
            p.closeInventory();
            plugins.callEvent(new PlayerQuitEvent(p));
            online.remove(p);
        });
    }

    @Override public String getName() { return "StandIn"; }
    @Override public String getVersion() { return "StandIn (MC: 1.21.4)"; }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public boolean getOnlineMode() { return false; }
    @Override public String getMotd() { return "A Minecraft Server"; }
    @Override public Logger getLogger() { return LOG; }
    /**
     * This returns a snapshot taken at the call, unlike CraftBukkit, which returns an unmodifiable
     * live view that follows later joins and quits.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }
    @Override public PluginCommand getPluginCommand(String name) { return plugins.commands.get(name.toLowerCase()); }
    @Override public Scheduler getScheduler() { return scheduler; }
    @Override public Plugins getPluginManager() { return plugins; }
    @Override public Plugins getServicesManager() { return plugins; }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public boolean dispatchCommand(CommandSender sender, String commandLine) { return plugins.dispatch(sender, commandLine); }
    /**
     * The size is not checked in this stub; Paper throws IllegalArgumentException unless the size
     * is a multiple of 9 from 9 to 54.
     */
    @Override public Inventory createInventory(InventoryHolder owner, int size, Component title) { return new Inv(owner, size, title); }

    @Override public Player getPlayerExact(String name) {
        for (StandInPlayer p : online) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    @Override public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) return found;
        int delta = Integer.MAX_VALUE;
        for (StandInPlayer p : online) {
            int d = p.getName().length() - name.length();
            if (p.getName().toLowerCase().startsWith(name.toLowerCase()) && d < delta) { found = p; delta = d; }
        }
        return found;
    }

    @Override public Player getPlayer(UUID id) {
        for (StandInPlayer p : online) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayerExact(name);
        if (p != null) return p;
        for (StandInPlayer k : known.values()) if (k.getName().equalsIgnoreCase(name)) return new Offline(this, k.getName(), k.getUniqueId());
        return new Offline(this, name, offlineUuid(name));
    }

    @Override public OfflinePlayer getOfflinePlayer(UUID id) {
        Player p = getPlayer(id);
        if (p != null) return p;
        StandInPlayer k = known.get(id);
        return new Offline(this, k == null ? null : k.getName(), id);
    }

    @Override public int broadcast(Component message) {
        Set<CommandSender> to = new LinkedHashSet<>(online);
        to.add(console);
        to.forEach(s -> s.sendMessage(message));
        return to.size();
    }
}
