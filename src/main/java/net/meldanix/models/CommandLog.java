/*
 * Holds one logged command: the player's UUID and name, the command, its arguments, the Result and
 * the time it was run. The five-argument constructor stamps the current time in ms. The
 * no-argument constructor leaves every field at its default, with id at 0 until setId is called.
 */
package net.meldanix.models;

import java.util.UUID;

public class CommandLog {
	public enum Result {
		SUCCESS, DENIED_PERMISSION, ERROR, SYNTAX_ERROR, CANCELLED
	}
	
	private int id;
	private UUID playerUuid;
	private String playerName;
	private String command;
	/**
	 * Passed through unchanged from CommandHistoryManager.logCommand, so it can be null.
	 */
	private String args;
	private Result result;
	private long timestamp;
	
	public CommandLog() {}
	
	public CommandLog(UUID playerUuid, String playerName, String command, String args, Result result) {
		this.playerUuid = playerUuid;
		this.playerName = playerName;
		this.command = command;
		this.args = args;
		this.result = result;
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
	
	public String getCommand() {
		return command;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public String getArgs() {
		return args;
	}
	
	public void setArgs(String args) {
		this.args = args;
	}
	
	public Result getResult() {
		return result;
	}
	
	public void setResult(Result result) {
		this.result = result;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
