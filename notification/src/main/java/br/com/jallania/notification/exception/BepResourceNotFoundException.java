/*
 * Checked BepException subtype; its @ResponseStatus makes Spring MVC answer with HTTP 404 when a
 * request handler lets it propagate.
 */
package br.com.jallania.notification.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(HttpStatus.NOT_FOUND)
public class BepResourceNotFoundException extends BepException {

	private static final long serialVersionUID = -8729977055945731505L;

	public BepResourceNotFoundException(String message) {
		super(message);
	}

	public BepResourceNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

}
