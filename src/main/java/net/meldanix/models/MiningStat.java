/*
 * Mutable holder for one player's tally of a mined material, with a plain getter and setter for
 * each field. The two-argument constructor starts a fresh record with count zero and the tool,
 * damage, enchantment and world details null. It stamps the date as today and lastUpdated as now.
 * The no-argument constructor leaves every field at its Java default, so a caller must fill in the
 * fields through the setters.
 */
package net.meldanix.models;

import java.time.LocalDate;
import java.util.UUID;

public class MiningStat {
	/**
	 * Stays 0 until setId is called, because neither constructor assigns it.
	 */
	private int id;
	private UUID playerUuid;
	private String material;
	private int count;
	private String toolType;
	/**
	 * Boxed so an unknown damage can be held as null, unlike the primitive count, which defaults
	 * to 0.
	 */
	private Integer toolDamage;
	private String enchantments;
	private String worldType;
	/**
	 * Kept as a String, not a LocalDate. The constructor fills it from LocalDate.now().toString(),
	 * which gives the ISO yyyy-MM-dd form in the JVM's default time zone.
	 */
	private String date;
	/**
	 * Epoch milliseconds taken from System.currentTimeMillis at construction; setLastUpdated
	 * replaces the value as given.
	 */
	private long lastUpdated;
	
	public MiningStat() {}
	
	public MiningStat(UUID playerUuid, String material) {
		this.playerUuid = playerUuid;
		this.material = material;
		this.count = 0;
		this.toolType = null;
		this.toolDamage = null;
		this.enchantments = null;
		this.worldType = null;
		this.date = LocalDate.now().toString();
		this.lastUpdated = System.currentTimeMillis();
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
	
	public String getMaterial() {
		return material;
	}
	
	public void setMaterial(String material) {
		this.material = material;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getToolType() {
		return toolType;
	}
	
	public void setToolType(String toolType) {
		this.toolType = toolType;
	}
	
	public Integer getToolDamage() {
		return toolDamage;
	}
	
	public void setToolDamage(Integer toolDamage) {
		this.toolDamage = toolDamage;
	}
	
	public String getEnchantments() {
		return enchantments;
	}
	
	public void setEnchantments(String enchantments) {
		this.enchantments = enchantments;
	}
	
	public String getWorldType() {
		return worldType;
	}
	
	public void setWorldType(String worldType) {
		this.worldType = worldType;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public long getLastUpdated() {
		return lastUpdated;
	}
	
	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
