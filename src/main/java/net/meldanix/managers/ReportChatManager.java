/*
 * Runs private three-person chats tied to report ids between a staff member, the reporter and the
 * reported player. activeSessions maps a report id to its session, and playerSessionMap maps each
 * participant to one report id so a player's chat line can be routed to the right session.
 * startSession registers a session and notifies online participants, and handleChat relays escaped
 * text to every online participant. endSession or removeAll unregisters sessions and sends a
 * closing notice.
 */
package net.meldanix.managers;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.MeldaNix;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;

public class ReportChatManager {

    private final MeldaNix plugin;
    private final Map<Integer, ReportChatSession> activeSessions = new ConcurrentHashMap<>();
    /**
     * Holds one report id per player, so a later session that includes a player takes over that
     * player's chat.
     */
    private final Map<UUID, Integer> playerSessionMap = new ConcurrentHashMap<>();

    public ReportChatManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public void startSession(int reportId, UUID staffUuid, UUID reporterUuid, UUID targetUuid) {
        ReportChatSession session = new ReportChatSession(reportId, staffUuid, reporterUuid, targetUuid);
        // Reusing a reportId replaces the earlier session, whose staff member leaves the chat.
        ReportChatSession replaced = activeSessions.put(reportId, session);
        // The replaced session's reporter and target keep their mapping to this id, so they now
        // resolve to the new session.
        if (replaced != null) playerSessionMap.remove(replaced.staffUuid, reportId);
        playerSessionMap.put(staffUuid, reportId);
        playerSessionMap.put(reporterUuid, reportId);
        playerSessionMap.put(targetUuid, reportId);

        // getPlayer returns null for offline players, so only online participants see the notice;
        // offline ones are still mapped.
        Player staff = plugin.getServer().getPlayer(staffUuid);
        Player reporter = plugin.getServer().getPlayer(reporterUuid);
        Player target = plugin.getServer().getPlayer(targetUuid);

        String msg = "<gradient:#ff4444:#8b0000>Report #" + reportId + "</gradient> <dark_gray>\u00bb</dark_gray> <gray>A private chat has been opened. All messages here are only visible to you three.</gray>";

        if (staff != null) AdventureUtil.send(staff, msg);
        if (reporter != null) AdventureUtil.send(reporter, msg);
        if (target != null) AdventureUtil.send(target, msg);
    }

    public void endSession(int reportId) {
        ReportChatSession session = activeSessions.remove(reportId);
        // An unknown or already ended id does nothing, so a repeated call sends no second notice.
        if (session == null) return;

        // Only mappings that still point at this report are removed.
        playerSessionMap.remove(session.staffUuid, reportId);
        playerSessionMap.remove(session.reporterUuid, reportId);
        playerSessionMap.remove(session.targetUuid, reportId);

        String msg = "<gradient:#ff4444:#8b0000>Report #" + reportId + "</gradient> <dark_gray>\u00bb</dark_gray> <green>The private chat has been closed.</green>";

        Player staff = plugin.getServer().getPlayer(session.staffUuid);
        Player reporter = plugin.getServer().getPlayer(session.reporterUuid);
        Player target = plugin.getServer().getPlayer(session.targetUuid);

        if (staff != null) AdventureUtil.send(staff, msg);
        if (reporter != null) AdventureUtil.send(reporter, msg);
        if (target != null) AdventureUtil.send(target, msg);
    }

    public boolean isInSession(Player player) {
        return playerSessionMap.containsKey(player.getUniqueId());
    }

    public ReportChatSession getSession(Player player) {
        // Two lookups, player to report id and then id to session, with null when either is
        // missing.
        Integer id = playerSessionMap.get(player.getUniqueId());
        if (id == null) return null;
        return activeSessions.get(id);
    }

    public ReportChatSession getSession(int reportId) {
        return activeSessions.get(reportId);
    }

    public void handleChat(Player player, String message) {
        ReportChatSession session = getSession(player);
        if (session == null) return;

        // Player text is escaped so it cannot inject MiniMessage tags
        String format = "<gradient:#ff4444:#8b0000>Report #" + session.reportId + "</gradient> <dark_gray>\u00bb</dark_gray> <white>" + player.getName() + "</white><gray>:</gray> " + MiniMessage.miniMessage().escapeTags(message);

        // The sender is a participant, so they also see their own line.
        for (UUID uuid : session.getParticipants()) {
            Player p = plugin.getServer().getPlayer(uuid);
            if (p != null && p.isOnline()) {
                AdventureUtil.send(p, format);
            }
        }
    }

    public boolean isStaffOfSession(Player player, int reportId) {
        ReportChatSession session = activeSessions.get(reportId);
        // True only for the staff member of that session, not its reporter or target.
        return session != null && session.staffUuid.equals(player.getUniqueId());
    }

    public void removeAll() {
        // Iterating the ConcurrentHashMap key set while endSession removes entries raises no
        // ConcurrentModificationException, and each session's online participants get the closing
        // notice.
        for (int id : activeSessions.keySet()) {
            endSession(id);
        }
        // Clears both maps afterwards.
        activeSessions.clear();
        playerSessionMap.clear();
    }

    public static class ReportChatSession {
        private final int reportId;
        private final UUID staffUuid;
        private final UUID reporterUuid;
        private final UUID targetUuid;

        public ReportChatSession(int reportId, UUID staffUuid, UUID reporterUuid, UUID targetUuid) {
            this.reportId = reportId;
            this.staffUuid = staffUuid;
            this.reporterUuid = reporterUuid;
            this.targetUuid = targetUuid;
        }

        public int getReportId() { return reportId; }
        public UUID getStaffUuid() { return staffUuid; }
        public UUID getReporterUuid() { return reporterUuid; }
        public UUID getTargetUuid() { return targetUuid; }

        /**
         * Builds a fresh set on each call. When two roles share a UUID the set holds it once, so
         * that player gets each chat line once.
         */
        public Set<UUID> getParticipants() {
            Set<UUID> set = new HashSet<>();
            set.add(staffUuid);
            set.add(reporterUuid);
            set.add(targetUuid);
            return set;
        }
    }
}
