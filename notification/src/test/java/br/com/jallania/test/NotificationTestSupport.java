/*
 * Boots the whole application on a random port with the test profile for the integration tests
 * that extend it. SQS is replaced by FakeSqs, and S3, SES and JavaMail by Mockito mocks. A test
 * puts an event on the in-memory queue with sendEvent, which wraps it the way SNS delivers to SQS
 * and returns the receipt handle. awaitDeleted then polls until the application's delete call for
 * that handle has been recorded by FakeSqs. The deleted set is never cleared, but each handle is a
 * fresh UUID, so tests cannot mix up each other's messages.
 */
package br.com.jallania.test;

import br.com.jallania.notification.Application;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.DeleteMessageResult;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.amazonaws.services.sqs.model.ReceiveMessageResult;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.web.client.RestTemplate;

/**
 * The whole program against the notification_test database, with its SQS client replaced by
 * in-memory queues that the pollers read as they read SQS.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = { Application.class, NotificationTestSupport.FakeSqsConfiguration.class }, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles("test")
public abstract class NotificationTestSupport {

	// The key of the in-memory queue that sendEvent fills; a poller sees these messages only if it
	// receives from this same URL.
	public static final String QUEUE_URL = "http://127.0.0.1:9324/queue/notification";

	public static final String BOUNCES_QUEUE_URL = "http://127.0.0.1:9324/queue/bounces";

	// These mocks replace the real clients in the context, so tests stub and verify them and no
	// outside call is made.
	@MockBean
	protected AmazonS3Client amazonS3Client;

	@MockBean
	protected AmazonSimpleEmailService amazonSimpleEmailService;

	@MockBean
	protected JavaMailSender mailSender;

	// The RestTemplate the application uses, which tests bind a MockRestServiceServer to.
	@Autowired
	protected RestTemplate restTemplate;

	@Autowired
	protected FakeSqs sqs;

	@Autowired
	protected JdbcTemplate jdbc;

	@Autowired
	protected ObjectMapper objectMapper;

	/**
	 * Puts an event on the notification queue in its SNS envelope; body, when given, is the
	 * notification JSON.
	 */
	protected String sendEvent(String eventId, long eventTypeId, String producerId, Object body, Map<String, Object> extra) throws Exception {
		// For sendEvent("sms-2", 3, "p1", body, null) the map becomes id, eventTypeId and
		// producerId, plus requestBody holding a value that is the body already turned into a JSON
		// string. extra is merged last, so any of its keys overwrite these.
		Map<String, Object> request = new HashMap<>();
		request.put("id", eventId);
		request.put("eventTypeId", eventTypeId);
		request.put("producerId", producerId);
		if (body != null) {
			request.put("requestBody", Map.of("value", objectMapper.writeValueAsString(body)));
		}
		if (extra != null) {
			request.putAll(extra);
		}
		// The returned receipt handle is what awaitDeleted waits on.
		return sqs.send(QUEUE_URL, envelope(request));
	}

	protected String envelope(Object message) throws Exception {
		// The message is serialized twice: it becomes a JSON string under "Message", next to Type
		// "Notification", and that map is serialized again as the queue body.
		return objectMapper.writeValueAsString(Map.of("Type", "Notification", "Message", objectMapper.writeValueAsString(message)));
	}

	protected void await(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked every 100 ms for up to 15 s; once the deadline passes, the
		// assertion fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			Assert.assertTrue("condition not met in time", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	protected void awaitDeleted(String receiptHandle) throws InterruptedException {
		await(() -> sqs.deleted.contains(receiptHandle));
	}

	protected String channelStatus(String eventId, String channel) {
		// Returns null when the event has no row for that channel, and the first status if there
		// are several.
		List<String> status = jdbc.queryForList("SELECT status FROM notification_channel WHERE event_id = ? AND channel = ?", String.class, eventId, channel);
		return status.isEmpty() ? null : status.get(0);
	}

	/**
	 * SQS in memory: receive waits a little for a message, as a long poll does, and delete records
	 * the receipt handle.
	 */
	public static class FakeSqs implements Answer<Object> {

		/**
		 * One queue per URL, created on first use by either send or receive; a receive before any
		 * send just waits on an empty queue.
		 */
		private final Map<String, BlockingQueue<Message>> queues = new ConcurrentHashMap<>();

		/**
		 * Handles of deleted messages, which awaitDeleted reads from the test thread while the
		 * poller adds to it.
		 */
		public final Set<String> deleted = ConcurrentHashMap.newKeySet();

		public String send(String queueUrl, String body) {
			String receiptHandle = UUID.randomUUID().toString();
			// Message id and receipt handle are separate random UUIDs.
			queue(queueUrl).add(new Message().withMessageId(UUID.randomUUID().toString()).withReceiptHandle(receiptHandle).withBody(body));
			return receiptHandle;
		}

		private BlockingQueue<Message> queue(String queueUrl) {
			return queues.computeIfAbsent(queueUrl, url -> new LinkedBlockingQueue<>());
		}

		@Override
		public Object answer(InvocationOnMock invocation) throws Exception {
			if (invocation.getArguments().length == 0) {
				return null;
			}
			Object request = invocation.getArguments()[0];
			if (request instanceof ReceiveMessageRequest) {
				BlockingQueue<Message> queue = queue(((ReceiveMessageRequest) request).getQueueUrl());
				List<Message> messages = new ArrayList<>();
				// Waits up to 200 ms for a first message, like a short long poll, and otherwise
				// returns an empty result.
				Message first = queue.poll(200, TimeUnit.MILLISECONDS);
				if (first != null) {
					messages.add(first);
					// Takes the rest without waiting, up to the requested maximum; with a maximum
					// of 10, that is the first message plus up to 9 more.
					queue.drainTo(messages, ((ReceiveMessageRequest) request).getMaxNumberOfMessages() - 1);
				}
				return new ReceiveMessageResult().withMessages(messages);
			}
			// A message leaves the queue when it is received, so it is never delivered again
			// whether or not it gets deleted.
			deleted.add(((DeleteMessageRequest) request).getReceiptHandle());
			return new DeleteMessageResult();
		}
	}

	@Configuration
	public static class FakeSqsConfiguration {

		@Bean
		public FakeSqs fakeSqs() {
			return new FakeSqs();
		}

		@Bean
		public AmazonSQSClient amazonSQSClient() {
			// Inside a @Configuration class, calling fakeSqs() returns the same FakeSqs bean, so
			// the mock client and the autowired sqs field share one set of queues.
			return Mockito.mock(AmazonSQSClient.class, fakeSqs());
		}
	}

}
