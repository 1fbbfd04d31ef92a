/*
 * Handles the push channel in two steps that share the same PushNotificationJsonResultObject.
 * saveNotification rejects a missing push section, records a PUSH channel row with status P, and
 * stores a PushNotification whose list fields are serialized to JSON strings. send builds the
 * provider payload and posts it with Basic credentials looked up by producer id. It then stores
 * the returned messageID against the request. Failures reach the caller as exceptions; nothing is
 * retried here.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.domain.PushNotification;
import br.com.jallania.notification.exception.BepInvalidNotificationException;
import br.com.jallania.notification.exception.BepJsonParserException;
import br.com.jallania.notification.utils.InfobipPushNotificationJsonObject;
import br.com.jallania.notification.utils.NotificationJsonResultObject;
import br.com.jallania.notification.utils.PushNotificationJsonResultObject;
import br.com.jallania.notification.utils.SmsCredentialJsonResultObject;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * Classe para criar notificacao push e enviar.
 *
 */
@Service
public class PushChannelStrategyService {

	private static final Logger logger = Logger.getLogger(PushChannelStrategyService.class);

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private SmsCredentialsService smsCredentialsService;

	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private NotificationHandlerDao notificationHandlerDao;

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	/**
	 * Cria uma notificacao Push e salva no banco.
	 * 
	 * @param request
	 *            - request com dados do evento.
	 * @param notificationJsonResultObject
	 *            - objeto json com informacoes da notificacao push
	 * @throws Exception
	 *             - caso ocorra algum problema.
	 */
	public void saveNotification(Request request, NotificationJsonResultObject notificationJsonResultObject) throws Exception {
		// The push section is checked before anything is written. When it is present, the channel
		// row is inserted before the push row is built and inserted.
		if (notificationJsonResultObject.getPush() != null) {
			notificationHandlerDao.insertNotificationChannel(request.getId(), Notification.Channel.PUSH, Notification.Status.P);
			PushNotification pushNotification = buildPushNotification(request, notificationJsonResultObject);
			notificationHandlerDao.insertPushNotification(pushNotification);
		} else {
			throw new BepInvalidNotificationException("Notificacao invalida, verificar PUSH no json");
		}
	}

	/**
	 * Envia uma push notification para um grupo, dispositivo ou usuario.
	 * 
	 * @param request
	 *            - request com dados do evento.
	 * @param notificationJsonResultObject
	 *            - objeto json com informacoes da notificacao push
	 * @throws Exception
	 *             - caso ocorra algum problema.
	 */
	public void send(Request request, NotificationJsonResultObject notificationJsonResultObject) throws Exception {
		
		// send does not check getPush itself; if the push section is null, building the payload
		// throws NullPointerException.
		InfobipPushNotificationJsonObject infobipPushNotificationJsonObject = buildInfobipPushNotificationJsonObject(request, notificationJsonResultObject);
		
		String json = null;
		try {
			// A serialization failure is logged and rethrown as BepJsonParserException, with the
			// request id as a prefix in the message.
			json = objectMapper.writeValueAsString(infobipPushNotificationJsonObject);
		} catch (JsonProcessingException e) {
			logger.error(new StringBuilder().append("[").append(request.getId()).append("] ").append("Erro ao converter objeto para json").toString(),e);
			throw new BepJsonParserException(new StringBuilder().append("[").append(request.getId()).append("] ").append("Erro ao converter objeto para json").toString(),e);
		}

		// The configured URL carries a literal {applicationId} placeholder. For example,
		// base/{applicationId}/messages with application id abc becomes base/abc/messages. A null
		// application id makes replace throw NullPointerException.
		String pushNotificationUrl = configs.getConfig(AppConfigurationEnum.PUSH_SEND_MESSAGE_URL).replace("{applicationId}", notificationJsonResultObject.getPush().getApplicationID());

		// Credentials are looked up per producer, and the SMS username and password pair is reused
		// for push authentication.
		SmsCredentialJsonResultObject smsCredentialJsonResultObject = smsCredentialsService.getCredential(request.getProducerId());

		// This builds a Basic header. Username u and password p give "u:p", which Base64-encodes
		// to dTpw, so the header is "Basic dTpw". getBytes uses the platform default charset.
		byte[] encodedBytes = Base64.encodeBase64(new StringBuilder().append(smsCredentialJsonResultObject.getUsername()).append(":").append(smsCredentialJsonResultObject.getPassword()).toString().getBytes());
		String basicAuthorizationToken = new StringBuilder().append("Basic ").append(new String(encodedBytes)).toString();

		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("Authorization", basicAuthorizationToken);
		httpHeaders.setContentType(MediaType.APPLICATION_JSON);
		// The body is the JSON already serialized above, passed as a String with a JSON content
		// type rather than as an object for RestTemplate to convert.
		HttpEntity<Object> httpEntity = new HttpEntity<Object>(json, httpHeaders);

		try {
			logger.info(new StringBuilder().append("[").append(request.getId()).append("] ").append("Executando chamada. URL[").append(pushNotificationUrl).append("]").toString());
			
			ResponseEntity<String> responseEntity = restTemplate.postForEntity(pushNotificationUrl, httpEntity, String.class);

			logger.info(new StringBuilder().append("[").append(request.getId()).append("] ").append("Resposta: ").append(responseEntity).toString());
			
			// The response body is parsed as a map. If it has no messageID key, null is passed to
			// the update.
			Map<String, Object> result = objectMapper.readValue(responseEntity.getBody(), Map.class);

			notificationHandlerDao.updatePushNotification((String) result.get("messageID"), request.getId(), Notification.Channel.PUSH);
		} catch (HttpClientErrorException httpClientErrorException) {
			logger.error(new StringBuilder().append("[").append(request.getId()).append("] ").append("Erro ao tentar enviar PUSH. Resposta(").append(httpClientErrorException.getStatusCode()).append(") ").append(httpClientErrorException.getResponseBodyAsString()).toString());

			// The provider's status code and response body go only to the log; the thrown
			// exception carries a fixed message.
			throw new BepInvalidNotificationException("Notificacao invalida, verificar PUSH no json");
		}
	}

	/**
	 * Monta uma notificacao Push a partir do json.
	 * 
	 * @param request
	 *            - request com dados do evento.
	 * @param notificationJsonResultObject
	 *            - objeto json com informacoes da notificacao push.
	 * @return pushNotification.
	 * @throws JsonProcessingException
	 *             - caso ocorra algum problema com json.
	 * @throws BepInvalidNotificationException
	 *             - caso ocorra algum problema na notificacao.
	 */
	public PushNotification buildPushNotification(Request request, NotificationJsonResultObject notificationJsonResultObject) throws JsonProcessingException, BepInvalidNotificationException {
		PushNotificationJsonResultObject pushNotificationJsonResultObject = notificationJsonResultObject.getPush();

		PushNotification pushNotification = new PushNotification();
		pushNotification.setEventId(request.getId());
		pushNotification.setChannel(Notification.Channel.PUSH.name());
		pushNotification.setApplicationID(pushNotificationJsonResultObject.getApplicationID());
		pushNotification.setRecipientType(pushNotificationJsonResultObject.getRecipientType());
		pushNotification.setMessage(pushNotificationJsonResultObject.getMessage());
		// Message is the only field validated here, so applicationID and recipientType may still
		// be null when stored.
		checkValueNotification(pushNotification.getMessage(),"Message");
		// Each optional list is stored as JSON text in a single field. For example, user ids a and
		// b become the string ["a","b"]. A null list leaves its field unset.
		if (pushNotificationJsonResultObject.getUserIDs() != null) {
			pushNotification.setUserIDs(objectMapper.writeValueAsString(pushNotificationJsonResultObject.getUserIDs()));
		}
		if (pushNotificationJsonResultObject.getDeviceIDs() != null) {
			pushNotification.setDeviceIDs(objectMapper.writeValueAsString(pushNotificationJsonResultObject.getDeviceIDs()));
		}
		if (pushNotificationJsonResultObject.getChannels() != null) {
			pushNotification.setChannels(objectMapper.writeValueAsString(pushNotificationJsonResultObject.getChannels()));
		}
		if (pushNotificationJsonResultObject.getSmsFallback() != null) {
			pushNotification.setSmsFallback(objectMapper.writeValueAsString(pushNotificationJsonResultObject.getSmsFallback()));
		}
		return pushNotification;
	}
	
	/**
	 * Monta o objeto json de push notification enviado a Infobip.
	 * 
	 * @param request
	 *            - request com dados do evento.
	 * @param notificationJsonResultObject
	 *            - objeto json com informacoes da notificacao push.
	 * @return infobipPushNotificationJsonObject.
	 */
	public InfobipPushNotificationJsonObject buildInfobipPushNotificationJsonObject(Request request, NotificationJsonResultObject notificationJsonResultObject) {
		PushNotificationJsonResultObject pushNotificationJsonResultObject = notificationJsonResultObject.getPush();

		InfobipPushNotificationJsonObject infobipPushNotificationJsonObject = new InfobipPushNotificationJsonObject();
		infobipPushNotificationJsonObject.setSentType(pushNotificationJsonResultObject.getRecipientType());
		infobipPushNotificationJsonObject.setNotificationMessage(pushNotificationJsonResultObject.getMessage());
		infobipPushNotificationJsonObject.setUserIDs(pushNotificationJsonResultObject.getUserIDs());
		infobipPushNotificationJsonObject.setDeviceIDs(pushNotificationJsonResultObject.getDeviceIDs());
		infobipPushNotificationJsonObject.setChannelNames(pushNotificationJsonResultObject.getChannels());
		infobipPushNotificationJsonObject.setSmsFallback(pushNotificationJsonResultObject.getSmsFallback());
		// The payload settings are fixed for every push: plain text, sent to both iOS and Android
		// devices.
		infobipPushNotificationJsonObject.setMimeType("text/plain");
		infobipPushNotificationJsonObject.setOSTypes(new String[] { "iOS", "Android" });
		
		// Android always gets sound, light and vibrate set to true.
		Map<String, Object> androidData = new HashMap<String, Object>();
		androidData.put("sound", true);
		androidData.put("light", true);
		androidData.put("vibrate", true);
		
		infobipPushNotificationJsonObject.setAndroidData(androidData);
		
		Map<String, Object> iOSData = new HashMap<String, Object>();
		// The iOS alert repeats the notification message text.
		iOSData.put("alert", pushNotificationJsonResultObject.getMessage());
		
		infobipPushNotificationJsonObject.setIOSData(iOSData);
		
		return infobipPushNotificationJsonObject;
	}

	/**
	 * Checa se o valor passado e nulo.
	 * 
	 * @param value
	 *            - valor a ser checado.
	 * @param field
	 *            - nome do campo que esta sendo checado.
	 * @throws BepInvalidNotificationException
	 *             - caso ocorra algum problema ao validar o campo.
	 */
	public void checkValueNotification(Object value, String field) throws BepInvalidNotificationException {
		// Only null is rejected; an empty string passes this check.
		if (value == null) {
			throw new BepInvalidNotificationException(new StringBuilder().append("O campo ").append(field).append(" e obrigatorio").toString());
		}
	}
}
