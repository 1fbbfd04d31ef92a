/*
 * Handles an inbound SMS reply delivered as a Request: it stores the reply once per message id,
 * tells a processor service about it and stores the event id the processor returns. execute drives
 * the whole path. It checks for a duplicate by messageid, then buildSmsResponse maps the request
 * parameters onto an SmsResponse, which the DAO persists. The DAO then supplies the original
 * SmsNotification and all replies that share the same paired message id. buildCallbackJsonObject
 * shapes these into the JSON that is posted to the configured callback URL. Everything runs in one
 * transaction that is rolled back on any exception, so a failed callback or parse also undoes the
 * stored reply.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.domain.RequestParam;
import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.SmsNotification;
import br.com.jallania.notification.domain.SmsResponse;
import br.com.jallania.notification.exception.BepConfigurationException;
import br.com.jallania.notification.exception.BepJsonParserException;
import br.com.jallania.notification.utils.CallBackSmsNotificationJsonObject;
import br.com.jallania.notification.utils.CallbackJsonObject;
import br.com.jallania.vo.ProcessorResponseJsonObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.client.RestTemplate;

@Service
public class ReceiverService {
	
	private static final Logger logger = Logger.getLogger(ReceiverService.class);
	
	/**
	 * Request parameter names read by buildSmsResponse; messageid is also the duplicate-check key
	 * in execute and the key under which the processor's event id is stored.
	 */
	private static final String MESSAGE_ID_PARAM = "messageid";
	
	private static final String PAIRED_MESSAGE_ID_PARAM = "pairedmessageid";
	
	private static final String DATE_RECEIVED_PARAM = "when";
	
	private static final String MESSAGE_PARAM = "text";
	
	private static final String SENDER_PARAM = "sender";
	
	private static final String RECEIVER_PARAM = "receiver";
		
	@Autowired
	private NotificationHandlerDao notificationHandlerDao;		

	@Autowired
	private AppConfigurationComponent configs;
	
	@Autowired
	private RestTemplate restTemplate;
	
	@Autowired
	private ObjectMapper objectMapper;
	
	/**
	 * rollbackFor=Exception also covers the checked BepConfigurationException and
	 * BepJsonParserException. So when serialization, the HTTP call or parsing the reply fails, the
	 * SmsResponse inserted earlier is undone, and a later delivery with the same messageid is
	 * treated as new.
	 */
	@Transactional(rollbackFor=Exception.class)
	public void execute(final Request request) throws BepConfigurationException, BepJsonParserException {						
	
		//1-Verifica se o SmsResponse ja foi processado
		//2-Processa o SmsResponse
		//3-Chama o service do processor
		//4-Informar nos logs o resultado da chamada
		//5-Persiste o PubEvent 
				
		//1-Verifica se o SmsResponse ja foi processado
		final RequestParam messageIdParam = request.getRequestParamByName(MESSAGE_ID_PARAM);
				
		// Without a messageid nothing is stored or sent; the method only logs an error and returns
		// normally, so the transaction commits with no changes.
		if (messageIdParam != null) {
			
			//Verifica se o SmsResponse com o mesmo messageId ja foi processado
			SmsResponse smsResponse = this.notificationHandlerDao.getSmsResponseByMessageId(messageIdParam.getValue());
			
			//2-Processa o SmsResponse
			if (smsResponse == null) {				
				
				//Constroi smsResponse
				smsResponse = this.buildSmsResponse(request);
				
				//Persiste SmsResponse
				this.notificationHandlerDao.insertSmsResponse(smsResponse);					
				
				//3-Chama o service do processor
				
				//Recupera URL de callback do processor
				String processorCallbackUrl = this.configs.getConfig(AppConfigurationEnum.PROCESSOR_CALLBACK_URL);
				
				//Recupera a notificacao original pelo pairedMessageId
				SmsNotification smsNotification = this.notificationHandlerDao.getSmsNotificationByMessageId(smsResponse.getPairedMessageId());
				
				//Recupera o todos smsResponse relacionados com o mesmo pairedMessageId
				List<SmsResponse> smsResponseHistory = this.notificationHandlerDao.getSmsResponseListByPairedMessageId(smsResponse.getPairedMessageId());
				
				//Constroi Callback
				final CallbackJsonObject callbackJsonObject = this.buildCallbackJsonObject(smsNotification, smsResponse, smsResponseHistory);				
				
				String json = null;
				
				try {
					
					json = this.objectMapper.writeValueAsString(callbackJsonObject);
					
				} catch (JsonProcessingException e) {
					
					// Serialization failures are logged and rethrown as BepJsonParserException,
					// which rolls back the SmsResponse insert.
					logger.error("["+request.getId()+"] Erro ao converter objeto para json", e);	
					
					throw new BepJsonParserException("["+request.getId()+"] Erro ao converter objeto para json", e);
				}				
				
				//4-Informar nos logs o resultado da chamada
				logger.info("["+request.getId()+"] Executando chamada processor. URL["+processorCallbackUrl+"]");								
				
				// The body is the JSON already serialized above, and the reply body is read as a
				// String so the same ObjectMapper can parse it. With RestTemplate's default error
				// handling, a 4xx or 5xx reply throws a runtime exception, which also rolls back
				// the transaction.
				final ResponseEntity<String> responseEntity = this.restTemplate.postForEntity(processorCallbackUrl,	json, String.class);
				
				logger.info("["+request.getId()+"] Resposta processor: "+responseEntity);						
							
				ProcessorResponseJsonObject processorResponseJsonObject;
				
				try {
					
					// Catching Exception rather than only Jackson's exceptions means any failure
					// while reading the body, not just malformed JSON, is reported as
					// BepJsonParserException.
					processorResponseJsonObject = this.objectMapper.readValue(responseEntity.getBody(), ProcessorResponseJsonObject.class);
					
				} catch (Exception e) {
					
					logger.error("["+request.getId()+"] Erro ao converter json para objeto", e);					
					
					throw new BepJsonParserException("["+request.getId()+"] Erro ao converter json para objeto", e);
				}												
				
				//5- Persiste o PubEvent				
				this.notificationHandlerDao.insertSmsResponsePubEvent(request.getRequestParamByName(MESSAGE_ID_PARAM).getValue(), processorResponseJsonObject.getEventId());
				
				logger.info("["+request.getId()+"] SmsResponse com messageId["+messageIdParam.getValue()+"] processado com sucesso");				
				
			} else {
				
				// A repeated delivery with a messageid already stored is only logged: it is
				// neither stored again nor forwarded, so once the first run has committed, retries
				// do not notify the processor again.
				logger.warn("["+request.getId()+"] SmsResponse com messageId["+messageIdParam.getValue()+"] ja processado");					
				
			}
			
		} else {
			
			logger.error("["+request.getId()+"] Erro ao tentar processar SmsResponse. MessageId nulo");				
			
		}					
		
	}
	
	/**
	 * When the original notification is found, its fields are copied into a
	 * CallBackSmsNotificationJsonObject and the reply list is split: its first element becomes the
	 * callback's smsResponse and the rest become the history, and the smsResponse argument is not
	 * used. When no notification matches, only the given smsResponse is sent, with no history.
	 */
	public CallbackJsonObject buildCallbackJsonObject(SmsNotification smsNotification, SmsResponse smsResponse, List<SmsResponse> smsResponseHistory) {
		
		final CallbackJsonObject callbackJsonObject = new CallbackJsonObject();
		
		if (smsNotification != null) {
			
			CallBackSmsNotificationJsonObject fromNotification = new CallBackSmsNotificationJsonObject();
			fromNotification.setEventId(smsNotification.getEventId());
			fromNotification.setEventTypeId(smsNotification.getEventTypeId());
			fromNotification.setSender(smsNotification.getSender());
			fromNotification.setMessage(smsNotification.getMessage());
			fromNotification.setProducerId(smsNotification.getProducerId());
			fromNotification.setParameters(smsNotification.getParameters());
			fromNotification.setMessageId(smsNotification.getMessageId());
			fromNotification.setPhoneNumber(smsNotification.getPhoneNumber());
			fromNotification.setChannel(smsNotification.getChannel());
			fromNotification.setDateCreated(smsNotification.getDateCreated());
			
			callbackJsonObject.setFromNotification(fromNotification);
			
			// Which reply counts as current depends on the order in which the DAO returns the
			// list. Example: replies [r3, r2, r1] give smsResponse r3 and history [r2, r1].
			callbackJsonObject.setSmsResponse(smsResponseHistory.get(0));
			
			// Removing it keeps the current reply out of the history; this changes the caller's
			// list in place.
			smsResponseHistory.remove(0);
			
			callbackJsonObject.setSmsResponseHistory(smsResponseHistory);
			
		} else {
			
			callbackJsonObject.setSmsResponse(smsResponse);
			
		}				
		
		return callbackJsonObject;
		
	}
	
	/**
	 * Copies the six request parameters into a new SmsResponse. Each missing parameter is logged
	 * as a warning, and every one except messageid becomes null when absent. messageid is read
	 * directly, so callers must make sure it is present, as execute does before calling this.
	 */
	public SmsResponse buildSmsResponse(final Request request) {
		
		final RequestParam messageIdParam = request.getRequestParamByName(MESSAGE_ID_PARAM);
		
		final RequestParam pairedMessageIdParam = request.getRequestParamByName(PAIRED_MESSAGE_ID_PARAM);
		
		final RequestParam dateReceivedParam = request.getRequestParamByName(DATE_RECEIVED_PARAM);
		
		final RequestParam messageParam = request.getRequestParamByName(MESSAGE_PARAM);
		
		final RequestParam senderParam = request.getRequestParamByName(SENDER_PARAM);
		
		final RequestParam receiverParam = request.getRequestParamByName(RECEIVER_PARAM);
		
		// These checks only warn; they never stop the object from being built.
		if (messageIdParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+MESSAGE_ID_PARAM+" nulo");	
		}
		
		if (pairedMessageIdParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+PAIRED_MESSAGE_ID_PARAM+" nulo");	
		}
		
		if (dateReceivedParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+DATE_RECEIVED_PARAM+" nulo");	
		}
		
		if (messageParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+MESSAGE_PARAM+" nulo");	
		}
		
		if (senderParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+SENDER_PARAM+" nulo");	
		}
		
		if (receiverParam == null) {
			logger.warn("["+request.getId()+"] Parametro "+RECEIVER_PARAM+" nulo");	
		}
		
		final SmsResponse smsResponse = new SmsResponse();
		smsResponse.setMessageId(messageIdParam.getValue());
		smsResponse.setPairedMessageId(pairedMessageIdParam != null ? pairedMessageIdParam.getValue() : null);
		smsResponse.setDateReceived(dateReceivedParam != null ? dateReceivedParam.getValue() : null);
		smsResponse.setMessage(messageParam != null ? messageParam.getValue() : null);
		smsResponse.setSender(senderParam != null ? senderParam.getValue() : null);
		smsResponse.setReceiver(receiverParam != null ? receiverParam.getValue() : null);
		return smsResponse;
	}
	
}
