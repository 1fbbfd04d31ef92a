/*
 * Filled from the email object of the notification JSON by property name: address lists are arrays
 * and template values a map. Any part the JSON leaves out stays null, so to, cc, bcc and replyTo
 * each need a null check before use.
 */
package br.com.jallania.notification.utils;

import java.util.Map;

/**
 * The email part of the notification JSON. A template, read from EMAIL_TEMPLATE_PATH, takes
 * precedence over the body.
 */
public class EmailNotificationJsonResultObject {
	private String from;

	private String[] to;

	private String[] cc;

	private String[] bcc;

	/**
	 * EmailNotification has no field for this, so replyTo is not kept in that record.
	 */
	private String[] replyTo;

	private String subject;

	private String body;

	private String template;

	/**
	 * Values are plain Objects, so nested JSON comes in as maps and lists; EmailNotification keeps
	 * the whole map as one text.
	 */
	private Map<String, Object> templateValues;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String[] getTo() {
		return to;
	}

	public void setTo(String[] to) {
		this.to = to;
	}

	public String[] getCc() {
		return cc;
	}

	public void setCc(String[] cc) {
		this.cc = cc;
	}

	public String[] getBcc() {
		return bcc;
	}

	public void setBcc(String[] bcc) {
		this.bcc = bcc;
	}

	public String[] getReplyTo() {
		return replyTo;
	}

	public void setReplyTo(String[] replyTo) {
		this.replyTo = replyTo;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Map<String, Object> getTemplateValues() {
		return templateValues;
	}

	public void setTemplateValues(Map<String, Object> templateValues) {
		this.templateValues = templateValues;
	}

}
