package br.com.jallania.notification.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The S3 key pair and the attachments bucket, from the aws.s3.* properties.
 */
@Component
@ConfigurationProperties(prefix = "aws.s3")
public class AwsS3Settings {

	private String accessKeyId;

	private String secretAccessKey;

	private String bucketName;

	/**
	 * When set, S3 requests go to this address instead of AWS's host of the region.
	 */
	private String endpoint;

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

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

}
