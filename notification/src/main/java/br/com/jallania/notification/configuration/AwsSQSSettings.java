/*
 * Plain holder that Spring Boot fills from the aws.sqs properties through its setters; nothing is
 * validated or defaulted, so any property left out stays null until a getter hands it on.
 */
package br.com.jallania.notification.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The SQS key pair and the URLs of the notification and bounce queues, from the aws.sqs.*
 * properties.
 */
@Component
@ConfigurationProperties(prefix = "aws.sqs")
public class AwsSQSSettings {

	/**
	 * SQS has its own key pair, separate from the one in AwsS3Settings, so the two services can
	 * use different credentials.
	 */
	private String accessKeyId;

	private String secretAccessKey;

	private String queueUrl;

	private String bouncesQueueUrl;

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public String getSecretAccessKey() {
		return secretAccessKey;
	}

	public void setSecretAccessKey(String secretAccessKey) {
		this.secretAccessKey = secretAccessKey;
	}

	public String getQueueUrl() {
		return queueUrl;
	}

	public void setQueueUrl(String queueUrl) {
		this.queueUrl = queueUrl;
	}

	public String getBouncesQueueUrl() {
		return bouncesQueueUrl;
	}

	public void setBouncesQueueUrl(String bouncesQueueUrl) {
		this.bouncesQueueUrl = bouncesQueueUrl;
	}

}
