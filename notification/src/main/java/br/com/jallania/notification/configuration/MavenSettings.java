package br.com.jallania.notification.configuration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The build's version, written into application.properties when Maven builds the program.
 */
@Component
public class MavenSettings {

	@Value("${application.version}")
	private String applicationVersion;

	public String getApplicationVersion() {
		return applicationVersion;
	}

}
