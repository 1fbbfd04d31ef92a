/*
 * Plain holder of one SMS delivery report, keyed by the provider's messageId; toString prints all
 * five fields.
 */
package br.com.jallania.notification.domain;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A delivery report of one SMS, as pulled from the provider.
 */
public class SmsDeliveryInfo {

	private String messageId;

	/**
	 * Provider text kept as given, such as DeliveredToTerminal in the tests, not a
	 * Notification.Status letter.
	 */
	private String status;

	/**
	 * Compare prices with compareTo, since BigDecimal.equals also compares scale: 1 and 1.00 are
	 * equal by compareTo but not by equals.
	 */
	private BigDecimal price;

	private Date sentDate;

	private Date doneDate;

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

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public Date getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("SmsDeliveryInfo [messageId=").append(messageId).append(", status=").append(status).append(", price=").append(price).append(", sentDate=").append(sentDate).append(", doneDate=").append(doneDate).append("]").toString();
	}

}
