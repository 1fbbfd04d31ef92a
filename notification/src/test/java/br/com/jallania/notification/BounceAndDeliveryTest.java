/*
 * Integration tests that run SesBounceService off the bounce queue and call DeliveryInfoService
 * directly, then check database rows through jdbc; restTemplate, sqs, jdbc and helpers such as
 * envelope, sendEvent and awaitDeleted are inherited from NotificationTestSupport. A
 * MockRestServiceServer on the shared RestTemplate answers for the processor. A deleted queue
 * handle shows a message was handled; a handle left behind shows it was kept for another try.
 */
package br.com.jallania.notification;

import br.com.jallania.notification.service.DeliveryInfoService;
import br.com.jallania.notification.service.SesBounceService;
import br.com.jallania.test.NotificationTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.content;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withServerError;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * SES results from the bounce queue, SMS delivery reports and the stored bounces of an event.
 */
public class BounceAndDeliveryTest extends NotificationTestSupport {

	@Autowired
	private DeliveryInfoService deliveryInfoService;

	@Autowired
	private SesBounceService sesBounceService;

	private MockRestServiceServer server;

	@Before
	public void setUp() {
		// A fresh server per test rebinds the RestTemplate, so no expectation carries over from an
		// earlier test.
		server = MockRestServiceServer.createServer(restTemplate);
	}

	/**
	 * Sends the SES notification wrapped by envelope, whose Message field saveEmailResult parses
	 * as a second JSON, and returns the handle checked for deletion.
	 */
	private String sesResult(Map<String, Object> sesNotification) throws Exception {
		return sqs.send(BOUNCES_QUEUE_URL, envelope(sesNotification));
	}

	private int results(String eventId) {
		return jdbc.queryForObject("SELECT count(*) FROM email_notification_result WHERE event_id = ?", Integer.class, eventId);
	}

	@Test
	public void sesResultIsHandedToTheProcessorAndStored() throws Exception {
		jdbc.update("INSERT INTO notification_channel (event_id, channel, status, message_id) VALUES ('ses-ev-1', 'EMAIL', 'S', 'ses-id-1')");
		// The expected sendTime traces 2026-12-18T10:15:30.123Z to 2026-12-18T10:15:30, same clock
		// digits with the milliseconds dropped; the reply's eventId pub-ses-1 becomes
		// published_event_id.
		server.expect(requestTo("http://processor.test/ses-result"))
				.andExpect(content().string("{\"eventId\":\"ses-ev-1\",\"messageId\":\"ses-id-1\",\"notificationType\":\"Bounce\",\"sendTime\":\"2026-12-18T10:15:30\"}"))
				.andRespond(withSuccess("{\"eventId\":\"pub-ses-1\"}", MediaType.APPLICATION_JSON));

		String handle = sesResult(Map.of("notificationType", "Bounce", "mail", Map.of("messageId", "ses-id-1", "timestamp", "2026-12-18T10:15:30.123Z")));
		awaitDeleted(handle);

		server.verify();
		Map<String, Object> row = jdbc.queryForMap("SELECT channel, notification_type, published_event_id, result FROM email_notification_result WHERE event_id = 'ses-ev-1'");
		assertEquals("EMAIL", row.get("channel"));
		assertEquals("Bounce", row.get("notification_type"));
		assertEquals("pub-ses-1", row.get("published_event_id"));
		// The result column holds the whole queued text, envelope included, not only its inner
		// Message.
		assertEquals(envelope(Map.of("notificationType", "Bounce", "mail", Map.of("messageId", "ses-id-1", "timestamp", "2026-12-18T10:15:30.123Z"))), row.get("result"));
	}

	@Test
	public void sesResultStaysOnTheQueueWhenTheProcessorFails() throws Exception {
		jdbc.update("INSERT INTO notification_channel (event_id, channel, status, message_id) VALUES ('ses-ev-3', 'EMAIL', 'S', 'ses-id-3')");
		// A 500 raises a RestClientException that sendToBep does not catch, unlike a 4xx, so
		// saveEmailResult rethrows it before the insert.
		server.expect(requestTo("http://processor.test/ses-result")).andRespond(withServerError());

		String handle = sesResult(Map.of("notificationType", "Delivery", "mail", Map.of("messageId", "ses-id-3", "timestamp", "2026-12-18T10:15:30.123Z")));
		// Once verify passes, the processor call has been made.
		await(() -> {
			try {
				server.verify();
				return true;
			} catch (AssertionError e) {
				return false;
			}
		});
		// Leaves time for any deletion to happen, so the assertion below would catch one.
		Thread.sleep(500);

		assertFalse(sqs.deleted.contains(handle));
		assertEquals(0, results("ses-ev-3"));
	}

	@Test
	public void sesResultsOfUnknownMessagesOrWithoutTypeAreOnlyDeleted() throws Exception {
		// The row exists for ses-id-2, so the untyped case is dropped for lacking
		// notificationType, not for an unknown id.
		jdbc.update("INSERT INTO notification_channel (event_id, channel, status, message_id) VALUES ('ses-ev-2', 'EMAIL', 'S', 'ses-id-2')");

		// No notification_channel row has ses-id-none, so the lookup returns null and only a log
		// line is written.
		String unknown = sesResult(Map.of("notificationType", "Delivery", "mail", Map.of("messageId", "ses-id-none", "timestamp", "2026-12-18T10:15:30.123Z")));
		String untyped = sesResult(Map.of("mail", Map.of("messageId", "ses-id-2", "timestamp", "2026-12-18T10:15:30.123Z")));
		awaitDeleted(unknown);
		awaitDeleted(untyped);

		// No expectations were declared, so this confirms neither message reached the processor.
		server.verify();
		assertEquals(0, results("ses-ev-2"));
	}

	@Test
	public void deliveryReportsOfSentSmsAreStored() throws Exception {
		// A type 3 sms event with two numbers; each is expected to leave an sms_notification row
		// with its own message_id.
		String handle = sendEvent("dlr-1", 3, "p1", Map.of("channels", List.of("sms"), "message", "Seu codigo e 1234",
				"sms", Map.of("phoneNumbers", List.of("5511900000011", "5511900000012"))), null);
		awaitDeleted(handle);
		List<String> messageIds = jdbc.queryForList("SELECT message_id FROM sms_notification WHERE event_id = 'dlr-1'", String.class);

		// Called directly so the delivery reports are pulled before the assertions read them.
		deliveryInfoService.run();

		for (String messageId : messageIds) {
			Map<String, Object> row = jdbc.queryForMap("SELECT status, price, date_sent, date_done FROM sms_delivery_info WHERE message_id = ?", messageId);
			assertEquals("DeliveredToTerminal", row.get("status"));
			// compareTo ignores scale, so a stored 1.00 still matches BigDecimal.ONE.
			assertEquals(0, BigDecimal.ONE.compareTo((BigDecimal) row.get("price")));
			assertEquals(true, row.get("date_sent") != null && row.get("date_done") != null);
		}
	}

	@Test
	public void emailBouncesOfAnEventAreListed() {
		// The b-2 row checks that only the asked event's bounces come back, in the order inserted.
		jdbc.update("INSERT INTO email_notification_bounce (event_id, notification_channel, bounce) VALUES ('b-1', 'EMAIL', 'caixa cheia'), ('b-1', 'EMAIL', 'endereco invalido'), ('b-2', 'EMAIL', 'outro')");

		assertEquals(Arrays.asList("caixa cheia", "endereco invalido"), sesBounceService.getEmailBounces("b-1"));
	}

}
