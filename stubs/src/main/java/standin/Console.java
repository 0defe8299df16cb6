// Stand-in server: the console. Boots the stand-in server in a folder, loads and enables the plug-in, then plays
// one line at a time and returns (and in main() prints) every line anyone received. See the verbs in exec().
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Console {
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
    private final StandInServer server;
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private VaultEconomy economy;
    private boolean enabled;

    private Console(StandInServer server) { this.server = server; }

    /** Boots a server in folder with the named outside plug-ins present, loads and enables the plug-in. */
    public static Console start(File folder, String... present) {
        Console c = start(folder, null, present);
        c.enable();
        return c;
    }

    private static Console start(File folder, Consumer<String> echo, String... present) {
        StandInServer s = new StandInServer(folder.getAbsoluteFile(), echo);
        Bukkit.setServer(s);
        Console c = new Console(s);
        for (String name : present) {
            if (name.isBlank()) continue;
            Plugin p = new NamedPlugin(name.strip(), new File(s.folder, "plugins/" + name.strip()));
            s.plugins.plugins.add(p);
            if (p.getName().equals("Vault")) s.plugins.register(Economy.class, c.economy = new VaultEconomy(), p, ServicePriority.Normal);
        }
        c.load();
        return c;
    }

    private void enable() {
        Set<Thread> before = threads();
        enabled = true;
        server.scheduler.call(() -> {
            for (JavaPlugin p : loaded) server.plugins.setEnabled(p, true);
            return null;
        });
        settle(before);
        server.drain();
    }

    /** The jars in <folder>/plugins, or (none there) the plug-in whose plugin.yml is on the class path. */
    private void load() {
        File[] jars = new File(server.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        try {
            if (jars == null || jars.length == 0) {
                URL yml = Console.class.getClassLoader().getResource("plugin.yml");
                if (yml == null) throw new IllegalStateException("No plug-in: no jar in plugins/ and no plugin.yml on the class path");
                loaded.add(server.plugins.load(yaml(yml), Console.class.getClassLoader()));
                return;
            }
            Arrays.sort(jars);
            for (File jar : jars) {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Console.class.getClassLoader());
                URL yml = loader.findResource("plugin.yml");
                if (yml != null) loaded.add(server.plugins.load(yaml(yml), loader));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plug-in", e);
        }
    }

    private static Map<String, Object> yaml(URL url) throws Exception {
        try (InputStream in = url.openStream()) { return new Yaml().load(in); }
    }

    /** Disables the plug-in, then the players leave and the server stops. */
    public void stop() {
        if (!enabled) enable();
        server.scheduler.call(() -> {
            for (int i = loaded.size() - 1; i >= 0; i--) server.plugins.setEnabled(loaded.get(i), false);
            server.online.forEach(server::disconnect);
            return null;
        });
        server.scheduler.stop();
    }

    /** Plays one line; returns what was received since the last call, once the server is quiet again (5 s at most). */
    public List<String> run(String line) {
        String l = line.strip();
        if (l.isEmpty() || l.startsWith("#")) return List.of();
        if (!enabled && !l.startsWith("config ")) enable();
        Set<Thread> before = threads();
        try {
            exec(l);
        } catch (Bad | IllegalArgumentException e) {
            server.out("! " + e.getMessage());
        } catch (RuntimeException e) {
            StandInServer.LOG.log(Level.WARNING, "Line failed: " + l, e);
            server.out("! " + e);
        }
        settle(before);
        for (StandInPlayer p : new ArrayList<>(server.menusOpened)) {
            server.menusOpened.remove(p);
            View v = p.view;
            if (v != null && p.isOnline()) printMenu(p.getName(), v.top);
        }
        return server.drain();
    }

    private void exec(String l) {
        String[] w = l.split("\\s+");
        if (l.startsWith("/")) {
            sync(() -> { if (!server.dispatchCommand(server.console, l.substring(1))) server.console.sendMessage(UNKNOWN); });
            return;
        }
        switch (w[0].toLowerCase()) {
            case "join" -> {
                InetSocketAddress address = new InetSocketAddress(inet(w.length > 2 ? w[2] : "127.0.0.1"), 50000 + server.known.size());
                sync(() -> {
                    // A second join under an online name fails here, while a real server would
                    // kick the player already online.
                    if (server.getPlayerExact(arg(w, 1)) != null) throw new Bad(w[1] + " is already online");
                    server.join(w[1], address);
                });
            }
            case "quit" -> sync(() -> server.disconnect(player(arg(w, 1))));
            case "op" -> server.ops.add(server.getOfflinePlayer(arg(w, 1)).getUniqueId());
            case "deop" -> server.ops.remove(server.getOfflinePlayer(arg(w, 1)).getUniqueId());
            case "perm" -> server.permissions.computeIfAbsent(server.getOfflinePlayer(arg(w, 1)).getUniqueId(), k -> new ConcurrentHashMap<>())
                    .put(arg(w, 2).toLowerCase(), !(w.length > 3 && w[3].equalsIgnoreCase("false")));
            case "move" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                Location from = p.getLocation();
                Location to = w.length > 4 ? at(p, w, 2) : from.clone().add(1, 0, 0);
                PlayerMoveEvent e = new PlayerMoveEvent(p, from, to);
                server.plugins.callEvent(e);
                if (!e.isCancelled()) p.location = e.getTo().clone();
            });
            case "tp" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                p.teleport(w.length > 4 ? at(p, w, 2) : player(arg(w, 2)).getLocation());
            });
            case "break", "place" -> sync(() -> block(player(arg(w, 1)), material(arg(w, 2)), w, w[0].equalsIgnoreCase("break")));
            case "give", "hold" -> {
                boolean hold = w[0].equalsIgnoreCase("hold");
                ItemStack item = item(w, hold);
                sync(() -> {
                    StandInPlayer p = player(arg(w, 1));
                    if (hold) p.inventory.setItemInMainHand(item);
                    else if (!p.inventory.addItem(item).isEmpty()) throw new Bad(p.getName() + "'s inventory is full");
                });
            }
            case "slot" -> sync(() -> player(arg(w, 1)).inventory.held = Integer.parseInt(arg(w, 2)));
            case "left", "right" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                ItemStack held = p.inventory.getItem(p.inventory.getHeldItemSlot());
                if (w[0].equalsIgnoreCase("right") && w.length > 2) {
                    server.plugins.callEvent(new PlayerInteractEntityEvent(p, player(w[2]), EquipmentSlot.HAND));
                    return;
                }
                int times = w[0].equalsIgnoreCase("left") && w.length > 2 ? Integer.parseInt(w[2]) : 1;
                Action action = w[0].equalsIgnoreCase("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR;
                for (int i = 0; i < times; i++) server.plugins.callEvent(new PlayerInteractEvent(p, action, held, null, EquipmentSlot.HAND));
            });
            case "click" -> sync(() -> click(player(arg(w, 1)), Integer.parseInt(arg(w, 2))));
            case "drag" -> sync(() -> drag(player(arg(w, 1)), Arrays.stream(w, 2, w.length).map(Integer::valueOf).toList()));
            case "close" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                if (p.view == null) throw new Bad(p.getName() + " has no menu open");
                p.closeInventory();
            });
            case "inv" -> sync(() -> inv(player(arg(w, 1))));
            case "die" -> sync(() -> die(player(arg(w, 1)), EntityDamageEvent.DamageCause.valueOf(w.length > 2 ? w[2].toUpperCase() : "CUSTOM")));
            case "kill" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                Ent mob = new Ent(server, UUID.randomUUID(), arg(w, 2).toUpperCase(), EntityType.valueOf(w[2].toUpperCase()), p.getLocation());
                mob.killer = p;
                mob.health = 0;
                // The drop list starts empty and no loot or experience is worked out, whereas a
                // real server passes the mob's own drops.
                server.plugins.callEvent(new EntityDeathEvent(mob, new ArrayList<>()));
            });
            case "pickup" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                ItemStack item = new ItemStack(material(arg(w, 2)), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                EntityPickupItemEvent e = new EntityPickupItemEvent(p, new DroppedItem(server, item, p.getLocation()), 0);
                server.plugins.callEvent(e);
                if (!e.isCancelled()) p.inventory.addItem(item);
            });
            case "papi" -> {
                if (server.plugins.getPlugin("PlaceholderAPI") == null) throw new Bad("PlaceholderAPI is not present");
                PlaceholderExpansion x = server.plugins.expansions.get("meldanix");
                if (x == null) throw new Bad("no meldanix expansion is registered");
                server.out("[papi " + arg(w, 1) + "] %meldanix_" + arg(w, 2) + "% = " + x.onRequest(server.getOfflinePlayer(w[1]), w[2]));
            }
            case "balance" -> {
                if (economy == null) throw new Bad("Vault is not present");
                economy.balances.put(server.getOfflinePlayer(arg(w, 1)).getUniqueId(), Double.parseDouble(arg(w, 2)));
            }
            case "wait" -> {
                Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)(ms|s|t)?").matcher(arg(w, 1));
                if (!m.matches()) throw new Bad("wait <n>[ms|s|t]");
                double n = Double.parseDouble(m.group(1));
                long ms = (long) ("ms".equals(m.group(2)) ? n : "t".equals(m.group(2)) ? n * 50 : n * 1000);
                try { Thread.sleep(ms); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            case "config" -> {
                File file = new File(loaded.get(0).getDataFolder(), "config.yml");
                if (!file.exists()) loaded.get(0).saveResource("config.yml", false);
                YamlConfiguration c = YamlConfiguration.loadConfiguration(file);
                String[] value = l.split("\\s+", 3);
                c.set(arg(w, 1), new Yaml().load(value.length > 2 ? value[2] : ""));
                try { c.save(file); } catch (java.io.IOException e) { throw new Bad("cannot write " + file + ": " + e.getMessage()); }
            }
            case "tab" -> sync(() -> {
                StandInPlayer p = player(arg(w, 1));
                String[] parts = arg(l.split("\\s+", 3), 2).substring(1).split(" ", -1);
                PluginCommand c = server.getPluginCommand(parts[0]);
                if (c == null) throw new Bad("no command " + parts[0]);
                // The command's tab completer is called directly, and no tab-complete event is
                // fired as on a real server.
                server.out("[tab " + p.getName() + "] " + String.join(", ", c.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
            });
            default -> {
                String rest = l.substring(w[0].length()).strip();
                if (rest.startsWith("/")) sync(() -> {
                    StandInPlayer p = player(w[0]);
                    PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, rest);
                    server.plugins.callEvent(e);
                    if (!e.isCancelled() && !server.dispatchCommand(p, e.getMessage().substring(1))) p.sendMessage(UNKNOWN);
                });
                else if (w.length > 1 && w[1].equalsIgnoreCase("say")) chat(player(w[0]), rest.substring(3).strip());
                else throw new Bad("unknown line: " + l);
            }
        }
    }

    /** Fired off the main thread, as chat is; then delivered to the recipients as "<Name> text". */
    private void chat(StandInPlayer p, String text) {
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(true, p, text, new LinkedHashSet<>(server.online));
        server.plugins.callEvent(e);
        if (e.isCancelled()) return;
        String message = String.format(e.getFormat(), p.getDisplayName(), e.getMessage());
        // Only the event's recipients are sent the line; a real server also writes the chat line
        // to its console.
        for (Player r : e.getRecipients()) r.sendMessage(message);
    }

    private void block(StandInPlayer p, Material type, String[] w, boolean breaking) {
        Location l = w.length > 5 ? at(p, w, 3) : p.getLocation().add(1, 0, 0);
        Block block = l.getBlock();
        if (breaking) {
            // The named block is put there first so the event has a block to break, and unlike a
            // real break nothing drops when it turns to air.
            block.setType(type);
            BlockBreakEvent e = new BlockBreakEvent(block, p);
            server.plugins.callEvent(e);
            if (!e.isCancelled()) block.setType(Material.AIR);
            return;
        }
        Material replaced = block.getType();
        block.setType(type);
        BlockPlaceEvent e = new BlockPlaceEvent(block, p);
        server.plugins.callEvent(e);
        if (e.isCancelled()) block.setType(replaced);
    }

    /** A left click on a raw slot of the open menu; if not cancelled it really swaps the slot and the cursor. */
    private void click(StandInPlayer p, int raw) {
        View v = p.view;
        if (v == null) throw new Bad(p.getName() + " has no menu open");
        if (raw < 0 || raw >= v.countSlots()) throw new Bad("no raw slot " + raw);
        InventoryClickEvent e = new InventoryClickEvent(v, raw);
        server.plugins.callEvent(e);
        if (e.isCancelled()) return;
        ItemStack taken = e.getCurrentItem();
        // Whole stacks are always swapped, whereas a real left click onto a matching stack merges
        // the two.
        e.getClickedInventory().setItem(e.getSlot(), p.cursor);
        p.cursor = taken;
        server.out("[cursor " + p.getName() + "] " + (taken == null ? "empty" : Text.item(taken)));
    }

    /** Drags the cursor (or else the held item) one item per raw slot; if not cancelled the items land. */
    private void drag(StandInPlayer p, List<Integer> raws) {
        View v = p.view;
        if (v == null) throw new Bad(p.getName() + " has no menu open");
        boolean fromCursor = p.cursor != null;
        ItemStack source = fromCursor ? p.cursor : p.inventory.getItem(p.inventory.getHeldItemSlot());
        if (source == null || source.getAmount() < raws.size()) throw new Bad(p.getName() + " has too little to drag");
        Map<Integer, ItemStack> slots = new LinkedHashMap<>();
        for (int raw : raws) {
            if (raw < 0 || raw >= v.countSlots()) throw new Bad("no raw slot " + raw);
            ItemStack one = source.clone();
            one.setAmount(1);
            slots.put(raw, one);
        }
        InventoryDragEvent e = new InventoryDragEvent(v, slots);
        server.plugins.callEvent(e);
        if (e.isCancelled()) return;
        slots.forEach((raw, item) -> v.getInventory(raw).setItem(v.convertSlot(raw), item));
        source.setAmount(source.getAmount() - slots.size());
        if (source.getAmount() == 0) {
            if (fromCursor) p.cursor = null;
            else p.inventory.setItemInMainHand(null);
        }
        server.out("[drag " + p.getName() + "] " + source.getType() + " landed in " + slots.keySet());
    }

    private void die(StandInPlayer p, EntityDamageEvent.DamageCause cause) {
        p.lastDamage = new EntityDamageEvent(p, cause, p.health);
        p.health = 0;
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : p.inventory.getContents()) if (i != null) drops.add(i);
        server.plugins.callEvent(new PlayerDeathEvent(p, drops, p.getName() + " died"));
        // Inventory, effects, level and experience are reset and health restored at once, whatever
        // the event's keep-inventory and keep-level settings say; a real server honours those and
        // restores the player only on respawn.
        p.inventory.clear();
        p.effects.clear();
        p.level = 0;
        p.exp = 0;
        p.health = p.getMaxHealth();
    }

    private void inv(StandInPlayer p) {
        String who = "[inv " + p.getName() + "] ";
        Location l = p.getLocation();
        server.out(who + "at " + l.getWorld().getName() + " " + l.getX() + " " + l.getY() + " " + l.getZ() + " | " + p.gameMode
                + " | health " + p.health + " | food " + p.food + " | level " + p.level + " (" + p.exp + ") | flight " + p.allowFlight
                + " | flying " + p.flying);
        if (!p.effects.isEmpty()) server.out(who + "effects: " + String.join(", ", p.effects.stream().map(e -> e.getType().getName() + " " + e.getAmplifier()).toList()));
        if (!p.metadata.isEmpty()) server.out(who + "metadata: " + String.join(", ", p.metadata.keySet()));
        String[] armour = {"boots", "leggings", "chestplate", "helmet", "off-hand"};
        for (int i = 0; i < 41; i++) if (p.inventory.items[i] != null) server.out("  " + (i < 36 ? String.valueOf(i) : armour[i - 36]) + " " + Text.item(p.inventory.items[i]));
        for (int i = 0; i < 27; i++) if (p.enderChest.items[i] != null) server.out("  ender " + i + " " + Text.item(p.enderChest.items[i]));
        if (p.cursor != null) server.out("  cursor " + Text.item(p.cursor));
        if (p.view != null) printMenu(p.getName(), p.view.top);
    }

    private void printMenu(String who, Inv menu) {
        server.out("[menu " + who + "] " + Text.plain(menu.title) + " (" + menu.getSize() + ")");
        for (int i = 0; i < menu.getSize(); i++) if (menu.items[i] != null) server.out("  " + i + " " + Text.item(menu.items[i]));
    }

    // ---- parsing ----

    private static final class Bad extends RuntimeException {
        Bad(String message) { super(message); }
    }

    private static String arg(String[] w, int i) {
        if (i >= w.length) throw new Bad("missing argument " + i + " for " + w[0]);
        return w[i];
    }

    private StandInPlayer player(String name) {
        for (StandInPlayer p : server.online) if (p.getName().equalsIgnoreCase(name)) return p;
        throw new Bad(name + " is not online");
    }

    private static Material material(String name) {
        Material m = Material.getMaterial(name.toUpperCase());
        if (m == null) throw new Bad("no material " + name);
        return m;
    }

    private static Location at(StandInPlayer p, String[] w, int i) {
        return new Location(p.getWorld(), Double.parseDouble(w[i]), Double.parseDouble(w[i + 1]), Double.parseDouble(w[i + 2]));
    }

    private static InetAddress inet(String ip) {
        try { return InetAddress.getByName(ip); } catch (java.net.UnknownHostException e) { throw new Bad("bad address " + ip); }
    }

    /** give <name> <material> [amount] [enchantment:level ...] | hold <name> <material> [enchantment:level ...] */
    private static ItemStack item(String[] w, boolean hold) {
        ItemStack item = new ItemStack(material(arg(w, 2)));
        int i = 3;
        if (!hold && w.length > 3 && w[3].matches("\\d+")) item.setAmount(Integer.parseInt(w[i++]));
        ItemMeta meta = item.getItemMeta();
        for (; i < w.length; i++) {
            String[] e = w[i].split(":");
            if (e.length != 2) throw new Bad("enchantment:level expected, not " + w[i]);
            meta.addEnchant(Meta.enchantment(e[0]), Integer.parseInt(e[1]), true);
        }
        if (!meta.getEnchants().isEmpty()) item.setItemMeta(meta);
        return item;
    }

    // ---- running on the main thread, and waiting until the server is quiet ----

    private void sync(Runnable job) { server.scheduler.call(() -> { job.run(); return null; }); }

    private void settle(Set<Thread> before) {
        long end = System.currentTimeMillis() + 5000, seen = -1;
        for (int calm = 0; calm < 3 && System.currentTimeMillis() < end; ) {
            long changes = server.scheduler.changes.get();
            boolean quiet = server.scheduler.idle() && ForkJoinPool.commonPool().isQuiescent() && !working(before);
            calm = quiet && changes == seen ? calm + 1 : 0;
            seen = changes;
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    /** A thread started since the line began that is still running (CompletableFuture may start one per task). */
    private static boolean working(Set<Thread> before) {
        for (Thread t : threads()) {
            Thread.State s = t.getState();
            if (!before.contains(t) && t != Thread.currentThread() && (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED)) return true;
        }
        return false;
    }

    private static Set<Thread> threads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        Thread[] all = new Thread[root.activeCount() + 32];
        return new HashSet<>(Arrays.asList(all).subList(0, root.enumerate(all, true)));
    }

    /**
     * java -jar stand-in-server.jar [folder] [--with PlaceholderAPI,Vault,...]; reads lines from stdin until stop or EOF.
     * The plug-in is enabled at the first line that is not a config line, so config lines at the top set its start-up config.
     */
    public static void main(String[] args) throws Exception {
        String folder = "run";
        List<String> with = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--with") && i + 1 < args.length) with.addAll(Arrays.asList(args[++i].split(",")));
            else folder = args[i];
        }
        Console c = start(new File(folder), System.out::println, with.toArray(new String[0]));
        boolean piped = System.console() == null;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (piped && !line.isBlank()) System.out.println("> " + line);
            c.run(line);
        }
        c.stop();
        System.exit(0);
    }
}
