/*
 * Holds a push request: application id, recipient type, message, user, device and channel target
 * arrays, and an SMS fallback map. Bean-style accessors, plus a toString that prints array
 * contents instead of array identities.
 */
package br.com.jallania.notification.utils;

import java.util.Arrays;
import java.util.Map;

public class PushNotificationJsonResultObject {
	private String applicationID;

	private String recipientType;

	private String message;

	/**
	 * Setters keep the caller's array reference without copying, so later changes to that array
	 * show through.
	 */
	private String[] userIDs;

	private String[] deviceIDs;

	private String[] channels;

	private Map<String, Object> smsFallback;

	public String getApplicationID() {
		return applicationID;
	}

	public void setApplicationID(String applicationID) {
		this.applicationID = applicationID;
	}

	public String getRecipientType() {
		return recipientType;
	}

	public void setRecipientType(String recipientType) {
		this.recipientType = recipientType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String[] getUserIDs() {
		return userIDs;
	}

	public void setUserIDs(String[] userIDs) {
		this.userIDs = userIDs;
	}

	public String[] getDeviceIDs() {
		return deviceIDs;
	}

	public void setDeviceIDs(String[] deviceIDs) {
		this.deviceIDs = deviceIDs;
	}

	public String[] getChannels() {
		return channels;
	}

	public void setChannels(String[] channels) {
		this.channels = channels;
	}

	public Map<String, Object> getSmsFallback() {
		return smsFallback;
	}

	public void setSmsFallback(Map<String, Object> smsFallback) {
		this.smsFallback = smsFallback;
	}

	@Override
	public String toString() {
		// Arrays.toString prints element contents, so channels {"a","b"} appears as "channels=[a,
		// b]" and a null array as "null"; the fallback map uses its own toString.
		return new StringBuilder()
				.append("PushNotificationJsonResultObject [applicationID=")
				.append(applicationID)
				.append(", recipientType=")
				.append(recipientType)
				.append(", message=")
				.append(message)
				.append(", userIDs=")
				.append(Arrays.toString(userIDs))
				.append(", deviceIDs=")
				.append(Arrays.toString(deviceIDs))
				.append(", channels=")
				.append(Arrays.toString(channels))
				.append(", smsFallback=")
				.append(smsFallback)
				.append("]")
				.toString();
	}

}
