/*
 * Email form of Notification: the inherited fields cover the event, sender, channel and creation
 * date, and these add the message parts. Every field is a plain String and nothing is converted
 * here, so whoever fills the record writes the JSON text and whoever reads it parses it back.
 */
package br.com.jallania.notification.domain;

/**
 * Email notification record. To, Cc, Bcc and the template values are held as JSON text.
 */
public class EmailNotification extends Notification {

	private String body;

	private String from;

	private String to;

	private String cc;

	private String bcc;

	private String subject;

	/**
	 * Text form of the template map; the replyTo list of the email JSON has no field here at all.
	 */
	private String templateValues;

	private String template;

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTemplateValues() {
		return templateValues;
	}

	public void setTemplateValues(String templateValues) {
		this.templateValues = templateValues;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

}
