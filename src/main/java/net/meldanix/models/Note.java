/*
 * Holds one staff note on a player: the player it is about, the staff member who wrote it, its
 * NoteType, the text and the creation time in ms, which the four-argument constructor stamps. The
 * no-argument constructor leaves every field at its default, and id stays 0 until setId is called.
 */
package net.meldanix.models;

import java.util.UUID;

public class Note {
	public enum NoteType {
		/**
		 * These four values are the types /notes add accepts; the tests expect an unknown type to
		 * be refused with this list.
		 */
		WARNING, INFO, FOLLOWUP, PRAISE
	}
	
	private int id;
	private UUID targetUuid;
	private UUID staffUuid;
	private NoteType noteType;
	private String content;
	private long timestamp;
	
	public Note() {}
	
	public Note(UUID targetUuid, UUID staffUuid, NoteType noteType, String content) {
		this.targetUuid = targetUuid;
		this.staffUuid = staffUuid;
		this.noteType = noteType;
		this.content = content;
		this.timestamp = System.currentTimeMillis();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public UUID getTargetUuid() {
		return targetUuid;
	}
	
	public void setTargetUuid(UUID targetUuid) {
		this.targetUuid = targetUuid;
	}
	
	public UUID getStaffUuid() {
		return staffUuid;
	}
	
	public void setStaffUuid(UUID staffUuid) {
		this.staffUuid = staffUuid;
	}
	
	public NoteType getNoteType() {
		return noteType;
	}
	
	public void setNoteType(NoteType noteType) {
		this.noteType = noteType;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
