/*
 * Jackson payload for a push notification. It holds sent type, MIME type, target OS types, message
 * text, Android and iOS data maps, user, device and channel targets, and an SMS fallback map.
 * Serialization reads the fields directly and ignores the getters and setters, so JSON key names
 * come from the fields or their @JsonProperty values, and null fields are left out.
 */
package br.com.jallania.notification.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

/**
 * Unset fields are omitted from the JSON, but an empty array is still written as [].
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class InfobipPushNotificationJsonObject {
	private String sentType;

	private String mimeType;
	
	/**
	 * Pins the key to "OSTypes", independent of the field name.
	 */
	@JsonProperty(value = "OSTypes")
	private String[] OSTypes;

	private String notificationMessage;

	/**
	 * Values may be any objects Jackson can serialize; nested maps become nested JSON objects.
	 */
	private Map<String, Object> androidData;

	/**
	 * Writes the IOSData field under the key "iOSData"; without this annotation the key would
	 * follow the field name, IOSData.
	 */
	@JsonProperty(value = "iOSData")
	private Map<String, Object> IOSData;

	private String[] userIDs;

	private String[] deviceIDs;

	private String[] channelNames;
	
	@JsonProperty(value = "smsFallback")
	private Map<String, Object> smsFallback;

	public String getSentType() {
		return sentType;
	}

	public void setSentType(String sentType) {
		this.sentType = sentType;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String[] getOSTypes() {
		return OSTypes;
	}

	public void setOSTypes(String[] oSTypes) {
		OSTypes = oSTypes;
	}

	public String getNotificationMessage() {
		return notificationMessage;
	}

	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

	public Map<String, Object> getAndroidData() {
		return androidData;
	}

	public void setAndroidData(Map<String, Object> androidData) {
		this.androidData = androidData;
	}

	public Map<String, Object> getIOSData() {
		return IOSData;
	}

	public void setIOSData(Map<String, Object> iOSData) {
		IOSData = iOSData;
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

	public String[] getChannelNames() {
		return channelNames;
	}

	public void setChannelNames(String[] channelNames) {
		this.channelNames = channelNames;
	}

	public Map<String, Object> getSmsFallback() {
		return smsFallback;
	}

	public void setSmsFallback(Map<String, Object> smsFallback) {
		this.smsFallback = smsFallback;
	}

}
