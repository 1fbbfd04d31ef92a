/*
 * Records and sends SMS notifications for a request in two phases. saveNotification validates the
 * SMS section of the parsed JSON, then stores one channel row with status P and one SMS row per
 * phone number. send resolves the producer's credential and sends through InfoBipService. It then
 * converts each provider result item with buildSmsNotificationList and writes each one back
 * through updateSmsNotification, all inside one transaction.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.domain.SmsNotification;
import br.com.jallania.notification.exception.BepInvalidNotificationException;
import br.com.jallania.notification.utils.NotificationJsonResultObject;
import br.com.jallania.notification.utils.SmsCredentialJsonResultObject;

import java.util.ArrayList;
import java.util.List;

import oneapi.model.SendMessageResult;
import oneapi.model.SendMessageResultItem;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SmsChannelStrategyService {
	
	@Autowired
	private InfoBipService infoBipService;

	@Autowired
	private SmsCredentialsService smsCredentialsService;
	
	@Autowired
	private NotificationHandlerDao notificationHandlerDao;
	
	public void saveNotification(Request request, NotificationJsonResultObject notificationJsonResultObject) throws Exception {		
		// A null SMS section, a null phone array or an empty array is rejected before any insert,
		// so nothing is stored for an invalid notification; for example, phoneNumbers = [] throws
		// here.
		if(notificationJsonResultObject.getSms() == null || notificationJsonResultObject.getSms().getPhoneNumbers() == null || notificationJsonResultObject.getSms().getPhoneNumbers().length == 0) {
			throw new BepInvalidNotificationException("Notificacao invalida, verificar SMS no json");
		}
		
		// Only one channel row is written per request, however many phone numbers follow.
		notificationHandlerDao.insertNotificationChannel(request.getId(), Notification.Channel.SMS, Notification.Status.P);
			
		// Phone numbers are not deduplicated, so ["a", "a"] inserts two SMS rows.
		for(String phoneNumber : notificationJsonResultObject.getSms().getPhoneNumbers()) {
			SmsNotification smsNotification = new SmsNotification();
			
			smsNotification.setEventId(request.getId());
			smsNotification.setChannel(Notification.Channel.SMS.name());
			smsNotification.setPhoneNumber(phoneNumber);
			
			// At this point the row carries only the event id, channel and phone number; the
			// message id, status, correlator and credential are set later by send.
			notificationHandlerDao.insertSmsNotification(smsNotification);
		}
		
	}	
		
	/**
	 * Listing Exception makes checked exceptions roll back too, since Spring by default rolls back
	 * only on unchecked ones. A failed update undoes the earlier updates, but not the SMS already
	 * handed to the provider.
	 */
	@Transactional(rollbackFor = Exception.class)
	public void send(Request request, NotificationJsonResultObject notificationJsonResultObject) throws Exception {				
		// If the producer has no credential of its own, the default entry is used; BepException is
		// thrown when neither exists.
		SmsCredentialJsonResultObject smsCredentialJsonResultObject = smsCredentialsService.getCredential(request.getProducerId());
		
		SendMessageResult sendMessageResult = infoBipService.sendSms(request, notificationJsonResultObject, smsCredentialJsonResultObject);
		
		List<SmsNotification> smsNotificationList = buildSmsNotificationList(request, sendMessageResult, smsCredentialJsonResultObject);
		
		for(SmsNotification smsNotification : smsNotificationList) {
			notificationHandlerDao.updateSmsNotification(smsNotification);
		}
		
	}
	
	/**
	 * Builds one SmsNotification per result item. The client correlator comes from the whole
	 * result, so every item gets the same value. The phone number comes from the item's
	 * destination address, and the credential username is stored as the provider credential. An
	 * empty result gives an empty list, and send then updates nothing.
	 */
	public List<SmsNotification> buildSmsNotificationList(Request request, SendMessageResult sendMessageResult, SmsCredentialJsonResultObject smsCredentialJsonResultObject) {
		List<SmsNotification> smsNotificationList = new ArrayList<>();
		
		for(SendMessageResultItem sendMessageResultItem : sendMessageResult.getSendMessageResults()) {
			SmsNotification smsNotification =  new SmsNotification();
			smsNotification.setEventId(request.getId());
			smsNotification.setChannel(Notification.Channel.SMS.name());
			smsNotification.setClientCorrelator(sendMessageResult.getClientCorrelator());
			smsNotification.setMessageId(sendMessageResultItem.getMessageId());
			smsNotification.setMessageStatus(sendMessageResultItem.getMessageStatus());
			smsNotification.setPhoneNumber(sendMessageResultItem.getDestinationAddress());
			smsNotification.setProviderCredential(smsCredentialJsonResultObject.getUsername());
			
			smsNotificationList.add(smsNotification);
		}
		
		return smsNotificationList;
	}
	
}
