package br.com.jallania.notification.utils;

/**
 * One SMS provider account, also used for the push API's Basic authorization.
 */
public class SmsCredentialJsonResultObject {
	private String username;

	private String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

}
