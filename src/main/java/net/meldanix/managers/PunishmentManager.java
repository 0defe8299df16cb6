/*
 * Applies bans, IP bans, mutes, warnings and kicks to players. Ban, IP ban, mute and warn each
 * first save a Punishment through the database; once that completes, they notify the target,
 * broadcast and log a StaffAction, and ban and mute also publish a PUNISH message on Redis. Mutes
 * are cached per player in activePunishments so chat checks need no database call. That cache is
 * filled by loadActiveMutes, mute and handleSyncPunish and trimmed by isMuted and
 * handleSyncUnpunish. IP bans live only in the ipBans map, which checkBanOnLogin consults after a
 * player's own bans.
 */
package net.meldanix.managers;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.meldanix.MeldaNix;
import net.meldanix.models.Punishment;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PunishmentManager {

    private final MeldaNix plugin;
    /**
     * Cached punishments per player UUID. mute and handleSyncPunish add only mutes, and
     * loadActiveMutes adds what the database returns for the MUTE type. The lists are
     * CopyOnWriteArrayList, so isMuted can prune with removeIf while other callbacks add to or
     * remove from the same list.
     */
    private final Map<UUID, List<Punishment>> activePunishments = new ConcurrentHashMap<>();
    /**
     * Maps a player UUID to the IP addresses banned with that player. Only ipban adds to it, and
     * nothing in this class removes or reloads entries, so it holds only IP bans made since this
     * manager was created.
     */
    private final Map<UUID, Set<String>> ipBans = new ConcurrentHashMap<>();
    private final PunishmentLadderManager ladderManager;

    public PunishmentManager(MeldaNix plugin) {
        this.plugin = plugin;
        // The ladder manager reads its ladders from config here, once.
        this.ladderManager = new PunishmentLadderManager(plugin);
    }

    /**
     * Once the database returns the player's active punishments, the first unexpired BAN kicks the
     * player and returns, which skips the IP check. Expired bans met before it are deactivated.
     * Only when no ban is enforced is the player's address compared against every IP stored for
     * any player.
     */
    public void checkBanOnLogin(Player player) {
        plugin.getDatabase().getActivePunishments(player.getUniqueId()).thenAccept(list -> {
            for (Punishment p : list) {
                if (p.getType() == Punishment.PunishmentType.BAN) {
                    // getExpiry holds an absolute expiry time in ms. A positive value that
                    // has passed means the ban is deactivated and skipped rather than enforced. A
                    // value of zero or less never expires.
                    if (p.getExpiry() > 0 && System.currentTimeMillis() >= p.getExpiry()) {
                        plugin.getDatabase().deactivatePunishment(p.getId());
                        continue;
                    }
                    // The expiry line shows the time left (expiry minus now), or -1 for a ban that
                    // never expires.
                    String msg = plugin.getMessages().getString("ban_kick_message",
                                    "<red>You have been banned.\n<gray>Reason: %reason%\n<gray>Expires: %duration%")
                            .replace("%reason%", p.getReason() != null ? p.getReason() : "No reason")
                            .replace("%duration%", TimeUtil.formatDuration(
                                    p.getExpiry() > 0 ? p.getExpiry() - System.currentTimeMillis() : -1));
                    // The kick is handed to the main server thread with runTask rather than done
                    // inside the future's callback.
                    Bukkit.getScheduler().runTask(plugin, () ->
                            player.kick(AdventureUtil.parse(msg)));
                    return;
                }
            }
            // A player without an address yields the empty string, which never matches because
            // ipban never stores an empty IP.
            String ip = player.getAddress() != null
                    ? player.getAddress().getAddress().getHostAddress() : "";
            if (ipBans.values().stream().anyMatch(ips -> ips.contains(ip))) {
                Bukkit.getScheduler().runTask(plugin, () ->
                        player.kick(AdventureUtil.parse("<red>Your IP address is banned.")));
            }
        });
    }

    /**
     * Variant for a staff name with no Player, such as the console: the punishment's staff id and
     * the logged action's staff id are fresh random UUIDs.
     */
    public CompletableFuture<Boolean> ban(String staffName, OfflinePlayer target, String reason, long duration) {
        UUID uuid = target.getUniqueId();
        long expiry = TimeUtil.expiryFromDuration(duration);
        Punishment p = new Punishment(uuid, Punishment.PunishmentType.BAN, reason, expiry, UUID.randomUUID());

        // Everything below runs only after savePunishment completes. If the save fails, the future
        // completes exceptionally, the target is not kicked, and nothing is broadcast, logged or
        // published.
        return plugin.getDatabase().savePunishment(p).thenApply(v -> {
            if (target.isOnline()) {
                Player online = target.getPlayer();
                // The kick message shows the requested duration, not the time until expiry.
                String kickMsg = plugin.getMessages()
                        .getString("ban_kick_message",
                                "<red>You have been banned.\n<gray>Reason: %reason%\n<gray>Expires: %duration%")
                        .replace("%reason%", reason)
                        .replace("%duration%", TimeUtil.formatDuration(duration));
                Bukkit.getScheduler().runTask(plugin, () -> online.kick(AdventureUtil.parse(kickMsg)));
            }
            broadcastBan(target, reason, staffName, duration);
            plugin.getDatabase().saveAction(new StaffAction(UUID.randomUUID(), staffName,
                    StaffAction.ActionType.BAN, uuid, target.getName(), reason));
            // Payload is uuid:type:id:expiry:reason and is read by handleSyncPunish. Only MUTE
            // entries are applied there.
            plugin.getRedis().publish("PUNISH", uuid.toString() + ":" + Punishment.PunishmentType.BAN + ":" + p.getId() + ":" + expiry + ":" + reason);
            return true;
        });
    }

    /**
     * Same flow as the staff-name variant, but the staff UUID and name come from the Player.
     */
    public CompletableFuture<Boolean> ban(Player staff, OfflinePlayer target, String reason, long duration) {
        UUID uuid = target.getUniqueId();
        long expiry = TimeUtil.expiryFromDuration(duration);
        Punishment p = new Punishment(uuid, Punishment.PunishmentType.BAN, reason, expiry, staff.getUniqueId());

        return plugin.getDatabase().savePunishment(p).thenApply(v -> {
            if (target.isOnline()) {
                Player online = target.getPlayer();
                String kickMsg = plugin.getMessages()
                        .getString("ban_kick_message",
                                "<red>You have been banned.\n<gray>Reason: %reason%\n<gray>Expires: %duration%")
                        .replace("%reason%", reason)
                        .replace("%duration%", TimeUtil.formatDuration(duration));
                Bukkit.getScheduler().runTask(plugin, () -> online.kick(AdventureUtil.parse(kickMsg)));
            }
            broadcastBan(target, reason, staff.getName(), duration);
            plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staff.getName(),
                    StaffAction.ActionType.BAN, uuid, target.getName(), reason));
            plugin.getRedis().publish("PUNISH", uuid.toString() + ":" + Punishment.PunishmentType.BAN + ":" + p.getId() + ":" + expiry + ":" + reason);
            return true;
        });
    }

    /**
     * Shared by both ban variants and ipban. It sends only when punishments.broadcast_punishments
     * is true (default true), and the player's UUID stands in when the name is unknown.
     */
    private void broadcastBan(OfflinePlayer target, String reason, String staffName, long duration) {
        if (plugin.getConfig().getBoolean("punishments.broadcast_punishments", true)) {
            String msg = plugin.getMessages()
                    .getString("ban_broadcast", "<red>\ud83d\udd28 %player% was banned by %staff% for %reason%")
                    .replace("%player%", target.getName() != null ? target.getName() : target.getUniqueId().toString())
                    .replace("%staff%", staffName)
                    .replace("%reason%", reason);
            AdventureUtil.broadcast(msg, null);
        }
    }

    /**
     * The IP is read before saving and only from an online target. For an offline target the IPBAN
     * punishment is still saved and logged, but no IP enters ipBans. No PUNISH message is
     * published.
     */
    public CompletableFuture<Boolean> ipban(Player staff, OfflinePlayer target, String reason, long duration) {
        UUID uuid = target.getUniqueId();
        long expiry = TimeUtil.expiryFromDuration(duration);
        Punishment p = new Punishment(uuid, Punishment.PunishmentType.IPBAN, reason, expiry, staff.getUniqueId());

        String ip = "";
        if (target.isOnline()) {
            Player online = target.getPlayer();
            InetSocketAddress addr = online.getAddress();
            if (addr != null) ip = addr.getAddress().getHostAddress();
        }

        // Copied to a final local so the lambda below can capture it.
        final String bannedIp = ip;

        return plugin.getDatabase().savePunishment(p).thenApply(v -> {
            if (!bannedIp.isEmpty()) {
                // The set is created on first use as a concurrent key set, so one player can hold
                // several banned IPs.
                ipBans.computeIfAbsent(uuid, k -> ConcurrentHashMap.newKeySet()).add(bannedIp);
            }
            if (target.isOnline()) {
                Player online = target.getPlayer();
                Bukkit.getScheduler().runTask(plugin, () ->
                        online.kick(AdventureUtil.parse("<red>You have been IP banned.\n<gray>Reason: " + reason)));
            }
            broadcastBan(target, reason, staff.getName(), duration);
            // The logged details append the IP in parentheses after the reason, or hold the reason
            // alone when no IP was found.
            String details = bannedIp.isEmpty() ? reason : reason + " (IP: " + bannedIp + ")";
            plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staff.getName(),
                    StaffAction.ActionType.IPBAN, uuid, target.getName(), details));
            return true;
        });
    }

    /**
     * Unlike bans, the mute notice is broadcast whether or not punishments.broadcast_punishments
     * is set.
     */
    public CompletableFuture<Boolean> mute(Player staff, OfflinePlayer target, String reason, long duration) {
        UUID uuid = target.getUniqueId();
        long expiry = TimeUtil.expiryFromDuration(duration);
        // The console passes a null staff; like ban(String, ...), it is logged under a random UUID.
        UUID staffUuid = staff != null ? staff.getUniqueId() : UUID.randomUUID();
        String staffName = staff != null ? staff.getName() : Bukkit.getConsoleSender().getName();
        Punishment p = new Punishment(uuid, Punishment.PunishmentType.MUTE, reason, expiry, staffUuid);

        return plugin.getDatabase().savePunishment(p).thenApply(v -> {
            // Cached right after the save so isMuted on this server sees the mute without a
            // database lookup.
            activePunishments.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>()).add(p);
            if (target.isOnline()) {
                Player online = target.getPlayer();
                AdventureUtil.send(online,
                        plugin.getMessages().getString("mute_message", "<red>You are muted. Expires: %duration%")
                                .replace("%duration%", TimeUtil.formatDuration(duration)));
            }
            String msg = plugin.getMessages()
                    .getString("mute_notify", "<yellow>%player% was muted by %staff% for %duration%")
                    .replace("%player%", target.getName() != null ? target.getName() : uuid.toString())
                    .replace("%staff%", staffName)
                    .replace("%duration%", TimeUtil.formatDuration(duration));
            AdventureUtil.broadcast(msg, null);
            plugin.getDatabase().saveAction(new StaffAction(staffUuid, staffName,
                    StaffAction.ActionType.MUTE, uuid, target.getName(), reason));
            plugin.getRedis().publish("PUNISH", uuid.toString() + ":" + Punishment.PunishmentType.MUTE + ":" + p.getId() + ":" + expiry + ":" + reason);
            return true;
        });
    }

    public CompletableFuture<Boolean> warn(Player staff, OfflinePlayer target, String reason) {
        UUID uuid = target.getUniqueId();
        Punishment p = new Punishment(uuid, Punishment.PunishmentType.WARN, reason, -1L, staff.getUniqueId());

        // The three database steps run in order through thenCompose, so count is read after this
        // warning has been added. A failure at any step skips everything below.
        return plugin.getDatabase().savePunishment(p)
                .thenCompose(v -> plugin.getDatabase().incrementWarnCount(uuid))
                .thenCompose(v -> plugin.getDatabase().getWarnCount(uuid))
                .thenApply(count -> {
                    if (target.isOnline()) {
                        Player online = target.getPlayer();
                        AdventureUtil.send(online,
                                plugin.getMessages().getString("warn_received",
                                        "<gold>\u26a0\ufe0f You received a warning from %staff%: %reason%")
                                        .replace("%staff%", staff.getName())
                                        .replace("%reason%", reason));
                    }

                    // The count includes this warning, so with the default threshold of 3 the
                    // auto-punishment first fires on the third warning.
                    int threshold = plugin.getConfig().getInt("punishments.warn_threshold", 3);
                    if (count >= threshold) {
                        String autoPunishment = plugin.getConfig().getString("punishments.warn_auto_punishment", "mute 1h");
                        // Runs as the console on the main thread, the name after the command word,
                        // for example "mute Steve 1h Auto-punishment: 3 warnings". Nothing here
                        // resets the count, so every warning at or above the threshold fires again.
                        String[] ap = autoPunishment.split(" ", 2);
                        // A one-word setting such as "kick" leaves ap with a single element, so
                        // nothing is inserted between the name and the auto-punishment text.
                        Bukkit.getScheduler().runTask(plugin, () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                                ap[0] + " " + target.getName() + (ap.length > 1 ? " " + ap[1] : "") + " Auto-punishment: " + count + " warnings"));
                        if (target.isOnline()) {
                            AdventureUtil.send(target.getPlayer(),
                                    plugin.getMessages().getString("warn_threshold_reached",
                                            "<red>You have reached %threshold% warnings and have been automatically punished.")
                                            .replace("%threshold%", String.valueOf(threshold)));
                        }
                    }

                    // Gated by the same config flag as the ban broadcasts.
                    if (plugin.getConfig().getBoolean("punishments.broadcast_punishments", true)) {
                        String msg = plugin.getMessages()
                                .getString("warn_broadcast", "<gold>\u26a0 %player% was warned by %staff%: %reason%")
                                .replace("%player%", target.getName() != null ? target.getName() : uuid.toString())
                                .replace("%staff%", staff.getName())
                                .replace("%reason%", reason);
                        AdventureUtil.broadcast(msg, null);
                    }

                    plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staff.getName(),
                            StaffAction.ActionType.WARN, uuid, target.getName(), reason));
                    return true;
                });
    }

    /**
     * Runs immediately on the calling thread with an online Player and saves no Punishment. The
     * returned future is already complete and does not wait for saveAction.
     */
    public CompletableFuture<Boolean> kick(Player staff, Player target, String reason) {
        String staffName = staff.getName();
        target.kick(AdventureUtil.parse(
                plugin.getMessages().getString("kick_message",
                        "<red>You were kicked by %staff%: %reason%")
                        .replace("%staff%", staffName)
                        .replace("%reason%", reason)));
        String broadcast = plugin.getMessages().getString("kick_broadcast",
                        "<red>\ud83d\udc62 %player% was kicked by %staff%: %reason%")
                .replace("%player%", target.getName())
                .replace("%staff%", staffName)
                .replace("%reason%", reason);
        AdventureUtil.broadcast(broadcast, null);
        plugin.getDatabase().saveAction(new StaffAction(staff.getUniqueId(), staffName,
                StaffAction.ActionType.KICK, target.getUniqueId(), target.getName(), reason));
        return CompletableFuture.completedFuture(true);
    }

    /**
     * If deactivation fails, neither the local cache nor other servers are updated. ipBans is left
     * as it is, so an IP ban stays enforced at login on this server.
     */
    public CompletableFuture<Boolean> pardon(int id) {
        return plugin.getDatabase().deactivatePunishment(id).thenApply(v -> {
            // Only the id is published. Receivers, and this server, drop cached entries that carry
            // that id (savePunishment sets it, and the PUNISH payload carries it).
            handleSyncUnpunish(String.valueOf(id));
            plugin.getRedis().publish("UNPUNISH", String.valueOf(id));
            return true;
        });
    }

    /**
     * Drops every cached entry whose positive expiry has passed, then reports whether any active
     * MUTE remains; an expiry of zero or less never expires. A player with no cached list is not
     * muted.
     */
    public boolean isMuted(UUID uuid) {
        List<Punishment> list = activePunishments.get(uuid);
        if (list == null) return false;
        list.removeIf(p -> p.getExpiry() > 0 && System.currentTimeMillis() >= p.getExpiry());
        return list.stream().anyMatch(p -> p.getType() == Punishment.PunishmentType.MUTE && p.isActive());
    }

    /**
     * Appends every returned mute to the cache without clearing it first, so a second call adds
     * the same rows again.
     */
    public CompletableFuture<Void> loadActiveMutes() {
        return plugin.getDatabase().getAllActivePunishmentsByType(Punishment.PunishmentType.MUTE)
                .thenAccept(list -> {
                    for (Punishment p : list) {
                        activePunishments.computeIfAbsent(p.getUuid(), k -> new CopyOnWriteArrayList<>()).add(p);
                    }
                });
    }

    // Payload format: uuid:type:id:expiry:reason (the reason last, as it may hold colons)
    public void handleSyncPunish(String data) {
        // With a limit of 5, "uuid:MUTE:12:0:Spam: again" splits into five parts, and the reason
        // keeps its colon as "Spam: again".
        String[] parts = data.split(":", 5);
        if (parts.length < 5) return;
        // A malformed UUID or unknown type name throws IllegalArgumentException, and a non-numeric
        // id or expiry throws NumberFormatException.
        UUID uuid = UUID.fromString(parts[0]);
        Punishment.PunishmentType type = Punishment.PunishmentType.valueOf(parts[1]);
        if (type == Punishment.PunishmentType.MUTE) {
            Punishment p = new Punishment();
            p.setUuid(uuid);
            p.setId(Integer.parseInt(parts[2]));
            p.setType(type);
            p.setReason(parts[4]);
            p.setExpiry(Long.parseLong(parts[3]));
            // Marked active so isMuted and the counters include it.
            p.setActive(true);
            activePunishments.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>()).add(p);
        }
    }

    /**
     * Removes the entry with this id from every player's list; a non-numeric payload throws
     * NumberFormatException.
     */
    public void handleSyncUnpunish(String data) {
        int id = Integer.parseInt(data);
        activePunishments.values().forEach(list -> list.removeIf(p -> p.getId() == id));
    }

    /**
     * Counts active entries in the cache only, as filled by mute, loadActiveMutes and
     * handleSyncPunish, and gives 0 for a player with none.
     */
    public int getActivePunishmentCount(UUID uuid) {
        List<Punishment> list = activePunishments.get(uuid);
        return list != null ? (int) list.stream().filter(Punishment::isActive).count() : 0;
    }

    /**
     * The ladder name must match a PunishmentType name ignoring case, or valueOf throws
     * IllegalArgumentException. That check runs once per cached entry, so a player with no entries
     * gets 0 without it.
     */
    public int getLadderOffenseCount(UUID uuid, String ladderName) {
        List<Punishment> list = activePunishments.get(uuid);
        if (list == null) return 0;
        int count = 0;
        for (Punishment p : list) {
            if (p.isActive() && p.getType() == Punishment.PunishmentType.valueOf(ladderName.toUpperCase())) {
                count++;
            }
        }
        return count;
    }

    public PunishmentLadderManager getLadderManager() {
        return ladderManager;
    }

}
