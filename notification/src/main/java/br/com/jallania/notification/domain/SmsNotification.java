/*
 * Holds the data of one SMS message as plain strings reached through getters and setters,
 * extending Notification without overriding any of its members. No value is checked or converted
 * when it is set.
 */
package br.com.jallania.notification.domain;

public class SmsNotification extends Notification {

	private String messageId;

	private String phoneNumber;

	private String messageStatus;

	private String clientCorrelator;

	private String providerCredential;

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

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public void setClientCorrelator(String clientCorrelator) {
		this.clientCorrelator = clientCorrelator;
	}

	public String getProviderCredential() {
		return providerCredential;
	}

	public void setProviderCredential(String providerCredential) {
		this.providerCredential = providerCredential;
	}

	/**
	 * Every field appears in the output, the provider credential included, and a null field
	 * appears as the text null.
	 */
	@Override
	public String toString() {
		return new StringBuilder().append("SmsNotification [messageId=").append(messageId).append(", phoneNumber=").append(phoneNumber).append(", messageStatus=").append(messageStatus).append(", clientCorrelator=").append(clientCorrelator).append(", providerCredential=").append(providerCredential).append("]").toString();
	}

}
