/*
 * Manages staff notes on a player through three subcommands: add stores a typed note, remove
 * deletes one by id, and list prints all notes from an asynchronous lookup. The target name is
 * resolved and checked before the switch, so every subcommand needs a known player even though the
 * id alone decides what remove deletes. Messages come from configurable templates with built-in
 * defaults.
 */
package net.meldanix.commands;

import net.meldanix.MeldaNix;
import net.meldanix.models.Note;
import net.meldanix.utils.AdventureUtil;
import net.meldanix.utils.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class NotesCommand extends BaseCommand {

    public NotesCommand(MeldaNix plugin) {
        super(plugin);
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        if (!checkPlayer(sender)) return true;
        if (!checkPerm(sender, "meldanix.mod")) return true;

        Player player = (Player) sender;
        if (args.length < 2) {
            player.sendMessage("§cUsage: /notes <add|remove|list> <player> [type] [note]");
            player.sendMessage("§7Types: WARNING, INFO, FOLLOWUP, PRAISE");
            return true;
        }

        // The subcommand is lowercased so ADD and add match the same case.
        String action = args[0].toLowerCase();
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            player.sendMessage("§cPlayer not found.");
            return true;
        }

        switch (action) {
            case "add":
                if (args.length < 4) {
                    player.sendMessage("§cUsage: /notes add <player> <type> <note>");
                    return true;
                }
                // Type names are uppercased before valueOf, so warning works. An unknown name
                // throws IllegalArgumentException and is reported.
                Note.NoteType type;
                try {
                    type = Note.NoteType.valueOf(args[2].toUpperCase());
                } catch (IllegalArgumentException e) {
                    player.sendMessage("§cInvalid type. Use: WARNING, INFO, FOLLOWUP, PRAISE");
                    return true;
                }
                // Words from index 3 onward are joined with single spaces, and the length check
                // avoids a leading space.
                StringBuilder content = new StringBuilder();
                for (int i = 3; i < args.length; i++) {
                    if (content.length() > 0) content.append(" ");
                    content.append(args[i]);
                }
                plugin.getNotesManager().addNote(player, target, type, content.toString());
                AdventureUtil.send(player, plugin.getMessages().getString("note_added", "<green>Note added to %player%.").replace("%player%", target.getName()));
                break;
            case "remove":
                // Three arguments suffice because the note id sits at index 2. The target is not
                // passed to removeNote.
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /notes remove <player> <id>");
                    return true;
                }
                try {
                    // The success message is sent right after the call, without waiting on any
                    // result from the notes manager.
                    int id = Integer.parseInt(args[2]);
                    plugin.getNotesManager().removeNote(id);
                    AdventureUtil.send(player, plugin.getMessages().getString("note_removed", "<green>Note removed."));
                } catch (NumberFormatException e) {
                    player.sendMessage("§cInvalid ID.");
                }
                break;
            case "list":
                // Notes arrive in a future, and runTask moves the sending back to the server
                // thread before the messages go out.
                plugin.getNotesManager().getNotes(target).thenAccept(notes -> {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        AdventureUtil.send(player, plugin.getMessages().getString("note_list_header", "<blue>Notes for %player%:").replace("%player%", target.getName()));
                        if (notes.isEmpty()) {
                            AdventureUtil.send(player, plugin.getMessages().getString("no_notes", "<gray>No notes found for %player%.").replace("%player%", target.getName()));
                        } else {
                            for (Note n : notes) {
                                // Each entry fills the template with the id, the type, the
                                // content, the staff name looked up from the stored uuid and the
                                // formatted timestamp.
                                String entry = plugin.getMessages().getString("note_entry", "<gray>#%id% [%type%] %content% - %staff% at %date%")
                                    .replace("%id%", String.valueOf(n.getId()))
                                    .replace("%type%", n.getNoteType().name())
                                    .replace("%content%", n.getContent())
                                    .replace("%staff%", Bukkit.getOfflinePlayer(n.getStaffUuid()).getName())
                                    .replace("%date%", TimeUtil.formatTimestamp(n.getTimestamp()));
                                AdventureUtil.send(player, entry);
                            }
                        }
                    });
                });
                break;
            // Any other subcommand falls back to the general usage line after the player has
            // already been resolved.
            default:
                player.sendMessage("§cUsage: /notes <add|remove|list> <player> [type] [note]");
                break;
        }
        return true;
    }
}
