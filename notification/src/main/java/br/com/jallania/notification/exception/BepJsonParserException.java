/*
 * Checked BepException subtype offering message-only and message-with-cause constructors.
 */
package br.com.jallania.notification.exception;

public class BepJsonParserException extends BepException {

	private static final long serialVersionUID = 1L;

	public BepJsonParserException(String message) {
		super(message);
	}

	public BepJsonParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
