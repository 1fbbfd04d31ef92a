/*
 * Base checked exception for the notification code; callers must declare or catch it.
 */
package br.com.jallania.notification.exception;

public class BepException extends Exception {

	private static final long serialVersionUID = 1L;

	public BepException(String message) {
		super(message);
	}
	
	public BepException(String message, Throwable cause) {
		super(message, cause);
	}
	
}
