// Stand-in server: plug-ins, their commands and permissions, event dispatch, services and PlaceholderAPI expansions.
package standin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class Plugins implements PluginManager, ServicesManager {
    private record Reg(Class<?> list, Listener listener, EventPriority priority, boolean ignoreCancelled, EventExecutor executor, Plugin plugin) {}

    private final StandInServer server;
    final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> permissionChildren = new ConcurrentHashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new ConcurrentHashMap<>();
    private final List<Reg> handlers = new CopyOnWriteArrayList<>();

    Plugins(StandInServer server) { this.server = server; }

    // ---- plug-ins ----

    /** Builds the plug-in from its plugin.yml as Bukkit's loader does: main class, commands, permissions, onLoad. */
    @SuppressWarnings("unchecked")
    JavaPlugin load(Map<String, Object> yml, ClassLoader loader) throws Exception {
        // Only name, version and main go into the description, so its commands, authors,
        // dependencies and other plugin.yml fields stay empty, unlike Bukkit's.
        PluginDescriptionFile d = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
        Method init = JavaPlugin.class.getDeclaredMethod("init", Server.class, PluginDescriptionFile.class, File.class, ClassLoader.class);
        init.setAccessible(true);
        init.invoke(plugin, server, d, new File(server.folder, "plugins/" + d.getName()), loader);
        plugins.add(plugin);
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        cmds.forEach((name, props) -> {
            PluginCommand c = new PluginCommand(name, plugin);
            props = props == null ? Map.of() : props;
            if (props.get("usage") != null) c.setUsage(props.get("usage").toString());
            if (props.get("permission") != null) c.setPermission(props.get("permission").toString());
            Object aliases = props.get("aliases");
            c.setAliases(aliases instanceof List<?> l ? l.stream().map(String::valueOf).toList() : aliases == null ? List.of() : List.of(aliases.toString()));
            for (String label : c.getAliases()) commands.putIfAbsent(label.toLowerCase(), c);
            commands.put(name.toLowerCase(), c);
            commands.put(d.getName().toLowerCase() + ":" + name.toLowerCase(), c);
        });
        Map<String, Map<String, Object>> perms = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of());
        perms.forEach((name, props) -> {
            if (props == null) return;
            if (props.get("default") != null) permissionDefaults.put(name.toLowerCase(), props.get("default").toString().toLowerCase());
            if (props.get("children") instanceof Map<?, ?> children) {
                Map<String, Boolean> c = new HashMap<>();
                children.forEach((k, v) -> c.put(k.toString().toLowerCase(), Boolean.TRUE.equals(v)));
                permissionChildren.put(name.toLowerCase(), c);
            }
        });
        plugin.onLoad();
        return plugin;
    }

    /**
     * Neither PluginEnableEvent nor PluginDisableEvent is called, unlike Bukkit's loader.
     */
    void setEnabled(JavaPlugin plugin, boolean enabled) {
        try {
            Method m = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            m.setAccessible(true);
            m.invoke(plugin, enabled);
        } catch (InvocationTargetException e) {
            StandInServer.LOG.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + plugin.getName(), e.getCause());
            if (enabled) setEnabled(plugin, false);
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        if (!enabled) {
            handlers.removeIf(r -> r.plugin == plugin);
            server.scheduler.cancelTasks(plugin);
            services.values().removeIf(r -> r.getPlugin() == plugin);
        }
    }

    @Override public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }
    @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }

    // ---- permissions: explicit ones with their plugin.yml children, then plugin.yml defaults, then op ----

    boolean hasPermission(Map<String, Boolean> explicit, String name, boolean op) {
        Map<String, Boolean> effective = new HashMap<>();
        permissionDefaults.forEach((perm, def) -> { if (defaultValue(def, op)) add(effective, perm, true); });
        explicit.forEach((perm, value) -> add(effective, perm, value));
        Boolean value = effective.get(name);
        if (value != null) return value;
        String def = permissionDefaults.get(name);
        return def == null ? op : defaultValue(def, op);
    }

    private static boolean defaultValue(String def, boolean op) {
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            // Other spellings Bukkit accepts, such as notoperator or !admin, land here and count
            // as op-only, and so do unknown words, which Bukkit rejects.
            default -> op;
        };
    }

    private void add(Map<String, Boolean> effective, String perm, boolean value) {
        effective.put(perm, value);
        permissionChildren.getOrDefault(perm, Map.of()).forEach((child, v) -> add(effective, child, value == v));
    }

    // ---- commands ----

    boolean dispatch(CommandSender sender, String commandLine) {
        String[] args = commandLine.split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) return false;
        try {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        } catch (Throwable e) {
            StandInServer.LOG.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "' in plugin " + command.getPlugin().getName(), e);
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    // ---- events: a handler gets the events of its class's handler list (PlayerDeathEvent shares EntityDeathEvent's) ----

    private static Class<?> handlerList(Class<?> type) { return type == PlayerDeathEvent.class ? EntityDeathEvent.class : type; }

    @Override public void registerEvents(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler h = m.getAnnotation(EventHandler.class);
            // Methods with a wrong signature are skipped silently; Bukkit logs them as invalid
            // EventHandler methods.
            if (h == null || m.isBridge() || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            Class<?> type = m.getParameterTypes()[0];
            m.setAccessible(true);
            handlers.add(new Reg(handlerList(type), listener, h.priority(), h.ignoreCancelled(), (l, e) -> {
                if (!type.isInstance(e)) return;
                try { m.invoke(l, e); }
                catch (InvocationTargetException ex) { throw new EventException(ex.getCause()); }
                catch (IllegalAccessException ex) { throw new EventException(ex); }
            }, plugin));
        }
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    @Override public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Reg(handlerList(event), listener, priority, ignoreCancelled, executor, plugin));
    }

    public void unregister(Listener listener) { handlers.removeIf(r -> r.listener == listener); }

    /**
     * No thread check is made; Bukkit throws IllegalStateException when a synchronous event is
     * called off the main thread.
     */
    @Override public void callEvent(Event event) {
        // Handlers are picked by the event's runtime class, with only PlayerDeathEvent remapped,
        // where Bukkit uses the handler list the event returns from getHandlers.
        Class<?> list = handlerList(event.getClass());
        List<Reg> regs = new ArrayList<>(handlers.stream().filter(r -> r.list == list).toList());
        regs.sort(Comparator.comparing(Reg::priority));
        for (Reg r : regs) {
            if (!r.plugin.isEnabled() || r.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try { r.executor.execute(r.listener, event); }
            catch (Throwable e) {
                Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                StandInServer.LOG.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + r.plugin.getName(), cause);
            }
        }
    }

    // ---- services ----

    @Override public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // One provider per service: a later registration replaces the earlier one whatever its
        // priority, and no ServiceRegisterEvent is called; Bukkit keeps them all and returns the
        // highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @SuppressWarnings("unchecked")
    @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return (RegisteredServiceProvider<T>) services.get(service); }

    @Override public <T> T load(Class<T> service) { RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider(); }

    // ---- PlaceholderAPI ----

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        Plugins p = (Plugins) Bukkit.getPluginManager();
        if (p.getPlugin("PlaceholderAPI") == null) return false;
        p.expansions.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }
}
