/*
 * Holds the data of one push message as plain strings, each read and written through its own
 * getter and setter, with no checks or conversions. It extends Notification and overrides
 * getMessage and setMessage, so code holding a Notification reference reads and writes the message
 * kept in this class's own field. toString joins every field into one line for logging.
 */
package br.com.jallania.notification.domain;

public class PushNotification extends Notification {

	private String messageId;

	private String applicationID;

	private String recipientType;

	private String message;

	/**
	 * User, device and channel values are each kept as a single string; nothing here splits or
	 * parses them.
	 */
	private String userIDs;

	private String deviceIDs;

	private String channels;

	private String smsFallback;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}

	/**
	 * Calls made through a Notification reference land on this subclass's message field.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	public String getUserIDs() {
		return userIDs;
	}

	public void setUserIDs(String userIDs) {
		this.userIDs = userIDs;
	}

	public String getDeviceIDs() {
		return deviceIDs;
	}

	public void setDeviceIDs(String deviceIDs) {
		this.deviceIDs = deviceIDs;
	}

	public String getChannels() {
		return channels;
	}

	public void setChannels(String channels) {
		this.channels = channels;
	}

	public String getSmsFallback() {
		return smsFallback;
	}

	public void setSmsFallback(String smsFallback) {
		this.smsFallback = smsFallback;
	}

	/**
	 * A null field prints as the text null, and values are appended without escaping.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("PushNotification [messageId=").append(messageId).append(", applicationID=").append(applicationID).append(", recipientType=").append(recipientType).append(", message=").append(message).append(", userIDs=").append(userIDs).append(", deviceIDs=").append(deviceIDs).append(", channels=").append(channels).append(", smsFallback=").append(smsFallback).append("]").toString();
	}


}
