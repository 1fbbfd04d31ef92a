package br.com.jallania.notification.utils;

import br.com.jallania.notification.domain.Notification;

/**
 * The original SMS as sent to the processor with a reply: the notification's fields, the
 * provider's message id and the phone number.
 */
public class CallBackSmsNotificationJsonObject extends Notification {
	private String messageId;

	private String phoneNumber;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

}
