/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls. Listed in the README under Stand-ins.
 */
package oneapi.model;

public class SendMessageResultItem {

	private final String messageId;

	private final String messageStatus;

	private final String destinationAddress;

	public SendMessageResultItem(String messageId, String messageStatus, String destinationAddress) {
		this.messageId = messageId;
		this.messageStatus = messageStatus;
		this.destinationAddress = destinationAddress;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public String getDestinationAddress() {
		return destinationAddress;
	}

}
