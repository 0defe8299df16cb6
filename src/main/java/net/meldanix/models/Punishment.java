/*
 * Holds one punishment: the punished player's UUID, its PunishmentType, reason, expiry, the
 * issuing staff member and the time it was issued in ms. The five-argument constructor marks it
 * active and stamps the current time. The no-argument constructor leaves active false and every
 * other field at its default until the setters fill them.
 */
package net.meldanix.models;

import java.util.UUID;

public class Punishment {
	public enum PunishmentType {
		BAN, IPBAN, MUTE, WARN
	}
	
	private int id;
	private UUID uuid;
	private PunishmentType type;
	private String reason;
	private long expiry;
	private UUID staffUuid;
	private long timestamp;
	/**
	 * Starts true from the five-argument constructor; in this class only setActive(false) turns it
	 * off.
	 */
	private boolean active;
	
	public Punishment() {}
	
	public Punishment(UUID uuid, PunishmentType type, String reason, long expiry, UUID staffUuid) {
		this.uuid = uuid;
		this.type = type;
		this.reason = reason;
		this.expiry = expiry;
		this.staffUuid = staffUuid;
		this.timestamp = System.currentTimeMillis();
		this.active = true;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public UUID getUuid() {
		return uuid;
	}
	
	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}
	
	public PunishmentType getType() {
		return type;
	}
	
	public void setType(PunishmentType type) {
		this.type = type;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public long getExpiry() {
		return expiry;
	}
	
	public void setExpiry(long expiry) {
		this.expiry = expiry;
	}
	
	public UUID getStaffUuid() {
		return staffUuid;
	}
	
	public void setStaffUuid(UUID staffUuid) {
		this.staffUuid = staffUuid;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean active) {
		this.active = active;
	}
}
