/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls. Listed in the README under Stand-ins.
 */
package oneapi.model;

public class SMSRequest {

	private final String senderAddress;

	private final String message;

	private final String[] address;

	public SMSRequest(String senderAddress, String message, String[] address) {
		this.senderAddress = senderAddress;
		this.message = message;
		this.address = address;
	}

	public String getSenderAddress() {
		return senderAddress;
	}

	public String getMessage() {
		return message;
	}

	public String[] getAddress() {
		return address;
	}

}
