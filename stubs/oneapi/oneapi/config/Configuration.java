/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls and plays the SMS gateway in memory. Listed in the README under Stand-ins.
 */
package oneapi.config;

/**
 * The account of one client.
 */
public class Configuration {

	private final String username;

	private final String password;

	public Configuration(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

}
