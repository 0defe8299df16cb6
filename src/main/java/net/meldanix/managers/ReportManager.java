/*
 * Files player reports and moves each one from open to claimed to resolved. Every step first
 * writes to the plugin database and then, in that future's callback, does its side effects: a chat
 * message to the acting player, a staff action log entry and Discord webhooks, plus an in-game
 * staff broadcast and a Redis publish for new reports. handleSyncReport receives that publish on
 * other servers and rebuilds the same broadcast from a colon-joined string. Claiming opens a
 * report chat session and resolving ends it.
 */
package net.meldanix.managers;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.meldanix.MeldaNix;
import net.meldanix.hooks.DiscordWebhook;
import net.meldanix.models.Report;
import net.meldanix.models.StaffAction;
import net.meldanix.utils.AdventureUtil;

import org.bukkit.entity.Player;

public class ReportManager {

    private final MeldaNix plugin;

    public ReportManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    /**
     * Completes with the id the database assigned, only after the notifications below have run; if
     * saveReport fails, the returned future fails and nothing is sent.
     */
    public CompletableFuture<Integer> createReport(Player reporter, Player target, String reason) {
        Report report = new Report(
                target.getUniqueId(), target.getName(),
                reporter.getUniqueId(), reporter.getName(),
                reason);

        return plugin.getDatabase().saveReport(report).thenApply(id -> {
            // The id must be set before sendWebhook runs, because that method reads it through
            // getId for the embed title.
            report.setId(id);
            AdventureUtil.send(reporter, plugin.getMessages()
                    .getString("report_created", "<green>Report #%id% against %target% submitted.")
                    .replace("%id%", String.valueOf(id))
                    .replace("%target%", target.getName()));

            // Notify online staff with permission
            if (plugin.getConfig().getBoolean("reports.notify_staff_ingame", true)) {
                // Only the reason is tag-escaped, so text the reporter typed cannot inject
                // MiniMessage formatting into the staff broadcast, which goes only to holders of
                // the notify permission.
                String notifyMsg = plugin.getMessages()
                        .getString("report_notify_staff",
                                "<yellow>📢 New report #%id%: %target% reported by %reporter% - %reason%")
                        .replace("%id%", String.valueOf(id))
                        .replace("%target%", target.getName())
                        .replace("%reporter%", reporter.getName())
                        .replace("%reason%", MiniMessage.miniMessage().escapeTags(reason));
                AdventureUtil.broadcast(notifyMsg, "meldanix.reports.notify");
            }

            // Discord webhooks
            sendWebhook(report);
            // A new report can reach two Discord channels: reports.discord_webhook_url through
            // sendWebhook, and the shared webhooks.reports route here. Each is skipped when its
            // URL is empty.
            sendWebhookRoute("reports", "New Report #" + id,
                    "**Target:** " + report.getTargetName() +
                            "\n**Reporter:** " + report.getReporterName() +
                            "\n**Reason:** " + report.getReason(),
                    0xFFFF00);

            // Redis cross-server sync
            plugin.getRedis().publish("REPORT",
                    id + ":" + target.getName() + ":" + reporter.getName() + ":" + reason);

            // The Redis payload above joins id, target, reporter and the raw reason with colons,
            // in the order handleSyncReport splits them.
            return id;
        });
    }

    public CompletableFuture<Void> claimReport(int id, Player staff) {
        // The report is looked up first because the chat session needs its reporter and target
        // UUIDs. An unknown id completes with null, changes nothing and sends no message.
        return plugin.getDatabase().getReportById(id).thenCompose(report -> {
            if (report == null)
                return CompletableFuture.completedFuture(null);
            // thenCompose makes the returned future wait for the status update and this callback;
            // the saveAction result is not waited on.
            return plugin.getDatabase()
                    .updateReportStatus(id, Report.ReportStatus.CLAIMED, staff.getUniqueId())
                    .thenAccept(v -> {
                        AdventureUtil.send(staff, plugin.getMessages()
                                .getString("report_claimed", "<green>You claimed report #%id%.")
                                .replace("%id%", String.valueOf(id)));

                        plugin.getDatabase().saveAction(new StaffAction(
                                staff.getUniqueId(), staff.getName(),
                                StaffAction.ActionType.REPORT_CLAIM,
                                null, null, "Claimed report #" + id));

                        // Start report chat session
                        plugin.getReportChatManager().startSession(
                                id,
                                staff.getUniqueId(),
                                report.getReporterUuid(),
                                report.getTargetUuid());

                        sendWebhookRoute("reports", "Report #" + id + " Claimed",
                                "**Claimed by:** " + staff.getName(), 0x00AAFF);
                    });
        });
    }

    public CompletableFuture<Void> resolveReport(int id, Player staff) {
        // The chat session ends before the status update, and it ends even if that update fails.
        plugin.getReportChatManager().endSession(id);
        return plugin.getDatabase()
                .updateReportStatus(id, Report.ReportStatus.RESOLVED, staff.getUniqueId())
                .thenAccept(v -> {
                    AdventureUtil.send(staff, plugin.getMessages()
                            .getString("report_resolved", "<green>Report #%id% resolved.")
                            .replace("%id%", String.valueOf(id)));

                    plugin.getDatabase().saveAction(new StaffAction(
                            staff.getUniqueId(), staff.getName(),
                            StaffAction.ActionType.REPORT_RESOLVE,
                            null, null, "Resolved report #" + id));

                    sendWebhookRoute("reports", "Report #" + id + " Resolved",
                            "**Resolved by:** " + staff.getName(), 0x00FF00);
                });
    }

    /** Resolves a report without a staff member attached */
    public CompletableFuture<Void> resolveReport(int id) {
        plugin.getReportChatManager().endSession(id);
        // Like the staff variant, but it stores no staff UUID, sends no chat message and logs no
        // action.
        return plugin.getDatabase()
                .updateReportStatus(id, Report.ReportStatus.RESOLVED, null)
                .thenAccept(v -> sendWebhookRoute("reports", "Report #" + id + " Resolved",
                        "**Resolved via /close**", 0x00FF00));
    }

    public CompletableFuture<List<Report>> getOpenReports() {
        return plugin.getDatabase().getReportsByStatus(Report.ReportStatus.OPEN);
    }

    public CompletableFuture<List<Report>> getClaimedReports() {
        return plugin.getDatabase().getReportsByStatus(Report.ReportStatus.CLAIMED);
    }

    /** Handle cross-server report notification via Redis */
    public void handleSyncReport(String data) {
        // The limit of 4 keeps colons in the reason inside the last part: "12:Steve:Alex:fly:
        // hacks" gives 12, Steve, Alex and "fly: hacks". A payload with fewer parts is dropped
        // silently.
        String[] parts = data.split(":", 4);
        if (parts.length < 4)
            return;
        String notifyMsg = plugin.getMessages()
                .getString("report_notify_staff",
                        "<yellow>📢 New report #%id%: %target% reported by %reporter% - %reason%")
                .replace("%id%", parts[0])
                .replace("%target%", parts[1])
                .replace("%reporter%", parts[2])
                .replace("%reason%", MiniMessage.miniMessage().escapeTags(parts[3]));
        AdventureUtil.broadcast(notifyMsg, "meldanix.reports.notify");
    }

    private void sendWebhook(Report report) {
        // An empty URL, which is the default, turns this webhook off.
        String webhookUrl = plugin.getConfig().getString("reports.discord_webhook_url", "");
        if (webhookUrl.isEmpty())
            return;
        // Unlike route webhooks, this embed also gets a footer and passes the target's UUID to
        // setAvatar.
        new DiscordWebhook(webhookUrl)
                .setEmbed("New Report #" + report.getId(),
                        "**Target:** " + report.getTargetName() +
                                "\n**Reporter:** " + report.getReporterName() +
                                "\n**Reason:** " + report.getReason(),
                        0xFFFF00)
                .setFooter("Report")
                .setAvatar(report.getTargetUuid())
                .send();
    }

    /**
     * Posts a plain embed to the URL under webhooks.<route>, for example webhooks.reports. A
     * missing or empty entry skips the send.
     */
    private void sendWebhookRoute(String route, String title, String description, int color) {
        String url = plugin.getConfig().getString("webhooks." + route, "");
        if (url.isEmpty())
            return;
        new DiscordWebhook(url)
                .setEmbed(title, description, color)
                .send();
    }
}
