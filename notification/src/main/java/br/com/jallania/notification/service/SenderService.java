/*
 * Persists incoming notification requests and delivers them over SMS, push and email.
 * saveNotification runs in one transaction. It rejects a request id that is already stored, parses
 * the request body JSON into NotificationJsonResultObject, inserts the base Notification built by
 * buildNotification and lets each listed channel's strategy service save its own data. execute
 * takes a parsed object such as the one saveNotification returns and calls each channel's send. It
 * records a status per channel in the DAO: S on success, E on failure, and for email R when a
 * recipient is restricted. In both methods, email goes through one of two strategy services,
 * chosen by the EMAIL_SENDER_STRATEGY configuration value.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.EmailDeliveryStatus;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.exception.BepInvalidNotificationException;
import br.com.jallania.notification.exception.BepJsonParserException;
import br.com.jallania.notification.utils.NotificationJsonResultObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SenderService {
	
	/**
	 * Compared case-sensitively with the EMAIL_SENDER_STRATEGY configuration value; any other
	 * value, or none, selects emailChannelStrategyService.
	 */
	private static final String AWS_EMAIL_SENDER = "aws";
	
	private static final Logger logger = Logger.getLogger(SenderService.class);
	
	@Autowired
	private SmsChannelStrategyService smsChannelStrategyService;
	
	@Autowired
	private PushChannelStrategyService pushChannelStrategyService;
	
	@Autowired
	private EmailChannelStrategyService emailChannelStrategyService;
	
	@Autowired
	private AwsClientEmailChannelStrategyService awsEmailChannelStrategyService;
	
	@Autowired
	private NotificationHandlerDao notificationHandlerDao;
	
	@Autowired
	private ObjectMapper objectMapper;
	
	@Autowired
	private AppConfigurationComponent configs;
	
	/**
	 * Replaces the injected mapper, which is used both to parse request bodies and to serialize
	 * notification parameters.
	 */
	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	/**
	 * Returns null for a duplicate request or a missing body. Otherwise it returns the parsed
	 * object, even when the notification was invalid or had no channels, so a non-null result does
	 * not by itself mean a Notification was stored. Any exception other than
	 * BepInvalidNotificationException propagates and rolls back every insert made here.
	 */
	@Transactional(rollbackFor=Exception.class)
	public NotificationJsonResultObject saveNotification(final Request request) throws Exception {											
		
		NotificationJsonResultObject notificationJsonResultObject = null;
		
		//Valida duplicidade de notificacao		
		if (this.notificationHandlerDao.notificationExists(request.getId())) {
			
			logger.warn("["+request.getId()+"] Notificacao ja processada");
			
			// The duplicate check keys on the request id, which buildNotification also stores as
			// the event id.
			return null;
			
		}
		
		// A missing body is only logged; the method returns null without writing anything.
		if (request.getRequestBody() != null) {			
			
			final String json = request.getRequestBody().getValue();
			
			try {
								
				// Parse failures of any kind are wrapped in BepJsonParserException and abort the
				// transaction before anything is inserted.
				notificationJsonResultObject = this.objectMapper.readValue(json, NotificationJsonResultObject.class);
				
			} catch (Exception e) {
				
				logger.error("["+request.getId()+"] Erro ao converter json para objeto", e);					
				
				throw new BepJsonParserException("["+request.getId()+"] Erro ao converter json para objeto", e);
			}
			
			try {			   
				
			    // Without channels nothing is persisted, not even the base Notification; only a
			    // warning is logged.
			    if (notificationJsonResultObject.getChannels() != null) {
			    	
			    	//Persiste Notifications
					final Notification notification = this.buildNotification(request, notificationJsonResultObject);
					
					// The base row is inserted before any channel-specific save, so every strategy
					// service runs after it in the same transaction.
					this.notificationHandlerDao.insertNotification(notification);
			    	
			        // Channel names are matched against the Notification.Channel names ignoring
			        // case, so "sms" and "Sms" both select SMS. Unrecognized names are skipped
			        // silently, and a name listed twice triggers that channel's save twice.
			        for (String channel : notificationJsonResultObject.getChannels()) {
			            
			            if (Notification.Channel.SMS.name().equalsIgnoreCase(channel)) {			            	
			            	this.smsChannelStrategyService.saveNotification(request, notificationJsonResultObject);			            	
			            	
			            } else if (Notification.Channel.PUSH.name().equalsIgnoreCase(channel)) {			            	
			            	this.pushChannelStrategyService.saveNotification(request, notificationJsonResultObject);			            	
			            	
			            } else if (Notification.Channel.EMAIL.name().equalsIgnoreCase(channel)) {
			            	//Recupera parametro de sistema para definir o sender desejado
			            	String emailSender = this.configs.getConfig(AppConfigurationEnum.EMAIL_SENDER_STRATEGY);
			            	// Checking for null first keeps an absent setting from throwing; an
			            	// absent setting falls through to the default email strategy.
			            	if ((emailSender != null) && (emailSender.equals(AWS_EMAIL_SENDER))) {
			            		this.awsEmailChannelStrategyService.saveNotification(request, notificationJsonResultObject);				            	
			            	} else {
				            	this.emailChannelStrategyService.saveNotification(request, notificationJsonResultObject);			            		
			            	}
			            }			            
			        }			        
			    } else {
			    	logger.warn("["+request.getId()+"] Notificacao sem channels");				
			    }
			    
			} catch (BepInvalidNotificationException e) {				
				// An invalid notification, such as one with a missing EventId, EventTypeId or
				// ProducerId from buildNotification, is only logged and not rethrown. The
				// transaction therefore commits whatever was already done, and the parsed object
				// is still returned.
				logger.warn("["+request.getId()+"] Notificacao invalida", e);				
				
			} catch (Exception e) {				
				logger.error("["+request.getId()+"] Erro ao tentar notificar", e);	
				// Rethrowing lets the @Transactional rollback undo the Notification and channel
				// inserts.
				throw e;
			}
			
		} else {			
			logger.error("["+request.getId()+"] Erro ao tentar processar Notification. RequestBody nulo");			
		}
		
		return notificationJsonResultObject;
	} 
	
	/**
	 * Not transactional: each send and status update stands alone, so a failure in one channel is
	 * recorded as E and the loop moves on to the next channel. The channel list is iterated
	 * without a null check, so the object passed in must have its channels set. Statuses are keyed
	 * by request id and channel.
	 */
	public void execute(final Request request, final NotificationJsonResultObject notificationJsonResultObject) {		
		
        for (String channel : notificationJsonResultObject.getChannels()) {
            
            if (Notification.Channel.SMS.name().equalsIgnoreCase(channel)) {
            	
            	try {            		
            		// The status update comes after send inside the try, so S is written only when
            		// send returns normally; an exception from either call leads to E.
            		this.smsChannelStrategyService.send(request, notificationJsonResultObject);		                	
            		this.notificationHandlerDao.updateNotificationChannel(request.getId()	, Notification.Channel.SMS, Notification.Status.S);
            		
                } catch (Exception e) {                	                	
    				logger.error("["+request.getId()+"] Erro ao tentar enviar SMS", e);		
    				
    				this.notificationHandlerDao.updateNotificationChannel(request.getId()	, Notification.Channel.SMS, Notification.Status.E);
    				
                }	            	
            	
            } else if (Notification.Channel.PUSH.name().equalsIgnoreCase(channel)) {
            	
            	try {
            		
            		this.pushChannelStrategyService.send(request, notificationJsonResultObject);
            		this.notificationHandlerDao.updateNotificationChannel(request.getId()	, Notification.Channel.PUSH, Notification.Status.S);	
            		
				} catch (Exception e) {
					
					logger.error("["+request.getId()+"] Erro ao tentar enviar PUSH", e);	
					
					this.notificationHandlerDao.updateNotificationChannel(request.getId()	, Notification.Channel.PUSH, Notification.Status.E);
					
				}
            	
            } else if (Notification.Channel.EMAIL.name().equalsIgnoreCase(channel)) {
            	
            	try {
            		
            		boolean restricted = false;
            		
            		/*
            		 * Every TO, CC and BCC recipient is checked against its delivery status for the given FROM.
            		 * A recipient with any complaint, any hard bounce or a Nobounces.io restriction makes the
            		 * message restricted: it is marked as [R]estricted and not sent.
            		*/
            		
               		if (notificationJsonResultObject.getEmail() != null && notificationJsonResultObject.getEmail().getTo() != null) {            			
           				// The flag is never reset and the loops do not stop at the first match, so
           				// every restricted address in To, CC and BCC is logged before the single
           				// send decision below.
           				for (final String toAddress : notificationJsonResultObject.getEmail().getTo()) {
           					
            				// Statuses are looked up per pair of from address and recipient, so an
            				// address blocked for one sender can still receive mail from another.
            				// A recipient with no stored status is never restricted.
            				final EmailDeliveryStatus status = this.notificationHandlerDao.findEmailDeliveryStatusByFromAndTo(notificationJsonResultObject.getEmail().getFrom(), toAddress);
            				
            				// Example: complaints 0, hard bounces 2 and flag "F" is restricted
            				// because of the bounces; complaints 0, hard bounces 0 and flag "t" is
            				// restricted because the flag is compared ignoring case.
            				if (status != null && (status.getComplaints().intValue() > 0 || status.getHardBounces().intValue() > 0 || status.getNobounceRestricted().equalsIgnoreCase("T"))) {
            					logger.info("["+request.getId()+"] Email address ["+toAddress+"] has restrictions to receive emails from ["+notificationJsonResultObject.getEmail().getFrom()+"]. Subject was: ["+notificationJsonResultObject.getEmail().getSubject()+"]. Hard bounces count is ["+status.getHardBounces()+"] and complaint count is ["+status.getComplaints()+"]. Nobounces.io restricted is ["+status.getNobounceRestricted()+"]. Message NOT SENT.");
            					restricted = true;
            				} else {
            					// Also reached when no status exists, in which case the log shows
            					// null.
            					logger.info("["+request.getId()+"] Status: ["+status+"] ");
            				}
            				
            			}            			
            		}

               		if (notificationJsonResultObject.getEmail() != null && notificationJsonResultObject.getEmail().getCc() != null) {            			
           				// CC addresses go through the same check as the To list, with the same
           				// from address.
           				for (final String ccAddress : notificationJsonResultObject.getEmail().getCc()) {
           					
            				final EmailDeliveryStatus status = this.notificationHandlerDao.findEmailDeliveryStatusByFromAndTo(notificationJsonResultObject.getEmail().getFrom(), ccAddress);
            				
            				if (status != null && (status.getComplaints().intValue() > 0 || status.getHardBounces().intValue() > 0 || status.getNobounceRestricted().equalsIgnoreCase("T"))) {
            					logger.info("["+request.getId()+"] Email address ["+ccAddress+"] has restrictions to receive emails from ["+notificationJsonResultObject.getEmail().getFrom()+"]. Subject was: ["+notificationJsonResultObject.getEmail().getSubject()+"]. Hard bounces count is ["+status.getHardBounces()+"] and complaint count is ["+status.getComplaints()+"]. Nobounces.io restricted is ["+status.getNobounceRestricted()+"]. Message NOT SENT.");
            					restricted = true;
            				} else {
            					logger.info("["+request.getId()+"] Status: ["+status+"] ");
            				}
            				
            			}            			
            		}
            		
               		// BCC recipients count too, so one restricted hidden recipient also blocks
               		// delivery to the visible ones.
               		if (notificationJsonResultObject.getEmail() != null && notificationJsonResultObject.getEmail().getBcc() != null) {            			
           				for (final String bccAddress : notificationJsonResultObject.getEmail().getBcc()) {
           					
            				final EmailDeliveryStatus status = this.notificationHandlerDao.findEmailDeliveryStatusByFromAndTo(notificationJsonResultObject.getEmail().getFrom(), bccAddress);
            				
            				if (status != null && (status.getComplaints().intValue() > 0 || status.getHardBounces().intValue() > 0 || status.getNobounceRestricted().equalsIgnoreCase("T"))) {
            					logger.info("["+request.getId()+"] Email address ["+bccAddress+"] has restrictions to receive emails from ["+notificationJsonResultObject.getEmail().getFrom()+"]. Subject was: ["+notificationJsonResultObject.getEmail().getSubject()+"]. Hard bounces count is ["+status.getHardBounces()+"] and complaint count is ["+status.getComplaints()+"]. Nobounces.io restricted is ["+status.getNobounceRestricted()+"]. Message NOT SENT.");
            					restricted = true;
            				} else {
            					logger.info("["+request.getId()+"] Status: ["+status+"] ");
            				}
            				
            			}            			
            		}            		
            		
            		if (!restricted) {
            			logger.info("["+request.getId()+"] This event has no restricted email recipents. Trying to send e-mail message.");
                    	
            			//Recupera parametro de sistema para definir o sender desejado
            			String emailSender = this.configs.getConfig(AppConfigurationEnum.EMAIL_SENDER_STRATEGY);
            			// The strategy setting is read again here rather than reused from
            			// saveNotification, so changing it between the two calls can make them use
            			// different email services.
            			if ((emailSender != null) && (emailSender.equals(AWS_EMAIL_SENDER))) {
                    		logger.debug("["+request.getId()+"] enviando via AWS strategy");            			
                    		// Only this path gets a message id back from send, and it is stored
                    		// along with the S status; the other path records S without one.
                    		String messageId = this.awsEmailChannelStrategyService.send(request, notificationJsonResultObject);
                    		this.notificationHandlerDao.updateNotificationChannel(request.getId(), Notification.Channel.EMAIL, Notification.Status.S, messageId);            			
            			} else {
            	    		logger.debug("["+request.getId()+"] enviando via JAVAMAIL strategy");
                    		this.emailChannelStrategyService.send(request, notificationJsonResultObject);		                	
                    		this.notificationHandlerDao.updateNotificationChannel(request.getId(), Notification.Channel.EMAIL, Notification.Status.S);	            				                				
            			}
                		
            		} else {
            			logger.info("["+request.getId()+"] This event restricted email recipents. Marking it as [R]estricted and discarding message.");
                		// No strategy is called for a restricted message; the channel ends as R
                		// for this run.
                		this.notificationHandlerDao.updateNotificationChannel(request.getId(), Notification.Channel.EMAIL, Notification.Status.R);	            				                			
            		}            		
            		
                } catch (Exception e) {
                	                	
    				logger.error("["+request.getId()+"] Erro ao tentar enviar EMAIL", e);	
    				
    				// Any exception in the email block, including a failed status lookup or a
    				// failed send, ends as E.
    				this.notificationHandlerDao.updateNotificationChannel(request.getId(), Notification.Channel.EMAIL, Notification.Status.E);
    				
                }
            	 
            }
        }
	} 
	
	/**
	 * Maps the request and the parsed body onto a Notification. Event id, event type and producer
	 * come from the request. Sender and message come from the body, with null replaced by an empty
	 * string. Parameters are stored as a JSON string only when present. The three request-derived
	 * fields are then required, and a missing one throws BepInvalidNotificationException.
	 */
	public Notification buildNotification(final Request request, final NotificationJsonResultObject notificationJsonResultObject) throws JsonProcessingException, BepInvalidNotificationException {
		
		final Notification notification = new Notification();
		notification.setEventId(request.getId());		
		notification.setEventTypeId(request.getEventTypeId());
		notification.setSender(notificationJsonResultObject.getSender() == null ? "" : notificationJsonResultObject.getSender());
		notification.setMessage(notificationJsonResultObject.getMessage() == null ? "" : notificationJsonResultObject.getMessage());
		notification.setProducerId(request.getProducerId());		
		
		if (notificationJsonResultObject.getParameters() != null) {			
			// A JsonProcessingException here is not a BepInvalidNotificationException, so
			// saveNotification logs it as an error and rethrows it, rolling back.
			notification.setParameters(this.objectMapper.writeValueAsString(notificationJsonResultObject.getParameters()));				
		}		
		
		// Validation runs after the object is filled, so it checks the values actually copied from
		// the request; sender and message are not checked.
		checkValueNotification(notification.getEventId(), "EventId");
		checkValueNotification(notification.getEventTypeId(), "EventTypeId");
		checkValueNotification(notification.getProducerId(), "ProducerId");		
		
		return notification;
	}	
	
	/**
	 * Only null fails; an empty string passes. The message names the field, e.g. "O campo
	 * ProducerId e obrigatorio".
	 */
	public void checkValueNotification(final Object value, final String field) throws BepInvalidNotificationException {		
		if (value == null) {
			throw new BepInvalidNotificationException("O campo "+field+" e obrigatorio");
		}		
	}
	
}
