/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls. Listed in the README under Stand-ins.
 */
package oneapi.model;

public class SendMessageResult {

	private final String clientCorrelator;

	private final SendMessageResultItem[] sendMessageResults;

	public SendMessageResult(String clientCorrelator, SendMessageResultItem[] sendMessageResults) {
		this.clientCorrelator = clientCorrelator;
		this.sendMessageResults = sendMessageResults;
	}

	public String getClientCorrelator() {
		return clientCorrelator;
	}

	public SendMessageResultItem[] getSendMessageResults() {
		return sendMessageResults;
	}

}
