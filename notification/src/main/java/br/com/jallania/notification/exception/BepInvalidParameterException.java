/*
 * Checked BepException subtype; its @ResponseStatus makes Spring MVC answer with HTTP 400 when it
 * escapes a request handler.
 */
package br.com.jallania.notification.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.BAD_REQUEST)
public class BepInvalidParameterException extends BepException {

	private static final long serialVersionUID = -1480869402881431970L;

	public BepInvalidParameterException(String message) {
		super(message);
	}

	public BepInvalidParameterException(String message, Throwable cause) {
		super(message, cause);
	}

}
