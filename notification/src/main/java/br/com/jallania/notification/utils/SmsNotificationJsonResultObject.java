/*
 * Sms part of the notification JSON: the numbers to text, as digit strings such as 5511900000011.
 */
package br.com.jallania.notification.utils;

public class SmsNotificationJsonResultObject {
	private String[] phoneNumbers;

	public String[] getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

}
