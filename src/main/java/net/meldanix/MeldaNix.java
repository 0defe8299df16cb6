/*
 * Main plugin class that wires every subsystem together and holds a small amount of per-player
 * state in memory. onEnable builds things in a fixed order: configuration first, then database and
 * Redis, then the managers, listeners and commands, and finally the optional hooks and detectors.
 * onDisable shuts them down with a null check on each, so a partly failed enable still tears down
 * cleanly. Every command goes through a wrapper that calls BaseCommand.execute, and all tab
 * completion is answered by onTabComplete, which switches on the command name. Other code reaches
 * the managers through getInstance and the getters, and it toggles alert opt-outs and breadcrumbs
 * through methods that key everything by player UUID.
 */
package net.meldanix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.kyori.adventure.platform.bukkit.BukkitAudiences;
import net.meldanix.commands.ActivityCommand;
import net.meldanix.commands.AlertsCommand;
import net.meldanix.commands.AuditCommand;
import net.meldanix.commands.BanCommand;
import net.meldanix.commands.BaseCommand;
import net.meldanix.commands.BreadcrumbCommand;
import net.meldanix.commands.CloseCommand;
import net.meldanix.commands.CommandHistoryCommand;
import net.meldanix.commands.EconomyAuditCommand;
import net.meldanix.commands.FreezeChatCommand;
import net.meldanix.commands.FreezeCommand;
import net.meldanix.commands.HistoryCommand;
import net.meldanix.commands.KickCommand;
import net.meldanix.commands.MiningStatsCommand;
import net.meldanix.commands.MuteCommand;
import net.meldanix.commands.NotesCommand;
import net.meldanix.commands.ReportCommand;
import net.meldanix.commands.RestoreCommand;
import net.meldanix.commands.ShulkerExportCommand;
import net.meldanix.commands.StaffChatCommand;
import net.meldanix.commands.StaffCommand;
import net.meldanix.commands.StaffLogsCommand;
import net.meldanix.commands.StaffModeCommand;
import net.meldanix.commands.MeldaNixCommand;
import net.meldanix.commands.SweepCommand;
import net.meldanix.commands.TransactionsCommand;
import net.meldanix.commands.UnfreezeCommand;
import net.meldanix.commands.VanishCommand;
import net.meldanix.commands.WarnCommand;
import net.meldanix.config.ConfigManager;
import net.meldanix.database.DatabaseManager;
import net.meldanix.hooks.DiscordSRVHook;
import net.meldanix.hooks.PlaceholderAPIHook;
import net.meldanix.hooks.advancedban.AdvancedBanHook;
import net.meldanix.hooks.litebans.LiteBansHook;
import net.meldanix.listeners.BuilderRestrictionListener;
import net.meldanix.listeners.ChatListener;
import net.meldanix.listeners.DeathListener;
import net.meldanix.listeners.FreezeCommandListener;
import net.meldanix.listeners.InventoryClickListener;
import net.meldanix.listeners.PlayerInteractListener;
import net.meldanix.listeners.PlayerJoinQuitListener;
import net.meldanix.listeners.PlayerMoveListener;
import net.meldanix.listeners.QuickcraftSafeguardListener;
import net.meldanix.listeners.TrackingListener;
import net.meldanix.managers.ActivityMetricsManager;
import net.meldanix.managers.CommandHistoryManager;
import net.meldanix.managers.FreezeManager;
import net.meldanix.managers.MiningStatsManager;
import net.meldanix.managers.NotesManager;
import net.meldanix.managers.PunishmentManager;
import net.meldanix.managers.ReportChatManager;
import net.meldanix.managers.ReportManager;
import net.meldanix.managers.SnapshotManager;
import net.meldanix.managers.StaffModeManager;
import net.meldanix.managers.TargetManager;
import net.meldanix.managers.TransactionManager;
import net.meldanix.managers.VanishManager;
import net.meldanix.metrics.Metrics;
import net.meldanix.redis.RedisManager;
import net.meldanix.security.AFKWatchdog;
import net.meldanix.security.CPSDetection;
import net.meldanix.security.EconomyMonitor;
import net.meldanix.security.XRayDetection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class MeldaNix extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * Set at the very start of onEnable and never cleared, so getInstance returns null only before
     * the plugin has been enabled.
     */
    private static MeldaNix instance;
    private BukkitAudiences adventure;
    private ConfigManager configManager;
    private DatabaseManager database;
    private RedisManager redisManager;
    private StaffModeManager staffModeManager;
    private VanishManager vanishManager;
    private FreezeManager freezeManager;
    private PunishmentManager punishmentManager;
    private ReportManager reportManager;
    private NotesManager notesManager;
    private SnapshotManager snapshotManager;
    private TargetManager targetManager;
    private ReportChatManager reportChatManager;
    private TransactionManager transactionManager;
    private CommandHistoryManager commandHistoryManager;
    private MiningStatsManager miningStatsManager;
    private ActivityMetricsManager activityMetricsManager;
    private ChatListener chatListener;
    /**
     * Holds opt-outs rather than opt-ins, so a player who is not in the set counts as having
     * alerts on. It is backed by a ConcurrentHashMap, so it can be read and changed from several
     * threads without extra locking.
     */
    private final Set<UUID> alertsDisabled = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * One remembered location per player, and a later set replaces the earlier one.
     * ConcurrentHashMap rejects null values, so storing a null location throws
     * NullPointerException.
     */
    private final Map<UUID, Location> breadcrumbs = new ConcurrentHashMap<>();

    private XRayDetection xrayDetection;
    private CPSDetection cpsDetection;
    private AFKWatchdog afkWatchdog;
    private EconomyMonitor economyMonitor;
    private Metrics metrics;
    private LiteBansHook liteBansHook;
    private AdvancedBanHook advancedBanHook;

    @Override
    public void onEnable() {
        // Assigned before anything else is built, so getInstance returns this plugin to any code
        // that runs during the rest of onEnable.
        instance = this;
        this.adventure = BukkitAudiences.create(this);

        // getConfig and getMessages delegate to configManager, so any call to them before this
        // point would throw NullPointerException.
        configManager = new ConfigManager(this);
        configManager.load();

        database = new DatabaseManager(this);
        database.init();

        redisManager = new RedisManager(this);
        redisManager.init();

        staffModeManager = new StaffModeManager(this);
        vanishManager = new VanishManager(this);
        freezeManager = new FreezeManager(this);
        punishmentManager = new PunishmentManager(this);
        reportManager = new ReportManager(this);
        notesManager = new NotesManager(this);
        snapshotManager = new SnapshotManager(this);
        targetManager = new TargetManager(this);
        reportChatManager = new ReportChatManager(this);
        transactionManager = new TransactionManager(this);
        commandHistoryManager = new CommandHistoryManager(this);
        miningStatsManager = new MiningStatsManager(this);
        activityMetricsManager = new ActivityMetricsManager(this);
        chatListener = new ChatListener(this);

        // Runs after database.init and after the punishment manager exists, and before any
        // listener is registered.
        punishmentManager.loadActiveMutes();

        // The ChatListener instance is kept in a field so getChatListener hands out the same
        // object that receives events.
        registerListeners(
                new PlayerJoinQuitListener(this),
                new PlayerMoveListener(this),
                new InventoryClickListener(this),
                new FreezeCommandListener(this),
                new DeathListener(this),
                new PlayerInteractListener(this),
                new BuilderRestrictionListener(this),
                new TrackingListener(this),
                new QuickcraftSafeguardListener(this),
                chatListener
        );

        registerCommands();
        registerPlaceholderAPI();
        registerDiscordSRV();

        // Both detectors default to enabled when the key is missing. When a detector is disabled
        // its field stays null, and onDisable skips it.
        if (getConfig().getBoolean("security.xray.enabled", true)) {
            xrayDetection = new XRayDetection(this);
        }
        if (getConfig().getBoolean("security.cps.enabled", true)) {
            cpsDetection = new CPSDetection(this);
        }
        // The AFK watchdog and economy monitor are created unconditionally, with no config switch.
        afkWatchdog = new AFKWatchdog(this);
        economyMonitor = new EconomyMonitor(this);

        metrics = new Metrics(this);

        // Both ban integrations default to off and are checked independently, so enabling both
        // creates both hooks.
        if (getConfig().getBoolean("punishments.integration.litebans.enabled", false)) {
            liteBansHook = new LiteBansHook(this);
        }
        if (getConfig().getBoolean("punishments.integration.advancedban.enabled", false)) {
            advancedBanHook = new AdvancedBanHook(this);
        }

        getLogger().info("BitRift v" + getDescription().getVersion() + " enabled.");
    }

    @Override
    public void onDisable() {
        // Detectors, metrics and integration hooks stop first, before the managers and storage
        // they might use.
        if (xrayDetection != null) xrayDetection.shutdown();
        if (cpsDetection != null) cpsDetection.shutdown();
        if (afkWatchdog != null) afkWatchdog.shutdown();
        if (economyMonitor != null) economyMonitor.shutdown();
        if (metrics != null) metrics.shutdown();
        if (liteBansHook != null) liteBansHook.shutdown();
        if (advancedBanHook != null) advancedBanHook.shutdown();

        // The core managers are null too when onEnable failed before them. Staff, frozen and
        // vanished players are restored before the database closes, so anything these calls write
        // still has a connection.
        if (staffModeManager != null) staffModeManager.removeAll();
        if (freezeManager != null) freezeManager.removeAll();
        if (vanishManager != null) vanishManager.removeAll();
        // The snapshot manager shuts down while the database is still open.
        if (snapshotManager != null) snapshotManager.shutdown();
        if (targetManager != null) targetManager.removeAll();
        if (reportChatManager != null) reportChatManager.removeAll();
        // Storage closes after every manager has been cleaned up, and the Adventure audiences
        // close last.
        if (database != null) database.shutdown();
        if (redisManager != null) redisManager.shutdown();
        if (adventure != null) {
            adventure.close();
        }
        getLogger().info("BitRift disabled.");
    }

    /**
     * Every listener is registered against this plugin, so Bukkit unregisters them automatically
     * when the plugin is disabled.
     */
    private void registerListeners(Listener... listeners) {
        for (Listener l : listeners) {
            getServer().getPluginManager().registerEvents(l, this);
        }
    }

    /**
     * ban and ipban share BanCommand, and the boolean is true only for ipban. A name that is
     * missing from the plugin's command declarations is skipped silently by registerCommand.
     */
    private void registerCommands() {
        registerCommand("staff", new StaffCommand(this));
        registerCommand("staffmode", new StaffModeCommand(this));
        registerCommand("vanish", new VanishCommand(this));
        registerCommand("ban", new BanCommand(this, false));
        registerCommand("ipban", new BanCommand(this, true));
        registerCommand("kick", new KickCommand(this));
        registerCommand("mute", new MuteCommand(this));
        registerCommand("warn", new WarnCommand(this));
        registerCommand("freeze", new FreezeCommand(this));
        registerCommand("unfreeze", new UnfreezeCommand(this));
        registerCommand("history", new HistoryCommand(this));
        registerCommand("transactions", new TransactionsCommand(this));
        registerCommand("cmdhistory", new CommandHistoryCommand(this));
        registerCommand("miningstats", new MiningStatsCommand(this));
        registerCommand("activity", new ActivityCommand(this));
        registerCommand("report", new ReportCommand(this));
        registerCommand("notes", new NotesCommand(this));
        registerCommand("stafflogs", new StaffLogsCommand(this));
        registerCommand("audit", new AuditCommand(this));
        registerCommand("meldanix", new MeldaNixCommand(this));
        registerCommand("staffchat", new StaffChatCommand(this));
        registerCommand("freezechat", new FreezeChatCommand(this));
        registerCommand("close", new CloseCommand(this));
        registerCommand("alerts", new AlertsCommand(this));
        registerCommand("breadcrumb", new BreadcrumbCommand(this));
        registerCommand("sweep", new SweepCommand(this));
        registerCommand("economyaudit", new EconomyAuditCommand(this));
        registerCommand("shulkerexport", new ShulkerExportCommand(this));
        registerCommand("restore", new RestoreCommand(this));
    }

    /**
     * Each command gets its own executor lambda that passes only the sender and the arguments to
     * BaseCommand.execute, discarding the label and the Command object.
     */
    private void registerCommand(String name, BaseCommand cmd) {
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor((sender, c, label, args) -> {
                try {
                    return cmd.execute(sender, args);
                } catch (Exception e) {
                    // Sends the exception message in red. Exceptions that have no message show as
                    // "null".
                    sender.sendMessage("§cAn error occurred: " + e.getMessage());
                    e.printStackTrace();
                    // Returning true stops Bukkit from also printing the command's usage text,
                    // which it does when an executor returns false.
                    return true;
                }
            });
            // One completer serves every command, so onTabComplete has to tell commands apart by
            // name.
            command.setTabCompleter(this);
        }
    }

    /**
     * The hook is built only when PlaceholderAPI is loaded. A failure while building it is logged
     * as a warning and enabling continues.
     */
    private void registerPlaceholderAPI() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                new PlaceholderAPIHook(this);
                getLogger().info("PlaceholderAPI expansion registered.");
            } catch (Exception e) {
                getLogger().warning("Failed to register PlaceholderAPI hook: " + e.getMessage());
            }
        }
    }

    /**
     * Same pattern as the PlaceholderAPI hook: the hook is built only when DiscordSRV is loaded,
     * and a failure while building it is logged without aborting enable.
     */
    private void registerDiscordSRV() {
        if (Bukkit.getPluginManager().getPlugin("DiscordSRV") != null) {
            try {
                new DiscordSRVHook(this);
                getLogger().info("DiscordSRV hook registered.");
            } catch (Exception e) {
                getLogger().warning("Failed to register DiscordSRV hook: " + e.getMessage());
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The name is lowercased so the comparisons below match however the command was declared.
        // Aliases resolve to the same Command, so they get the same suggestions.
        String name = command.getName().toLowerCase();

        // For these commands the first argument completes to online player names, matched
        // case-insensitively on prefix. For example, typing "st" offers "Steve". An empty argument
        // offers every online player, because every string starts with "".
        if (args.length == 1 && ("ban".equals(name) || "ipban".equals(name) || "kick".equals(name) || "mute".equals(name)
                || "warn".equals(name) || "freeze".equals(name) || "unfreeze".equals(name)
                || "history".equals(name) || "transactions".equals(name) || "cmdhistory".equals(name) || "miningstats".equals(name)
                || "activity".equals(name)
                || "audit".equals(name) || "stafflogs".equals(name))) {
            String partial = args[0].toLowerCase();
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList()));
        }

        // "claim" and "resolve" are added without prefix filtering, so they appear whatever has
        // been typed. Player names are then filtered as usual.
        if (args.length == 1 && "report".equals(name)) {
            completions.add("claim");
            completions.add("resolve");
            String partial = args[0].toLowerCase();
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList()));
        }

        // The second report argument is always a player name, whatever the first argument was.
        if (args.length == 2 && "report".equals(name)) {
            String partial = args[1].toLowerCase();
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList()));
        }

        // notes and restore take their keyword first.
        if (args.length == 1 && "notes".equals(name)) completions.addAll(List.of("add", "remove", "list"));
        if (args.length == 1 && "restore".equals(name)) completions.addAll(List.of("list", "restore"));

        // For notes add/remove/list and for restore, the second argument is the player name. The
        // sub-command keyword itself is matched case-insensitively.
        if (args.length == 2 && ("restore".equals(name) || "notes".equals(name) && ("add".equalsIgnoreCase(args[0]) || "remove".equalsIgnoreCase(args[0]) || "list".equalsIgnoreCase(args[0])))) {
            String partial = args[1].toLowerCase();
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList()));
        }

        // reload is offered only when it starts with what was typed. For example, "rel" gives
        // reload, and "x" gives nothing.
        if (args.length == 1 && "meldanix".equals(name)) {
            if ("reload".startsWith(args[0].toLowerCase())) {
                completions.add("reload");
            }
        }

        // "next" is always added, unfiltered, ahead of the matching player names.
        if (args.length == 1 && "staff".equals(name)) {
            String partial = args[0].toLowerCase();
            completions.add("next");
            completions.addAll(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(partial))
                    .collect(Collectors.toList()));
        }

        // Never returns null, so commands and argument positions not handled above show no
        // suggestions instead of Bukkit's default list of player names.
        return completions;
    }

    /**
     * Static access point for code that has no plugin reference. It returns null until onEnable
     * has run.
     */
    public static MeldaNix getInstance() {
        return instance;
    }

    public BukkitAudiences getAdventure() {
        return adventure;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    /**
     * Overrides JavaPlugin's own config handling, so every getConfig call, including the feature
     * switches in onEnable, reads the configuration that ConfigManager loaded.
     */
    public FileConfiguration getConfig() {
        return configManager.getConfig();
    }

    public FileConfiguration getMessages() {
        return configManager.getMessages();
    }

    public DatabaseManager getDatabase() {
        return database;
    }

    public RedisManager getRedis() {
        return redisManager;
    }

    public StaffModeManager getStaffModeManager() {
        return staffModeManager;
    }

    public VanishManager getVanishManager() {
        return vanishManager;
    }

    public FreezeManager getFreezeManager() {
        return freezeManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public ReportManager getReportManager() {
        return reportManager;
    }

    public NotesManager getNotesManager() {
        return notesManager;
    }

    public SnapshotManager getSnapshotManager() {
        return snapshotManager;
    }

    public TargetManager getTargetManager() {
        return targetManager;
    }

    public ReportChatManager getReportChatManager() {
        return reportChatManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public CommandHistoryManager getCommandHistoryManager() {
        return commandHistoryManager;
    }

    public MiningStatsManager getMiningStatsManager() {
        return miningStatsManager;
    }

    public ActivityMetricsManager getActivityMetricsManager() {
        return activityMetricsManager;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    /**
     * Requires both the meldanix.alerts permission and no opt-out. A permitted player who opted
     * out gets false.
     */
    public boolean shouldReceiveAlerts(Player player) {
        return player.hasPermission("meldanix.alerts") && !alertsDisabled.contains(player.getUniqueId());
    }

    /**
     * Setting the same state twice leaves the set unchanged, because add and remove on a set are
     * idempotent.
     */
    public void setAlertsEnabled(Player player, boolean enabled) {
        if (enabled) {
            alertsDisabled.remove(player.getUniqueId());
        } else {
            alertsDisabled.add(player.getUniqueId());
        }
    }

    /**
     * Checks only the opt-out set, not the permission. A player without meldanix.alerts who never
     * opted out still gets true here, even though shouldReceiveAlerts returns false.
     */
    public boolean areAlertsEnabled(Player player) {
        return !alertsDisabled.contains(player.getUniqueId());
    }

    public void setBreadcrumb(Player player, Location location) {
        breadcrumbs.put(player.getUniqueId(), location);
    }

    /**
     * Returns null when the player has no breadcrumb set or it was cleared.
     */
    public Location getBreadcrumb(Player player) {
        return breadcrumbs.get(player.getUniqueId());
    }

    /**
     * Removing a breadcrumb that was never set does nothing.
     */
    public void clearBreadcrumb(Player player) {
        breadcrumbs.remove(player.getUniqueId());
    }
}
