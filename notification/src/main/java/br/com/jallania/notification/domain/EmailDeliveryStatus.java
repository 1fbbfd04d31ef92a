/*
 * Plain record of per-address email delivery counters and two timestamps. The counters are boxed
 * Integers, so a missing value reads as null rather than zero, and a caller doing arithmetic on
 * them must check first. toString gives every counter and the restriction flag but leaves out both
 * dates.
 */
package br.com.jallania.notification.domain;

import java.util.Date;

/**
 * Delivery counters of an address for a sender, or for every sender when emailFrom is '*'.
 */
public class EmailDeliveryStatus {

	private String emailTo;

	private String emailFrom;

	private Integer hardBounces;

	private Integer softBounces;

	private Integer delivered;

	private Integer complaints;

	/**
	 * Kept as text rather than a boolean; no value is checked here.
	 */
	private String nobounceRestricted;

	/**
	 * The getter hands back the stored Date itself, not a copy, so changing it changes this
	 * record; the same holds for dateCreated.
	 */
	private Date lastUpdated;

	private Date dateCreated;

	public String getEmailTo() {
		return emailTo;
	}

	public void setEmailTo(String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailFrom() {
		return emailFrom;
	}

	public void setEmailFrom(String emailFrom) {
		this.emailFrom = emailFrom;
	}

	public Integer getHardBounces() {
		return hardBounces;
	}

	public void setHardBounces(Integer hardBounces) {
		this.hardBounces = hardBounces;
	}

	public Integer getSoftBounces() {
		return softBounces;
	}

	public void setSoftBounces(Integer softBounces) {
		this.softBounces = softBounces;
	}

	public Integer getDelivered() {
		return delivered;
	}

	public void setDelivered(Integer delivered) {
		this.delivered = delivered;
	}

	public Integer getComplaints() {
		return complaints;
	}

	public void setComplaints(Integer complaints) {
		this.complaints = complaints;
	}

	public String getNobounceRestricted() {
		return nobounceRestricted;
	}

	public void setNobounceRestricted(String nobounceRestricted) {
		this.nobounceRestricted = nobounceRestricted;
	}

	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * A null counter prints as the word null, since StringBuilder.append writes a null Integer
	 * that way.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("EmailDeliveryStatus [emailTo=").append(emailTo).append(", emailFrom=").append(emailFrom).append(", hardBounces=").append(hardBounces).append(", softBounces=").append(softBounces).append(", delivered=").append(delivered).append(", complaints=").append(complaints).append(", nobounceRestricted=").append(nobounceRestricted).append("]").toString();
	}

}
