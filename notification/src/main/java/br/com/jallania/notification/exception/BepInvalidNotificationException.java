/*
 * Checked BepException subtype, thrown by saveNotification when a notification's JSON has no email
 * part.
 */
package br.com.jallania.notification.exception;

public class BepInvalidNotificationException extends BepException {

	private static final long serialVersionUID = 1L;

	public BepInvalidNotificationException(String message) {
		super(message);
	}

	public BepInvalidNotificationException(String message, Throwable cause) {
		super(message, cause);
	}

}
