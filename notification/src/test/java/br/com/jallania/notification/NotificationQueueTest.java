/*
 * Puts events on the in-memory notification queue with sendEvent, then waits in awaitDeleted until
 * the poller deletes the message, so the assertions see the state after processing ends. The
 * database rows are then checked, along with the requests recorded by a MockRestServiceServer
 * bound to the shared RestTemplate and the calls captured on the S3, SES and JavaMail mocks. Push
 * sends and processor callbacks go through that RestTemplate, so any request the test did not
 * expect fails. A test that changes EMAIL_SENDER_STRATEGY reloads the configs both before and
 * after, in a finally block.
 */
package br.com.jallania.notification;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.test.NotificationTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.requestTo;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withStatus;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.amazonaws.services.simpleemail.model.SendRawEmailResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.mail.Message.RecipientType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.hamcrest.Matchers;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.test.web.client.MockRestServiceServer;

/**
 * Events of the notification queue, as the poller takes them: SMS, PUSH and EMAIL sends, SMS
 * replies and the events that are dropped.
 */
public class NotificationQueueTest extends NotificationTestSupport {

	/**
	 * Used to reload the cached configs after a test rewrites app_config, so the change takes
	 * effect.
	 */
	@Autowired
	private AppConfigurationComponent configs;

	private MockRestServiceServer server;

	@Before
	public void setUp() {
		// A new mock server for each test rebinds the shared RestTemplate, so expectations from
		// one test never carry over to the next.
		server = MockRestServiceServer.createServer(restTemplate);
	}

	private static String basic(String credential) {
		// Builds the Authorization value that the push expectations compare against:
		// basic("default:pw") gives "Basic " followed by the Base64 of the UTF-8 bytes of
		// "default:pw".
		return "Basic " + Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8));
	}

	private List<Map<String, Object>> smsRows(String eventId) {
		// Rows are ordered by phone number, so index 0 is the lowest number when several are sent.
		return jdbc.queryForList("SELECT phone_number, message_id, message_status, client_correlator, provider_credential FROM sms_notification WHERE event_id = ? ORDER BY phone_number", eventId);
	}

	@Test
	public void smsIsSentToEachPhoneNumber() throws Exception {
		// The channel is given in lower case and two numbers are listed, so one sms_notification
		// row is expected for each number.
		String handle = sendEvent("sms-1", 3, "p1", Map.of("channels", List.of("sms"), "sender", "Loja", "message", "Pedido enviado",
				"sms", Map.of("phoneNumbers", List.of("5511900000001", "5511900000002"))), null);
		awaitDeleted(handle);

		assertEquals("S", channelStatus("sms-1", "SMS"));
		assertEquals("Pedido enviado", jdbc.queryForObject("SELECT message FROM notification WHERE event_id = 'sms-1'", String.class));
		List<Map<String, Object>> rows = smsRows("sms-1");
		assertEquals(2, rows.size());
		assertEquals("5511900000001", rows.get(0).get("phone_number"));
		for (Map<String, Object> row : rows) {
			assertTrue(row.get("message_id") != null && row.get("message_status") != null);
			// Producer p1 has no credential of its own, so each row records "default".
			assertEquals("default", row.get("provider_credential"));
			// Every row of one send must carry the same client_correlator as the first row.
			assertEquals(rows.get(0).get("client_correlator"), row.get("client_correlator"));
		}
	}

	@Test
	public void smsWithoutPhoneNumbersSavesTheNotificationOnly() throws Exception {
		// An empty phone list still stores the notification, but it creates no SMS channel row and
		// no sms rows.
		String handle = sendEvent("sms-2", 3, "p1", Map.of("channels", List.of("SMS"), "message", "x", "sms", Map.of("phoneNumbers", List.of())), null);
		awaitDeleted(handle);

		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*) FROM notification WHERE event_id = 'sms-2'", Integer.class));
		assertNull(channelStatus("sms-2", "SMS"));
		assertTrue(smsRows("sms-2").isEmpty());
	}

	@Test
	public void pushIsPostedWithTheDefaultCredential() throws Exception {
		// The expected push request builds the URL from applicationID, takes Basic auth from the
		// default credential and carries message and userIDs as JSON fields.
		server.expect(requestTo("http://push.test/app-1/messages"))
				.andExpect(header("Authorization", basic("default:pw")))
				.andExpect(jsonPath("$.notificationMessage").value("Oferta"))
				.andExpect(jsonPath("$.userIDs[0]").value("u1"))
				.andRespond(withSuccess("{\"messageID\":\"push-msg-1\"}", MediaType.APPLICATION_JSON));

		String handle = sendEvent("push-1", 3, "p1", Map.of("channels", List.of("push"),
				"push", Map.of("applicationID", "app-1", "recipientType", "users", "message", "Oferta", "userIDs", List.of("u1"))), null);
		awaitDeleted(handle);

		// verify fails if the expected push request was never made.
		server.verify();
		assertEquals("S", channelStatus("push-1", "PUSH"));
		assertEquals("push-msg-1", jdbc.queryForObject("SELECT message_id FROM push_notification WHERE event_id = 'push-1'", String.class));
	}

	@Test
	public void pushRefusedMarksTheChannelAsError() throws Exception {
		// Even a 401 answer lets the message be consumed and deleted; the channel is then recorded
		// as "E".
		server.expect(requestTo("http://push.test/app-1/messages")).andRespond(withStatus(HttpStatus.UNAUTHORIZED));

		String handle = sendEvent("push-2", 3, "p1", Map.of("channels", List.of("push"), "push", Map.of("applicationID", "app-1", "message", "Oferta")), null);
		awaitDeleted(handle);

		server.verify();
		assertEquals("E", channelStatus("push-2", "PUSH"));
	}

	@Test
	public void channelsInAnyCaseAreSentWithTheProducersOwnCredential() throws Exception {
		// Producer p-own sends with its own credential, so the Authorization header must be built
		// from "own:secret" and not from the default.
		server.expect(requestTo("http://push.test/app-2/messages"))
				.andExpect(header("Authorization", basic("own:secret")))
				.andRespond(withSuccess("{\"messageID\":\"push-msg-3\"}", MediaType.APPLICATION_JSON));

		// The channel names are given in mixed case ("Push", "sMs"), and both must still be
		// matched.
		String handle = sendEvent("mixed-1", 3, "p-own", Map.of("channels", List.of("Push", "sMs"), "message", "Oi",
				"sms", Map.of("phoneNumbers", List.of("5511900000003")), "push", Map.of("applicationID", "app-2", "message", "Oi")), null);
		awaitDeleted(handle);

		server.verify();
		assertEquals("S", channelStatus("mixed-1", "PUSH"));
		assertEquals("S", channelStatus("mixed-1", "SMS"));
		// The SMS row stores only the username of the producer's credential.
		assertEquals("own", smsRows("mixed-1").get(0).get("provider_credential"));
	}

	private Map<String, Object> email(String to) {
		// Builds an email body whose template values, name and order, are expected to be rendered
		// into the sent text.
		return Map.of("channels", List.of("email"), "email", Map.of("from", "loja@example.com", "to", List.of(to), "cc", List.of("bia@example.com"),
				"replyTo", List.of("sac@example.com"), "subject", "Pedido", "template", "order.vm", "templateValues", Map.of("name", "Ana", "order", "42")));
	}

	private Map<String, Object> attachment() {
		S3Object object = new S3Object();
		object.setObjectContent(new ByteArrayInputStream("conteudo da nota".getBytes(StandardCharsets.UTF_8)));
		// Stubs S3 to hand back text content for bucket "attachments", key "att-1". The returned
		// map is passed as extra, so attachmentList sits at the top level of the request and not
		// in the notification JSON.
		when(amazonS3Client.getObject("attachments", "att-1")).thenReturn(object);
		return Map.of("attachmentList", List.of(Map.of("s3Id", "att-1", "contentType", "text/plain", "originalFilename", "nota.txt")));
	}

	@Test
	public void emailIsSentOverSmtpWithTemplateAndAttachment() throws Exception {
		String handle = sendEvent("mail-1", 3, "p1", email("ana@example.com"), attachment());
		awaitDeleted(handle);

		assertEquals("S", channelStatus("mail-1", "EMAIL"));
		assertEquals("Pedido", jdbc.queryForObject("SELECT subject FROM email_notification WHERE event_id = 'mail-1'", String.class));
		ArgumentCaptor<MimeMessage> sent = ArgumentCaptor.forClass(MimeMessage.class);
		// Captures the MimeMessage handed to the mocked JavaMailSender, so its headers and raw
		// text can be checked.
		verify(mailSender).send(sent.capture());
		MimeMessage message = sent.getValue();
		assertEquals(new InternetAddress("ana@example.com"), message.getRecipients(RecipientType.TO)[0]);
		assertEquals(new InternetAddress("bia@example.com"), message.getRecipients(RecipientType.CC)[0]);
		assertEquals(new InternetAddress("sac@example.com"), message.getReplyTo()[0]);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		// Writing the whole message out lets one string check cover the rendered template and the
		// attachment part.
		message.writeTo(raw);
		assertTrue(raw.toString().contains("Ola Ana, pedido 42"));
		assertTrue(raw.toString().contains("filename=nota.txt"));
		assertTrue(raw.toString().contains("conteudo da nota"));
		// After the send, the attachment object is expected to be deleted from S3.
		verify(amazonS3Client).deleteObject("attachments", "att-1");
	}

	@Test
	public void emailToARestrictedRecipientIsNotSent() throws Exception {
		// A complaint counted for the sender "*" restricts the address for every sender, so the
		// channel becomes "R" and nothing is sent.
		jdbc.update("INSERT INTO email_delivery_status (email_address, from_address, complaint_count) VALUES (?, ?, ?)", "queixa@example.com", "*", 1);

		String handle = sendEvent("mail-2", 3, "p1", email("queixa@example.com"), null);
		awaitDeleted(handle);

		assertEquals("R", channelStatus("mail-2", "EMAIL"));

		// A row for this sender comes before the one for every sender.
		jdbc.update("INSERT INTO email_delivery_status (email_address, from_address, hard_bounce_count) VALUES ('duo@example.com', 'loja@example.com', 1), ('duo@example.com', '*', 0)");
		awaitDeleted(sendEvent("mail-4", 3, "p1", email("duo@example.com"), null));

		assertEquals("R", channelStatus("mail-4", "EMAIL"));
		// Neither restricted recipient may reach the mail sender.
		verify(mailSender, never()).send(any(MimeMessage.class));
	}

	@Test
	public void emailIsSentThroughSesWhenTheStrategyIsAws() throws Exception {
		jdbc.update("UPDATE app_config SET value = 'aws' WHERE config_key = 'EMAIL_SENDER_STRATEGY'");
		// Without this reload the cached strategy would stay as it was, and the mail would still
		// go over SMTP.
		configs.reloadConfigs();
		try {
			when(amazonSimpleEmailService.sendRawEmail(any(SendRawEmailRequest.class))).thenReturn(new SendRawEmailResult().withMessageId("ses-msg-1"));

			String handle = sendEvent("mail-3", 3, "p1", email("ana@example.com"), attachment());
			awaitDeleted(handle);

			// The SES message id is stored on the successful channel row.
			assertEquals("ses-msg-1", jdbc.queryForObject("SELECT message_id FROM notification_channel WHERE event_id = 'mail-3' AND status = 'S'", String.class));
			ArgumentCaptor<SendRawEmailRequest> sent = ArgumentCaptor.forClass(SendRawEmailRequest.class);
			verify(amazonSimpleEmailService).sendRawEmail(sent.capture());
			assertEquals("loja@example.com", sent.getValue().getSource());
			// The destinations hold the to and cc addresses; the replyTo address is not among
			// them.
			assertEquals(Arrays.asList("ana@example.com", "bia@example.com"), sent.getValue().getDestinations());
			// ISO-8859-1 maps each raw byte to one char, so the ASCII checks below work on the
			// bytes as they were sent.
			String raw = StandardCharsets.ISO_8859_1.decode(sent.getValue().getRawMessage().getData()).toString();
			assertTrue(raw.contains("Ola Ana, pedido 42") && raw.contains("filename=nota.txt"));
			verify(mailSender, never()).send(any(MimeMessage.class));
			verify(amazonS3Client).deleteObject("attachments", "att-1");
		} finally {
			// Restores the SMTP strategy and reloads it, whether or not the assertions passed.
			jdbc.update("UPDATE app_config SET value = 'javamail' WHERE config_key = 'EMAIL_SENDER_STRATEGY'");
			configs.reloadConfigs();
		}
	}

	private Map<String, Object> reply(String messageId) {
		// Reply params come as a list of name/value pairs; pairedmessageid "orig-1" points to the
		// sms_notification row seeded for event "orig".
		return Map.of("requestParams", Arrays.asList(
				Map.of("name", "messageid", "value", messageId), Map.of("name", "pairedmessageid", "value", "orig-1"),
				Map.of("name", "when", "value", "2026-12-18T10:00:00"), Map.of("name", "text", "value", "SIM"),
				Map.of("name", "sender", "value", "5511900000001"), Map.of("name", "receiver", "value", "Loja")));
	}

	private int pubEvents() {
		return jdbc.queryForObject("SELECT count(*) FROM sms_response_pub_event", Integer.class);
	}

	@Test
	public void smsReplyIsStoredAndHandedToTheProcessor() throws Exception {
		// Seeds the original notification, its SMS row and an earlier reply r-0, so the callback
		// carries the original message and a history of exactly one reply.
		jdbc.update("INSERT INTO notification (event_id, event_type_id, sender, message, producer_id) VALUES ('orig', 3, 'Loja', 'Confirma?', 'p1')");
		jdbc.update("INSERT INTO sms_notification (event_id, channel, phone_number, message_id, date_created) VALUES ('orig', 'SMS', '5511900000001', 'orig-1', now())");
		jdbc.update("INSERT INTO sms_response (message_id, paired_message_id, message, date_created) VALUES ('r-0', 'orig-1', 'NAO', '2020-01-01')");
		server.expect(requestTo("http://processor.test/callback"))
				.andExpect(jsonPath("$.fromNotification.eventId").value("orig"))
				.andExpect(jsonPath("$.fromNotification.message").value("Confirma?"))
				.andExpect(jsonPath("$.smsResponse.messageId").value("r-1"))
				.andExpect(jsonPath("$.smsResponseHistory[*].messageId").value(Matchers.contains("r-0")))
				.andRespond(withSuccess("{\"eventId\":\"pub-1\"}", MediaType.APPLICATION_JSON));
		// A second expectation for the reply sent later, r-2; the two callbacks are matched in the
		// order they were registered.
		server.expect(requestTo("http://processor.test/callback")).andExpect(jsonPath("$.smsResponse.messageId").value("r-2"))
				.andRespond(withSuccess("{\"eventId\":\"pub-2\"}", MediaType.APPLICATION_JSON));

		// Event type 2 carries no notification body; the reply params go at the top level through
		// extra.
		String handle = sendEvent("reply-1", 2, "p1", null, reply("r-1"));
		awaitDeleted(handle);

		assertEquals("SIM", jdbc.queryForObject("SELECT message FROM sms_response WHERE message_id = 'r-1'", String.class));
		assertEquals("pub-1", jdbc.queryForObject("SELECT published_event_id FROM sms_response_pub_event WHERE message_id = 'r-1'", String.class));

		// A reply without the optional params is stored and handed on all the same.
		awaitDeleted(sendEvent("reply-4", 2, "p1", null, Map.of("requestParams", List.of(Map.of("name", "messageid", "value", "r-2")))));

		// Confirms that both callbacks were made. The minimal reply r-2 is published too and
		// records "pub-2".
		server.verify();
		assertEquals("pub-2", jdbc.queryForObject("SELECT published_event_id FROM sms_response_pub_event WHERE message_id = 'r-2'", String.class));
	}

	@Test
	public void repeatedOrMissingReplyIdsAreNotHandedOn() throws Exception {
		// r-9 is already stored, so a reply carrying that id counts as a repeat.
		jdbc.update("INSERT INTO sms_response (message_id, paired_message_id, message, date_created) VALUES ('r-9', 'orig-9', 'SIM', now())");
		int before = pubEvents();

		String repeated = sendEvent("reply-2", 2, "p1", null, reply("r-9"));
		// This reply has no messageid param at all.
		String missing = sendEvent("reply-3", 2, "p1", null, Map.of("requestParams", List.of(Map.of("name", "text", "value", "SIM"))));
		awaitDeleted(repeated);
		awaitDeleted(missing);

		// No callback expectations were registered, so any processor request would be refused by
		// the mock server.
		server.verify();
		// An unchanged count of published events shows that neither reply was handed on.
		assertEquals(before, pubEvents());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT count(*) FROM sms_response WHERE message_id = 'r-9'", Integer.class));
	}

	@Test
	public void unknownEventTypesAndRepeatedEventsAreDropped() throws Exception {
		// A notification row for dup-1 already exists, so the event with that id is a repeat.
		jdbc.update("INSERT INTO notification (event_id, event_type_id, producer_id) VALUES ('dup-1', 3, 'p1')");
		Map<String, Object> sms = Map.of("channels", List.of("sms"), "message", "x", "sms", Map.of("phoneNumbers", List.of("5511900000009")));

		// Event type 9 is not a known type, so the event is expected to be consumed without
		// storing anything.
		String unknown = sendEvent("type-9", 9, "p1", sms, null);
		String repeated = sendEvent("dup-1", 3, "p1", sms, null);
		awaitDeleted(unknown);
		awaitDeleted(repeated);

		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT count(*) FROM notification WHERE event_id = 'type-9'", Integer.class));
		// The repeated event must add no channel row and no SMS rows to the existing notification.
		assertNull(channelStatus("dup-1", "SMS"));
		assertTrue(smsRows("dup-1").isEmpty());
	}

}
