/*
 * Root of the notification JSON of a request body. channels names which of the sms, push and email
 * parts apply, while sender, message and parameters are common to all. A part the JSON leaves out
 * stays null: in the tests an sms-only event carries just channels, message and sms, so push and
 * email are null.
 */
package br.com.jallania.notification.utils;

import java.util.Map;

/**
 * The notification JSON of a request body. Only the parts of the listed channels are used.
 */
public class NotificationJsonResultObject {
	private ChannelSet channels;

	private String sender;

	private String message;

	/**
	 * Values are plain Objects, so nested JSON comes in as maps and lists.
	 */
	private Map<String, Object> parameters;

	private SmsNotificationJsonResultObject sms;

	private PushNotificationJsonResultObject push;

	private EmailNotificationJsonResultObject email;

	public ChannelSet getChannels() {
		return channels;
	}

	public void setChannels(ChannelSet channels) {
		this.channels = channels;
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

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public SmsNotificationJsonResultObject getSms() {
		return sms;
	}

	public void setSms(SmsNotificationJsonResultObject sms) {
		this.sms = sms;
	}

	public PushNotificationJsonResultObject getPush() {
		return push;
	}

	public void setPush(PushNotificationJsonResultObject push) {
		this.push = push;
	}

	public EmailNotificationJsonResultObject getEmail() {
		return email;
	}

	public void setEmail(EmailNotificationJsonResultObject email) {
		this.email = email;
	}

}
