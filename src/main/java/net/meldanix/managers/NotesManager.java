/*
 * Stores staff notes about players through the plugin database and reads or deletes them by player
 * UUID or note id. Each method hands straight to plugin.getDatabase(); only addNote does more,
 * recording a NOTE_ADD staff action after the note is saved.
 */
package net.meldanix.managers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.meldanix.MeldaNix;
import net.meldanix.models.Note;
import net.meldanix.models.StaffAction;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class NotesManager {

    private final MeldaNix plugin;

    public NotesManager(MeldaNix plugin) {
        this.plugin = plugin;
    }

    public CompletableFuture<Void> addNote(Player staff, OfflinePlayer target, Note.NoteType type, String content) {
        Note note = new Note(target.getUniqueId(), staff.getUniqueId(), type, content);

        // The action is logged only once saveNote completes; if saving fails, the returned future
        // completes exceptionally and no action is recorded.
        return plugin.getDatabase().saveNote(note)
                .thenAccept(v -> plugin.getDatabase().saveAction(
                        new StaffAction(staff.getUniqueId(), staff.getName(),
                                StaffAction.ActionType.NOTE_ADD,
                                target.getUniqueId(), target.getName(), content)));
    }

    public CompletableFuture<Void> removeNote(int id) {
        return plugin.getDatabase().deleteNote(id);
    }

    public CompletableFuture<List<Note>> getNotes(OfflinePlayer target) {
        return plugin.getDatabase().getNotes(target.getUniqueId());
    }

    public CompletableFuture<List<Note>> getNotes(UUID uuid) {
        return plugin.getDatabase().getNotes(uuid);
    }

}
