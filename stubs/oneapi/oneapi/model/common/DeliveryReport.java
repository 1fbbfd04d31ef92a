/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls. Listed in the README under Stand-ins.
 */
package oneapi.model.common;

import java.util.Date;

public class DeliveryReport {

	private final String messageId;

	private final String status;

	private final String price;

	private final Date sentDate;

	private Date doneDate;

	public DeliveryReport(String messageId, String status, String price, Date sentDate) {
		this.messageId = messageId;
		this.status = status;
		this.price = price;
		this.sentDate = sentDate;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getStatus() {
		return status;
	}

	public String getPrice() {
		return price;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public Date getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(Date doneDate) {
		this.doneDate = doneDate;
	}

	@Override
	public String toString() {
		return "DeliveryReport [messageId=" + messageId + ", status=" + status + ", price=" + price + "]";
	}

}
