/*
 * Sends one email through Amazon SES as a raw MIME message. send builds the MIME message with the
 * inherited buildMimeMessage, serializes it to bytes, and hands it to SES with the from address as
 * source and every to, cc and bcc address as envelope destinations. Credentials for the call come
 * from EmailSettings. Once SES returns a message ID, the request's S3 attachments are deleted and
 * the ID is returned to the caller.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.configuration.EmailSettings;
import br.com.jallania.notification.exception.BepException;
import br.com.jallania.notification.utils.NotificationJsonResultObject;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.amazonaws.services.simpleemail.model.SendRawEmailResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AwsClientEmailChannelStrategyService extends CommomEmailChannelStrategy {

	private static final Logger logger = Logger.getLogger(AwsClientEmailChannelStrategyService.class);

	@Autowired
	private AmazonSimpleEmailService sesService;

	@Autowired
	private EmailSettings emailSettings;

	/**
	 * Writes the whole MIME message, headers and attachments included, into memory and wraps the
	 * bytes for SES; both IO and messaging failures become a BepException that keeps the cause.
	 */
	public RawMessage convertFromMimeMessage(MimeMessage message) throws BepException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			message.writeTo(outputStream);
		} catch (IOException e) {
			throw new BepException("Nao foi possivel converter a mensagem para um array de bytes.", e);
		} catch (MessagingException messagingException) {
			throw new BepException("Nao foi possivel converter a mensagem para um array de bytes.", messagingException);
		}

		return new RawMessage(ByteBuffer.wrap(outputStream.toByteArray()));
	}

	public String send(Request request, NotificationJsonResultObject notificationJsonResultObject) throws MessagingException, BepException {

		String requestPrefix = new StringBuilder().append("[").append(request.getId()).append("]").toString();
		// This is a JVM-wide system property, so it reaches every JavaMail use in the process, not
		// only this send; it is set before the message is built.
		System.setProperty("mail.mime.charset", "ISO-8859-1");

		MimeMessage message = this.buildMimeMessage(request, notificationJsonResultObject);
		RawMessage rawMessage = this.convertFromMimeMessage(message);

		// Destinations are the envelope recipients: to, cc and bcc merged by buildDestinations,
		// with duplicates kept.
		SendRawEmailRequest emailRequest = new SendRawEmailRequest().withDestinations(buildDestinations(notificationJsonResultObject.getEmail()))
																	.withSource(notificationJsonResultObject.getEmail().getFrom())
																	.withRawMessage(rawMessage);

		emailRequest
				.setRequestCredentials(new BasicAWSCredentials(emailSettings.getAwsSmtpUser(), emailSettings.getAwsSmtpPassword()));

		SendRawEmailResult result = sesService.sendRawEmail(emailRequest);
		
		String messageId = result.getMessageId();
		
		logger.info(new StringBuilder().append(requestPrefix).append(" SES messageId: ").append(messageId).toString());

		// Runs only after sendRawEmail returns; if SES throws, the exception propagates and the
		// attachments stay in S3.
		this.removeAttachments(request);

		return messageId;

	}

}
