package net.meldanix.utils;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.minimessage.tag.standard.StandardTags;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.meldanix.MeldaNix;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * All messaging goes through MiniMessage, limited to the formatting tags
 * (colors, decorations, gradients, rainbow, reset, font, translatable, keybind).
 */
public class AdventureUtil {

    /**
     * The tag set is closed: any tag not registered here (click, hover, insertion and the like) is
     * left as literal text instead of being interpreted.
     */
    private static final MiniMessage MM = MiniMessage.builder()
            .tags(TagResolver.builder()
                    .resolver(StandardTags.color())
                    .resolver(StandardTags.decorations())
                    .resolver(StandardTags.gradient())
                    .resolver(StandardTags.rainbow())
                    .resolver(StandardTags.reset())
                    .resolver(StandardTags.font())
                    .resolver(StandardTags.translatable())
                    .resolver(StandardTags.keybind())
                    .build())
            .build();

    /** Parse a MiniMessage string into a Component. */
    public static Component parse(String text) {
        // A null text yields an empty component rather than an exception, so a missing config
        // value can still be sent.
        if (text == null) return Component.empty();
        return MM.deserialize(text);
    }

    /** Parse MiniMessage and serialize to legacy § format. */
    public static String legacy(String miniMessage) {
        // The legacy serializer keeps only what § codes can express, so gradients and rainbow come
        // out as per-character color codes.
        return LegacyComponentSerializer.legacySection().serialize(parse(miniMessage));
    }

    /** Send a MiniMessage-formatted message to a CommandSender (player or console). */
    public static void send(CommandSender sender, String message) {
        sender.sendMessage(parse(message));
    }

    /** Send a MiniMessage-formatted message to an Audience. */
    public static void send(Audience audience, String message) {
        audience.sendMessage(parse(message));
    }

    public static String prefix() {
        // The fallback is used only when the "prefix" key is absent from the messages file.
        return MeldaNix.getInstance().getMessages()
                .getString("prefix", "<gradient:#ff4444:#8b0000>NorthPeak</gradient> <dark_gray>»</dark_gray>");
    }

    public static String prefixed(String message) {
        // Prefix and message are joined before parsing, so an unclosed tag in the prefix carries
        // its styling into the message.
        return prefix() + " " + message;
    }

    // --- Messages config helpers ---

    /** Send a message from the messages file with prefix. */
    public static void msg(CommandSender sender, String path) {
        String m = MeldaNix.getInstance().getMessages().getString(path);
        // A missing path is reported to the sender rather than silently skipped, and without the
        // prefix.
        if (m != null) send(sender, prefixed(m));
        else send(sender, "<red>Message missing: " + path);
    }

    /** Send a MiniMessage broadcast to all staff members. */
    public static void staffBroadcast(String message) {
        // Parsed once and the same component is sent to every recipient.
        Component parsed = parse(prefixed(message));

        // Send to all online players with staff permission
        for (Player p : MeldaNix.getInstance().getServer().getOnlinePlayers()) {
            if (p.hasPermission("meldanix.notify")) {
                p.sendMessage(parsed);
            }
        }

        // Log to console
        MeldaNix.getInstance().getServer().getConsoleSender().sendMessage(parsed);
    }

    /** Send a message to all online players holding the permission (all players if null), and the console. */
    public static void broadcast(String message, String permission) {
        Component parsed = parse(message);

        for (Player p : MeldaNix.getInstance().getServer().getOnlinePlayers()) {
            // A null permission means every online player receives it.
            if (permission != null && !p.hasPermission(permission)) continue;
            p.sendMessage(parsed);
        }

        // The console always gets a copy, whatever the permission.
        MeldaNix.getInstance().getServer().getConsoleSender().sendMessage(parsed);
    }
}
