/*
 * Plain holder of one SMS reply; only dateCreated is a Date, while the reply's receive time stays
 * in dateReceived as text.
 */
package br.com.jallania.notification.domain;

import java.util.Date;

/**
 * An SMS reply. pairedMessageId is the message id of the SMS it answers.
 */
public class SmsResponse {

	/**
	 * The reply's own message id, distinct from pairedMessageId.
	 */
	private String messageId;

	private String pairedMessageId;

	private String message;

	private String receiver;

	private String sender;

	/**
	 * Not parsed or format-checked here, so whatever text the reply carried is kept as is, null
	 * included.
	 */
	private String dateReceived;

	/**
	 * Held by reference: the getter returns the same Date object the setter received.
	 */
	private Date dateCreated;

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getPairedMessageId() {
		return pairedMessageId;
	}

	public void setPairedMessageId(String pairedMessageId) {
		this.pairedMessageId = pairedMessageId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getDateReceived() {
		return dateReceived;
	}

	public void setDateReceived(String dateReceived) {
		this.dateReceived = dateReceived;
	}

	public Date getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

}
