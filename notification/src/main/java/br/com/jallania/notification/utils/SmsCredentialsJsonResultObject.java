/*
 * Jackson target for the SMS credentials configuration: a map from producer id, or "default", to a
 * credential. Unknown top-level properties are skipped.
 */
package br.com.jallania.notification.utils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SmsCredentialsJsonResultObject {
	/**
	 * Starts empty, so when the JSON has no "credentials" key, lookups return null instead of
	 * failing.
	 */
	private Map<String, SmsCredentialJsonResultObject> credentials = new HashMap<>();

	public Map<String, SmsCredentialJsonResultObject> getCredentials() {
		return credentials;
	}

	public void setCredentials(Map<String, SmsCredentialJsonResultObject> credentials) {
		this.credentials = credentials;
	}

}
