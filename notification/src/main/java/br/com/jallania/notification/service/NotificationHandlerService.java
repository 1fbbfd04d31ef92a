/*
 * Polls two queues in loops that run while the shared volatile status is RUNNING. The main loop
 * parses each message body as a JSON map whose "Message" value holds a Request. It checks the
 * event type against a configured list and dispatches sender events to SenderService and receiver
 * events to ReceiverService, then deletes the message. The bounce loop hands each body to
 * SesBounceService and deletes it. Calling setStatusService(STOPPING) ends the loops, and run
 * turns STOPPING into STOPPED after its current batch.
 */
package br.com.jallania.notification.service;

import br.com.jallania.domain.Request;
import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.exception.BepJsonParserException;
import br.com.jallania.notification.utils.NotificationJsonResultObject;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.services.sqs.model.Message;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class NotificationHandlerService {

	/**
	 * RUNNING keeps both loops polling. STOPPING lets run finish the batch in hand, and run then
	 * sets STOPPED.
	 */
	public enum Status {
		RUNNING, STOPPING, STOPPED
	};

	private static final Logger logger = Logger.getLogger(NotificationHandlerService.class);

	@Autowired
	@Qualifier("amazonSqsMessageService")
	private MessageService messageService;

	@Autowired
	@Qualifier("amazonSqsBouncesMessageService")
	private MessageService bounceMessageService;

	@Autowired
	private ObjectMapper objectMapper;

	@Autowired
	private NotificationHandlerDao notificationHandlerDao;

	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private SenderService senderService;

	@Autowired
	private ReceiverService receiverService;

	@Autowired
	private SesBounceService sesBounceService;

	/**
	 * The field is volatile so that each loop sees, on its next check, a status change made from
	 * another thread.
	 */
	private volatile Status statusService = Status.RUNNING;

	/**
	 * These values are compared with request.getEventTypeId(): 3 goes to SenderService and 2 to
	 * ReceiverService.
	 */
	private static final int SENDER_TYPE = 3;
	private static final int RECEIVER_TYPE = 2;

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public Status getStatusService() {
		return this.statusService;
	}

	public void setStatusService(Status status) {
		// A request for STOPPING is ignored once the status is already STOPPED. Any other change,
		// including back to RUNNING, is applied.
		if (this.statusService == status) {
			return;
		}
		if (status == Status.STOPPING) {
			if (statusService == Status.STOPPED) {
				return;
			}
		}
		this.statusService = status;
	}

	/**
	 * Executa os metodos a cada 2 segundos.
	 * 
	 * @throws Exception
	 */
	@Scheduled(fixedDelay = 2000)
	public void start() throws Exception {
		// While the status stays RUNNING this call never returns, so the loop itself is the
		// polling cycle. After the status is set back to RUNNING, polling resumes on the
		// scheduler's next call, 2 s after the last one returned.
		while (Status.RUNNING == statusService) {
			run();
		}
	}

	/**
	 * Executa o método para a fila de bounces a cada 5 segundos.
	 */
	@Scheduled(fixedDelay = 5000, zone = "bounces")
	public void startBounces() {
		while (Status.RUNNING == statusService) {
			runBounces();
		}
	}

	public void run() throws Exception {
		try {
			logger.info("Recebendo mensagens da fila");

			List<Message> messages = messageService.read();
			for (Message message : messages) {
				logger.debug(new StringBuilder().append("Mensagem da fila: ").append(message).toString());

				try {
					// The request JSON sits as a string inside the envelope's "Message" field, so
					// it is parsed twice.
					Map<String, String> mapMessage = objectMapper.readValue(message.getBody(), Map.class);
					Request request = objectMapper.readValue(mapMessage.get("Message"), Request.class);

					// The allowed list is read from configuration and reparsed for every message.
					// Jackson yields Integer elements, hence intValue() so that contains compares
					// Integer with Integer. With a list of [2,3,5], event 5 passes this check,
					// matches neither branch, and is deleted without being dispatched.
					if (objectMapper.readValue(configs.getConfig(AppConfigurationEnum.EVENT_TYPE_LIST), List.class).contains(request.getEventTypeId().intValue())) {
						try {
							logger.info(new StringBuilder().append("[").append(request.getId()).append("] ").append("Processando evento: ").append(request).toString());

							if (request.getEventTypeId() == SENDER_TYPE) {
								NotificationJsonResultObject notificationJsonResultObject = senderService.saveNotification(request);
								// A null result skips sending, but the message is still deleted
								// below.
								if (notificationJsonResultObject != null) {
									senderService.execute(request, notificationJsonResultObject);
								}
							} else if (request.getEventTypeId() == RECEIVER_TYPE) {
								receiverService.execute(request);
							}
							removeMessageFromNotificationQueue(message, request);
						} catch (BepJsonParserException e) {
							removeMessageFromNotificationQueue(message, request);
						} catch (Exception e) {
							logger.error(new StringBuilder().append("[").append(request.getId()).append("] ").append("Erro ao tentar processar evento").toString(), e);
						}
					} else {
						logger.warn(new StringBuilder().append("[").append(request.getId()).append("] ").append("Tipo de evento[").append(request.getEventTypeId()).append("] invalido").toString());
						removeMessageFromNotificationQueue(message, request);
					}
				} catch (Exception e) {
					logger.error("Erro ao converter json para objeto", e);
				}
			}
		} catch (Exception e) {
			logger.error("Erro ao tentar receber mensagens da fila", e);
		}

		// The status is checked once per batch, so a stop waits until the current read and all of
		// its messages are handled.
		if (Status.STOPPING == statusService) {
			statusService = Status.STOPPED;
		}

	}

	public void runBounces() {
		try {
			logger.info("Recebendo mensagens da fila de bounces");

			List<Message> messages = bounceMessageService.read();
			for (Message message : messages) {
				logger.info(new StringBuilder().append("[BOUNCES] Mensagem da fila de bounces: ").append(message).toString());

				// The SES result is handed to the processor and stored before the message is deleted.
				sesBounceService.saveEmailResult(message.getBody());
				// Deletion runs only if saveEmailResult returns normally. An exception jumps to
				// the outer catch and skips the rest of the batch, leaving those messages queued.
				removeMessageFromBouncesQueue(message);
			}

		} catch (Exception e) {
			logger.error("Erro ao tentar salvar bounce", e);
		}
	}

	public void removeMessageFromNotificationQueue(Message message, Request request) {
		logger.info(new StringBuilder().append("[").append(request.getId()).append("] ").append("Removendo mensagem da fila.").toString());
		try {
			messageService.delete(message.getReceiptHandle());
		} catch (AmazonServiceException e) {
			logger.info(new StringBuilder().append("[").append(request.getId()).append("] ").append("Erro ao tentar remover mensagem da fila.").toString());
			// The exception is rethrown after logging. In run, the surrounding catches log it
			// again and the message remains on the queue.
			throw e;
		}
	}

	public void removeMessageFromBouncesQueue(Message message) {
		logger.info(new StringBuilder().append("[").append(message.getMessageId()).append("] ").append("Removendo mensagem da fila de bounces.").toString());
		try {
			bounceMessageService.delete(message.getReceiptHandle());
		} catch (AmazonServiceException e) {
			logger.info(new StringBuilder().append("[").append(message.getMessageId()).append("] ").append("Erro ao tentar remover mensagem da fila.").toString());
			throw e;
		}
	}

	public Date getNowDate() {
		return notificationHandlerDao.getNowDate();
	}
}
