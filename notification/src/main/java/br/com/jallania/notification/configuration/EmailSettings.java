package br.com.jallania.notification.configuration;

import java.util.Properties;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The SMTP server of the JavaMail strategy and the SES key pair, from the email.* properties.
 * emailProperties holds the JavaMail session properties (mail.smtp.*).
 */
@Component
@ConfigurationProperties(prefix = "email")
public class EmailSettings {

	private String host;

	private String username;

	private String password;

	private String awsSmtpUser;

	private String awsSmtpPassword;

	/**
	 * When set, SES requests go to this address instead of AWS's host of the region.
	 */
	private String endpoint;

	private Properties emailProperties = new Properties();

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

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

	public String getAwsSmtpUser() {
		return awsSmtpUser;
	}

	public void setAwsSmtpUser(String awsSmtpUser) {
		this.awsSmtpUser = awsSmtpUser;
	}

	public String getAwsSmtpPassword() {
		return awsSmtpPassword;
	}

	public void setAwsSmtpPassword(String awsSmtpPassword) {
		this.awsSmtpPassword = awsSmtpPassword;
	}

	public Properties getEmailProperties() {
		return emailProperties;
	}

	public void setEmailProperties(Properties emailProperties) {
		this.emailProperties = emailProperties;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

}
