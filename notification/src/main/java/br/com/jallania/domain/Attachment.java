package br.com.jallania.domain;

/**
 * A file of the event kept in the attachments bucket under s3Id.
 */
public class Attachment {

	private String s3Id;

	private String contentType;

	private String originalFilename;

	public String getS3Id() {
		return s3Id;
	}

	public void setS3Id(String s3Id) {
		this.s3Id = s3Id;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getOriginalFilename() {
		return originalFilename;
	}

	public void setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
	}

}
