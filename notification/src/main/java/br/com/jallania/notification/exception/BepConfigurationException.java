/*
 * Checked exception in the BepException family, built from a message alone or with its cause.
 */
package br.com.jallania.notification.exception;

public class BepConfigurationException extends BepException {

	private static final long serialVersionUID = 1L;

	public BepConfigurationException(String message) {
		super(message);
	}

	public BepConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

}
