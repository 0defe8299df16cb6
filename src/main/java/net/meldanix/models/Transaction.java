/*
 * Holds one balance change for a player: the amount, the balance after it, the Type, a source
 * string, an optional other party, details and the time in ms. The six-argument constructor fills
 * the player side, sets targetUuid, targetName and details to null, and stamps the current time. A
 * transfer partner or details are added afterwards through their setters. The no-argument
 * constructor leaves every field at its default, with id at 0 until setId is called.
 */
package net.meldanix.models;

import java.util.UUID;

public class Transaction {
	public enum Type {
		DEPOSIT, WITHDRAWAL, TRANSFER, PURCHASE, REFUND, FINE, OTHER
	}
	
	private int id;
	private UUID playerUuid;
	private String playerName;
	/**
	 * Stored as a double. The class applies no sign convention, so whether a withdrawal is
	 * negative is up to the caller.
	 */
	private double amount;
	private double balanceAfter;
	private Type type;
	private String source;
	private UUID targetUuid;
	private String targetName;
	private String details;
	private long timestamp;
	
	public Transaction() {}
	
	public Transaction(UUID playerUuid, String playerName, double amount, double balanceAfter, Type type, String source) {
		this.playerUuid = playerUuid;
		this.playerName = playerName;
		this.amount = amount;
		this.balanceAfter = balanceAfter;
		this.type = type;
		this.source = source;
		this.targetUuid = null;
		this.targetName = null;
		this.details = null;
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
	
	public String getPlayerName() {
		return playerName;
	}
	
	public void setPlayerName(String playerName) {
		this.playerName = playerName;
	}
	
	public double getAmount() {
		return amount;
	}
	
	public void setAmount(double amount) {
		this.amount = amount;
	}
	
	public double getBalanceAfter() {
		return balanceAfter;
	}
	
	public void setBalanceAfter(double balanceAfter) {
		this.balanceAfter = balanceAfter;
	}
	
	public Type getType() {
		return type;
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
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
