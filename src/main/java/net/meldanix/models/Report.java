/*
 * Holds one player report: the reported player and the reporter (UUID and name each), the reason,
 * a ReportStatus, the staff member handling it and the creation time in ms. The five-argument
 * constructor opens the report with status OPEN and no staff member. status and staffUuid change
 * only through their setters, in any order, because the class enforces no transitions between
 * statuses.
 */
package net.meldanix.models;

import java.util.UUID;

public class Report {
	public enum ReportStatus {
		OPEN, CLAIMED, RESOLVED
	}
	
	private int id;
	private UUID targetUuid;
	private String targetName;
	private UUID reporterUuid;
	private String reporterName;
	private String reason;
	private ReportStatus status;
	/**
	 * Null until a staff member is set. The constructor clears it explicitly, and nothing here
	 * ties it to the CLAIMED status.
	 */
	private UUID staffUuid;
	private long timestamp;
	
	public Report() {}
	
	public Report(UUID targetUuid, String targetName, UUID reporterUuid, String reporterName, String reason) {
		this.targetUuid = targetUuid;
		this.targetName = targetName;
		this.reporterUuid = reporterUuid;
		this.reporterName = reporterName;
		this.reason = reason;
		this.status = ReportStatus.OPEN;
		this.staffUuid = null;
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
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public UUID getReporterUuid() {
		return reporterUuid;
	}
	
	public void setReporterUuid(UUID reporterUuid) {
		this.reporterUuid = reporterUuid;
	}
	
	public String getReporterName() {
		return reporterName;
	}
	
	public void setReporterName(String reporterName) {
		this.reporterName = reporterName;
	}
	
	public String getReason() {
		return reason;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public ReportStatus getStatus() {
		return status;
	}
	
	public void setStatus(ReportStatus status) {
		this.status = status;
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
}
