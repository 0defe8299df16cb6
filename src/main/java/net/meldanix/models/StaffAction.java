/*
 * Holds one entry of the staff action log: who acted (UUID and name), the ActionType, the target
 * (UUID and name), free-text details and the time in ms, which the six-argument constructor
 * stamps. FreezeManager builds one entry for each freeze and unfreeze, with the fixed details
 * "Frozen" and "Unfrozen". The tests read these entries back through /stafflogs and /audit.
 */
package net.meldanix.models;

import java.util.UUID;

public class StaffAction {
	public enum ActionType {
		/**
		 * Several values come in on/off pairs (staff mode, vanish, freeze), and each half is
		 * logged as its own entry.
		 */
		BAN, IPBAN, MUTE, WARN, KICK, NOTE_ADD, REPORT_CLAIM, REPORT_RESOLVE, STAFFMODE_ON, STAFFMODE_OFF, VANISH_ON, VANISH_OFF, FREEZE, UNFREEZE
	}
	
	private int id;
	private UUID staffUuid;
	private String staffName;
	private ActionType actionType;
	private UUID targetUuid;
	private String targetName;
	private String details;
	private long timestamp;
	
	public StaffAction() {}
	
	public StaffAction(UUID staffUuid, String staffName, ActionType actionType, UUID targetUuid, String targetName, String details) {
		this.staffUuid = staffUuid;
		this.staffName = staffName;
		this.actionType = actionType;
		this.targetUuid = targetUuid;
		this.targetName = targetName;
		this.details = details;
		this.timestamp = System.currentTimeMillis();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public UUID getStaffUuid() {
		return staffUuid;
	}
	
	public void setStaffUuid(UUID staffUuid) {
		this.staffUuid = staffUuid;
	}
	
	public String getStaffName() {
		return staffName;
	}
	
	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}
	
	public ActionType getActionType() {
		return actionType;
	}
	
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}
	
	public UUID getTargetUuid() {
		return targetUuid;
	}
	
	public void setTargetUuid(UUID targetUuid) {
		this.targetUuid = targetUuid;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
