/*
 * Holds one recorded player activity: who did it, in which session, of what type, with free-text
 * details, how many times and when. The four-argument constructor starts count at 1 and sets the
 * timestamp to the current time in ms. The no-argument constructor leaves every field at its
 * default for the setters to fill, and id stays 0 until setId is called.
 */
package net.meldanix.models;

import java.util.UUID;

public class ActivityMetric {
	public enum ActivityType {
		BLOCK_BREAK, ITEM_PICKUP, ENTITY_KILL, PV_DEATH, CHAT, COMMAND, TELEPORT
	}
	
	private int id;
	private UUID playerUuid;
	private String sessionId;
	private ActivityType activityType;
	private String details;
	/**
	 * Lets one record stand for several repeats of the same activity. ActivityMetricsManager
	 * overwrites the default of 1 with its count argument.
	 */
	private int count;
	private long timestamp;
	
	public ActivityMetric() {}
	
	public ActivityMetric(UUID playerUuid, String sessionId, ActivityType activityType, String details) {
		this.playerUuid = playerUuid;
		this.sessionId = sessionId;
		this.activityType = activityType;
		this.details = details;
		this.count = 1;
		this.timestamp = System.currentTimeMillis();
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public UUID getPlayerUuid() {
		return playerUuid;
	}
	
	public void setPlayerUuid(UUID playerUuid) {
		this.playerUuid = playerUuid;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	public ActivityType getActivityType() {
		return activityType;
	}
	
	public void setActivityType(ActivityType activityType) {
		this.activityType = activityType;
	}
	
	public String getDetails() {
		return details;
	}
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
