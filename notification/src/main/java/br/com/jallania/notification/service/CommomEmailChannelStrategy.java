/*
 * Shared base for email channel strategies, holding the steps a subclass combines to store and
 * send an email notification. saveNotification records a pending EMAIL channel row and an
 * EmailNotification built from the request's JSON, turning the to, cc, bcc and template-value
 * parts into JSON strings. buildMimeMessage renders the body from a Velocity template or plain
 * text, sets the headers, and pulls each attachment from the configured S3 bucket;
 * removeAttachments deletes those same S3 objects, and buildDestinations lists the envelope
 * recipients. Collaborators are field-injected, so the class works only inside a Spring context.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Attachment;
import br.com.jallania.domain.Request;
import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.configuration.AwsS3Settings;
import br.com.jallania.notification.configuration.EmailSettings;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.EmailNotification;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.exception.BepException;
import br.com.jallania.notification.exception.BepInvalidNotificationException;
import br.com.jallania.notification.utils.EmailNotificationJsonResultObject;
import br.com.jallania.notification.utils.NotificationJsonResultObject;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.S3Object;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.ui.velocity.VelocityEngineUtils;

public abstract class CommomEmailChannelStrategy {

	private static final Logger logger = Logger.getLogger(CommomEmailChannelStrategy.class);
	
	@Autowired
	private AppConfigurationComponent configs;
	
	@Autowired
	private NotificationHandlerDao notificationHandlerDao;
	
	@Autowired
	protected ObjectMapper objectMapper;
	
	@Autowired
	protected VelocityEngine velocityEngine;
	
	@Autowired
	private AmazonS3Client amazonS3Client;

	@Autowired
	private AwsS3Settings awsS3Settings;
	
	@Autowired
	private EmailSettings emailSettings;
	
	protected static final String ENCODING = "UTF-8";

	/**
	 * Throws BepInvalidNotificationException when the JSON has no email part, before anything is
	 * written. Otherwise the channel row is inserted first with status P, and then the email row.
	 */
	public void saveNotification(Request request, NotificationJsonResultObject notificationJsonResultObject) throws Exception {
		if (notificationJsonResultObject.getEmail() != null) {

			notificationHandlerDao.insertNotificationChannel(request.getId(), Notification.Channel.EMAIL, Notification.Status.P);

			EmailNotification emailNotification = this.buildEmailNotification(request, notificationJsonResultObject);
			notificationHandlerDao.insertEmailNotification(emailNotification);

		} else {
			throw new BepInvalidNotificationException("Notificacao invalida, verificar EMAIL no json");
		}
	}

	/**
	 * Copies fields from the email part of the JSON; array and map values are stored as their JSON
	 * text, so a to array with entries x and y becomes ["x","y"]. A null array or map is skipped
	 * and leaves the matching field unset. getEmail() must not be null, which saveNotification
	 * checks first.
	 */
	public EmailNotification buildEmailNotification(Request request, NotificationJsonResultObject notificationJsonResultObject) throws JsonProcessingException {
		EmailNotification emailNotification = new EmailNotification();

		emailNotification.setEventId(request.getId());
		emailNotification.setChannel(Notification.Channel.EMAIL.name());

		emailNotification.setFrom(notificationJsonResultObject.getEmail().getFrom());
		
		emailNotification.setBody(notificationJsonResultObject.getEmail().getBody());
		
		if (notificationJsonResultObject.getEmail().getTo() != null) {
			emailNotification.setTo(objectMapper.writeValueAsString(notificationJsonResultObject.getEmail().getTo()));
		}
		
		if (notificationJsonResultObject.getEmail().getCc() != null) {
			emailNotification.setCc(objectMapper.writeValueAsString(notificationJsonResultObject.getEmail().getCc()));
		}
		
		if (notificationJsonResultObject.getEmail().getBcc() != null) {
			emailNotification.setBcc(objectMapper.writeValueAsString(notificationJsonResultObject.getEmail().getBcc()));
		}

		emailNotification.setSubject(notificationJsonResultObject.getEmail().getSubject());
		
		emailNotification.setTemplate(notificationJsonResultObject.getEmail().getTemplate());
		if (notificationJsonResultObject.getEmail().getTemplateValues() != null) {
			emailNotification.setTemplateValues(objectMapper.writeValueAsString(notificationJsonResultObject.getEmail().getTemplateValues()));
		}

		return emailNotification;
	}

	/**
	 * A non-null template takes precedence over the plain body: it is merged with the template
	 * values through Velocity in UTF-8, and the body field is ignored. With no template, the body
	 * is returned as is, possibly null.
	 */
	public String buildBody(EmailNotificationJsonResultObject emailNotificationJsonResultObject) {
		String body = null;
		
		if (emailNotificationJsonResultObject.getTemplate() != null) {
			body = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, emailNotificationJsonResultObject.getTemplate(), ENCODING, emailNotificationJsonResultObject.getTemplateValues());
		} else {
			body = emailNotificationJsonResultObject.getBody();
		}
		
		return body;
	}

	/**
	 * The session is created with empty properties and no authenticator; nothing in this method
	 * connects to a mail server.
	 */
	public MimeMessage buildMimeMessage(Request request, NotificationJsonResultObject notificationJsonResultObject)
			throws MessagingException, BepException {
		
		String requestPrefix = new StringBuilder().append("[").append(request.getId()).append("]").toString();
		EmailNotificationJsonResultObject emailNotificationJsonResultObject = notificationJsonResultObject.getEmail();

		configs.getConfig(AppConfigurationEnum.EMAIL_SENDER_STRATEGY);

		Properties props = new Properties();
		Session session = Session.getInstance(props, null);

		// Cria uma nova mensagem
		MimeMessage message = new MimeMessage(session);
		message.setSubject(emailNotificationJsonResultObject.getSubject());

		// Passing true makes the helper build a multipart message, which addAttachment below
		// needs; a non-multipart helper rejects attachments.
		MimeMessageHelper helper = new MimeMessageHelper(message, true);

		helper.setFrom(emailNotificationJsonResultObject.getFrom());
		
		if (emailNotificationJsonResultObject.getTo() != null)
			helper.setTo(emailNotificationJsonResultObject.getTo());
		
		if (emailNotificationJsonResultObject.getCc() != null)
			helper.setCc(emailNotificationJsonResultObject.getCc());
		
		if (emailNotificationJsonResultObject.getBcc() != null)
			helper.setBcc(emailNotificationJsonResultObject.getBcc());

		// Reply-to is set on the message directly, not through the helper, so it can take several
		// addresses; a null or empty array leaves the header unset. A malformed address makes
		// InternetAddress throw AddressException, which is a MessagingException.
		if ((emailNotificationJsonResultObject.getReplyTo() != null) && (emailNotificationJsonResultObject.getReplyTo().length > 0)) {
			
			ArrayList<Address> replyTo = new ArrayList<Address>();
			for (String email : emailNotificationJsonResultObject.getReplyTo()) {
				Address address = new InternetAddress(email);
				replyTo.add(address);
			}
			
			message.setReplyTo(replyTo.toArray(new Address[replyTo.size()]));
		}
	
		// The true flag marks the body as HTML in every case.
		helper.setText(this.buildBody(emailNotificationJsonResultObject), true);
		
		// file attachments
		if (request.hasAttachment()) {
			for (Attachment attachment : request.getAttachmentList()) {

				// Each attachment is fetched by its S3 key from the configured bucket; a null
				// object ends the whole build with a BepException that names the key.
				S3Object object = amazonS3Client.getObject(awsS3Settings.getBucketName(), attachment.getS3Id());
				if (object == null)
					throw new BepException(new StringBuilder().append(requestPrefix).append("Arquivo com a key ")
															  .append(attachment.getS3Id())
															  .append(" nao encontrado no S3")
															  .toString());
				
				try {
					// ByteArrayDataSource reads the S3 stream fully into memory, so each
					// attachment is held whole while the message is built.
					ByteArrayDataSource dataSource = new ByteArrayDataSource(object.getObjectContent(), attachment.getContentType());
					dataSource.setName(attachment.getOriginalFilename());
					
					helper.addAttachment(attachment.getOriginalFilename(), dataSource);
				} catch (IOException e) {
					throw new BepException(new StringBuilder().append(requestPrefix).append("Erro ao adicionar arquivo ")
															  .append(attachment.getOriginalFilename())
															  .append(" como anexo")
															  .toString(), e);
				}
			}
			
		}
		
		return message;
	}
	
	/**
	 * Deletes every attachment object from the bucket by its key. Call it only after the message
	 * has been built and sent, because buildMimeMessage reads the same keys.
	 */
	public void removeAttachments(Request request) {
		
		if (request.hasAttachment()) {
			for (Attachment attachment : request.getAttachmentList()) {
				amazonS3Client.deleteObject(awsS3Settings.getBucketName(), attachment.getS3Id());
			}
		}
	}
	
	/**
	 * Concatenates to, cc and bcc in that order, skipping null arrays and keeping duplicates; for
	 * example, two to addresses and one bcc give a list of three. The result is an empty list when
	 * all three are null.
	 */
	public Collection<String> buildDestinations(EmailNotificationJsonResultObject emailNotificationJsonResultObject) {
		
		ArrayList<String> destinations = new ArrayList<String>();

		if (emailNotificationJsonResultObject.getTo() != null) {
			destinations.addAll(Arrays.asList(emailNotificationJsonResultObject.getTo()));
		}
		
		if (emailNotificationJsonResultObject.getCc() != null) {
			destinations.addAll(Arrays.asList(emailNotificationJsonResultObject.getCc()));
		}
		
		if (emailNotificationJsonResultObject.getBcc() != null) {
			destinations.addAll(Arrays.asList(emailNotificationJsonResultObject.getBcc()));
		}
		
		return destinations;
	}

}
