/*
 * Handles an email delivery result in SES form. The result is a JSON envelope whose "Message"
 * field holds a second JSON string. The mail's messageId finds the stored notification channel. A
 * small summary is then posted to the processor service, and the raw result is saved with the
 * event id the processor returns. JSON read failures and unexpected errors are only logged. Errors
 * from building the request, configuration, REST calls and data access reach the caller.
 */
package br.com.jallania.notification.service;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.domain.NotificationChannel;
import br.com.jallania.notification.exception.BepConfigurationException;
import br.com.jallania.notification.exception.BepJsonParserException;
import br.com.jallania.vo.ProcessorResponseJsonObject;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@Service
public class SesBounceService {

	private static Logger logger = Logger.getLogger(SesBounceService.class);

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private NotificationHandlerDao notificationDao;

	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private RestTemplate restTemplate;

	/**
	 * Replaces the injected mapper, which is used for both parse steps, the request body and the
	 * processor response.
	 */
	public void setObjectMapper(ObjectMapper objectMapper) {

		this.objectMapper = objectMapper;
	}

	/**
	 * Passes the DAO's list through with no checks on the event id.
	 */
	public List<String> getEmailBounces(String eventId) {
		return notificationDao.getEmailBounceByEventId(eventId);
	}

	public void saveEmailResult(String result) throws BepJsonParserException, BepConfigurationException {
		// Null and "" stop here with nothing saved, but a whitespace-only string is not caught by
		// this check and goes on to parsing.
		if (StringUtils.isEmpty(result)) {
			logger.warn("Resultado SES vazio.");
			return;
		}

		logger.info(new StringBuilder("Resultado: ").append(result).toString());

		try {
			Map<String, Object> mapSesResult = objectMapper.readValue(result,
					new TypeReference<Map<String, Object>>() {
					});

			// A missing "Message" key or a non-string value throws an exception that only the
			// generic catch handles, so it is only logged.
			Map<String, Object> mapMessageResult = objectMapper.readValue((String) mapSesResult.get("Message"),
					new TypeReference<Map<String, Object>>() {
					});

			// Messages without a notificationType are dropped with no log entry.
			if (mapMessageResult.containsKey("notificationType")) {
				String notificationType = (String) mapMessageResult.get("notificationType");
				// This expects "mail" to be a JSON object; if it is missing, the null pointer ends
				// in the generic catch.
				String messageId = (String) ((Map) mapMessageResult.get("mail")).get("messageId");

				NotificationChannel notificationChannel = this.notificationDao
						.findNotificationChannelByMessageId(messageId);

				if (notificationChannel != null) {
					// The quoted 'Z' is a literal, so the timestamp is read in the JVM default
					// time zone and written back in the same zone. The clock time stays unchanged
					// and only the milliseconds and Z are dropped: an input ending "10:15:30.123Z"
					// becomes "10:15:30".
					SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					SimpleDateFormat formatToString = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					// A timestamp without milliseconds fails this pattern, and the ParseException
					// is only logged by the generic catch, so nothing is sent or saved.
					Date gmtDate = gmtFormat.parse(((Map<String, String>) mapMessageResult.get("mail")).get("timestamp"));

					Map<String, String>  notificationJson = new HashMap<String, String>();
					notificationJson.put("eventId", notificationChannel.getEventId());
					notificationJson.put("messageId", messageId);
					notificationJson.put("notificationType", notificationType);
					notificationJson.put("sendTime", formatToString.format(gmtDate));

					// The processor call runs before the insert, and its returned id is stored
					// with the result. That id is null after a 4xx response. Any exception thrown
					// here skips the insert and reaches the caller.
					String publishedEventId = this.sendToBep(notificationJson,notificationChannel.getEventId());

					// The original unparsed result string is stored, always under the EMAIL
					// channel.
					this.notificationDao.insertEmailResult(notificationChannel.getEventId(), Notification.Channel.EMAIL, result,
							notificationType, publishedEventId);
					logger.info(new StringBuilder("Resultado para o messageId: ").append(messageId).append(" eventId: ")
							.append(notificationChannel.getEventId()).append(" channel: ")
							.append(notificationChannel.getChannel()).toString());
				} else {
					// An unknown messageId is only logged, and the caller sees a normal return.
					logger.info(new StringBuilder("Notificacao nao encontrada para o messageId: ").append(messageId)
							.toString());
				}
			}
		} catch (JsonParseException e) {
			// Both exceptions are IOException subtypes, so they must come before the IOException
			// catch. All three are swallowed, and the caller cannot tell the result was dropped.
			logger.error("Nao foi possivel parsear o json.", e);
		} catch (JsonMappingException e) {
			logger.error("Nao foi possivel parsear o json.", e);
		} catch (IOException e) {
			logger.error("Nao foi possivel parsear o json.", e);
		} catch (BepJsonParserException | BepConfigurationException | RestClientException | DataAccessException e) {
			// The processor call or the insert failed: the caller keeps the result to try it again.
			throw e;
		} catch (Exception e) {
			// Catches class casts, missing keys and date parse failures, logging them without
			// rethrowing.
			logger.error("Nao foi possivel processar.", e);
		}
	}

	private String sendToBep(Map<String, String> notificationJson,String eventId) throws BepJsonParserException, BepConfigurationException {

		String json = null;
		try {
			// A serialization failure becomes a BepJsonParserException, which the caller rethrows.
			json = objectMapper.writeValueAsString(notificationJson);
		} catch (JsonProcessingException e) {
			logger.error(new StringBuilder("[").append(eventId).append("] Erro ao converter objeto para json").toString(), e);
			throw new BepJsonParserException(new StringBuilder("[").append(eventId)
					.append("] Erro ao converter objeto para json").toString(), e);
		}

		// The two config values are joined with no separator, so the base value must end where the
		// path value begins. A missing value shows up as the text "null" in the URL.
		String processorUrl = new StringBuilder(String.valueOf(configs.getConfig(AppConfigurationEnum.PROCESSOR_URL)))
				.append(configs.getConfig(AppConfigurationEnum.SES_RESULT_URL)).toString();

		try {
			logger.info(new StringBuilder("[").append(eventId).append("] Executando chamada processor. URL[")
					.append(processorUrl).append("]").toString());
			// With RestTemplate's default error handler, a 5xx response throws
			// HttpServerErrorException, which the catch below does not handle, so it reaches the
			// caller as a RestClientException.
			ResponseEntity<String> responseEntity = restTemplate.postForEntity(processorUrl, json, String.class);

			logger.info(new StringBuilder("[").append(eventId).append("] Resposta processor: ")
					.append(responseEntity).toString());

			ProcessorResponseJsonObject processorResponseJsonObject = null;
			try {
				// An empty or null body also lands in this catch and is wrapped as a
				// BepJsonParserException.
				processorResponseJsonObject = objectMapper.readValue(responseEntity.getBody(),
						ProcessorResponseJsonObject.class);
			} catch (Exception e) {
				logger.error(new StringBuilder("[").append(eventId)
						.append("] Erro ao converter json para objeto").toString(), e);
				throw new BepJsonParserException(new StringBuilder("["+ eventId).append("] Erro ao converter json para objeto").toString(), e);
			}

			// Returns whatever event id the processor sent, which may itself be null.
			return processorResponseJsonObject.getEventId();
		} catch (HttpClientErrorException e) {
			logger.error(new StringBuilder("[").append(eventId).append("] Erro na requisicao do Processor").toString(), e);
			return null;
		}
	}
}
