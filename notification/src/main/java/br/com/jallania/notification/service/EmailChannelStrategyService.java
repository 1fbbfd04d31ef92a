/*
 * Sends an email built by the inherited buildMimeMessage through the injected JavaMailSender and
 * then removes the request's attachments. The body comes either from a Velocity template merged
 * with its values or from a literal body string.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.exception.BepException;
import br.com.jallania.notification.utils.EmailNotificationJsonResultObject;
import br.com.jallania.notification.utils.NotificationJsonResultObject;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;
import org.springframework.ui.velocity.VelocityEngineUtils;

@Service
public class EmailChannelStrategyService extends CommomEmailChannelStrategy{
	
	@Autowired
	private JavaMailSender mailSender;
	
	public void send(Request request, NotificationJsonResultObject notificationJsonResultObject) throws MessagingException, BepException {
		// This sets a JVM-wide system property, so the charset also applies to any other mail
		// built later in the same JVM.
		System.setProperty("mail.mime.charset", "ISO-8859-1");
		MimeMessage message = buildMimeMessage(request, notificationJsonResultObject);
		mailSender.send(message);
		// Attachments are removed only after send returns normally; if send throws, this step is
		// skipped.
		removeAttachments(request);
	}

	@Override
	public String buildBody(EmailNotificationJsonResultObject emailNotificationJsonResultObject) {
		String body = null;
		// A template takes precedence: when getTemplate is non-null, any literal body is ignored.
		if(emailNotificationJsonResultObject.getTemplate() != null) {
			body = VelocityEngineUtils.mergeTemplateIntoString(velocityEngine, emailNotificationJsonResultObject.getTemplate(), ENCODING, emailNotificationJsonResultObject.getTemplateValues());
		}else {
			body = emailNotificationJsonResultObject.getBody();
		}
		return body;
	}
	
}
