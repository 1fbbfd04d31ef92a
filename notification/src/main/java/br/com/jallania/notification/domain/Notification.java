/*
 * Base record shared by EmailNotification and CallBackSmsNotificationJsonObject. The enums are
 * only lists of names: channel is a String field, so an enum is turned into its name before it is
 * set, and Channel.valueOf on the read side throws IllegalArgumentException for any text that is
 * not a constant name.
 */
package br.com.jallania.notification.domain;

import java.util.Date;

/**
 * Notification record, one per event. Channel and status are stored by the enum names.
 */
public class Notification {

	public enum Channel {
		SMS, PUSH, EMAIL
	}

	/**
	 * [P]endente, [S]ent, [E]rror, [R]estricted.
	 */
	public enum Status {
		/**
		 * Single letters are what the status columns hold, such as the 'S' the tests write into
		 * notification_channel.
		 */
		P, S, E, R
	}

	private String eventId;

	private Long eventTypeId;

	private String sender;

	private String message;

	private String parameters;

	private String producerId;

	private String channel;

	/**
	 * Held by reference: the getter returns the same Date object the setter received.
	 */
	private Date dateCreated;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public Long getEventTypeId() {
		return eventTypeId;
	}

	public void setEventTypeId(Long eventTypeId) {
		this.eventTypeId = eventTypeId;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}

	public String getProducerId() {
		return producerId;
	}

	public void setProducerId(String producerId) {
		this.producerId = producerId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

}
