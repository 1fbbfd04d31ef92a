package br.com.jallania.notification.domain;

/**
 * A notification_channel row: one channel of an event, its status and the provider's message id.
 */
public class NotificationChannel {

	private String eventId;

	private String channel;

	private String messageId;

	private String status;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
