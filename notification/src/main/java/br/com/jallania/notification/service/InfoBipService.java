/*
 * Wraps the Infobip OneAPI client. Each call builds a fresh Configuration and SMSClient from the
 * credentials passed in, so no client is kept between calls. One method sends an SMS and the other
 * fetches delivery reports.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.utils.NotificationJsonResultObject;
import br.com.jallania.notification.utils.SmsCredentialJsonResultObject;

import oneapi.client.impl.SMSClient;
import oneapi.config.Configuration;
import oneapi.model.DeliveryReportList;
import oneapi.model.SMSRequest;
import oneapi.model.SendMessageResult;

import org.springframework.stereotype.Service;

@Service
public class InfoBipService {

	public SendMessageResult sendSms(Request request, NotificationJsonResultObject notificationJsonResultObject, SmsCredentialJsonResultObject smsCredentialJsonResultObject) {
		Configuration configuration = new Configuration(smsCredentialJsonResultObject.getUsername(), smsCredentialJsonResultObject.getPassword());

		SMSClient smsClient = new SMSClient(configuration);

		// Sender, text and recipient numbers all come from the notification JSON; getSms must be
		// non-null or this line throws NullPointerException.
		SMSRequest smsRequest = new SMSRequest(notificationJsonResultObject.getSender(), notificationJsonResultObject.getMessage(), notificationJsonResultObject.getSms().getPhoneNumbers());

		return smsClient.getSMSMessagingClient().sendSMS(smsRequest);
	}

	public DeliveryReportList getDeliveryReportList(SmsCredentialJsonResultObject smsCredentialJsonResultObject) {
		Configuration configuration = new Configuration(smsCredentialJsonResultObject.getUsername(), smsCredentialJsonResultObject.getPassword());

		SMSClient smsClient = new SMSClient(configuration);

		// No message id is passed, so only the credentials decide which reports come back.
		return smsClient.getSMSMessagingClient().getDeliveryReports();
	}
}
