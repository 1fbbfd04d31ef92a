/*
 * Carries an SMS callback: the notification it refers to, the current provider response and a list
 * of earlier responses. Plain accessors only.
 */
package br.com.jallania.notification.utils;

import br.com.jallania.notification.domain.SmsResponse;

import java.util.ArrayList;
import java.util.List;

public class CallbackJsonObject {
	private CallBackSmsNotificationJsonObject fromNotification;

	private SmsResponse smsResponse;
	
	/**
	 * Starts as an empty list, so the getter returns a list that callers can append to, unless a
	 * setter call replaced it with null.
	 */
	private List<SmsResponse> smsResponseHistory = new ArrayList<>();

	public CallBackSmsNotificationJsonObject getFromNotification() {
		return fromNotification;
	}

	public void setFromNotification(CallBackSmsNotificationJsonObject fromNotification) {
		this.fromNotification = fromNotification;
	}

	public SmsResponse getSmsResponse() {
		return smsResponse;
	}

	public void setSmsResponse(SmsResponse smsResponse) {
		this.smsResponse = smsResponse;
	}

	public List<SmsResponse> getSmsResponseHistory() {
		return smsResponseHistory;
	}

	public void setSmsResponseHistory(List<SmsResponse> smsResponseHistory) {
		this.smsResponseHistory = smsResponseHistory;
	}

}
