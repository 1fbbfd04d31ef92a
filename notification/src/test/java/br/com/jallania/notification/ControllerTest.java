/*
 * Exercises the application's HTTP endpoints through TestRestTemplate, inside the context booted
 * by NotificationTestSupport. It covers the liveness check, the process status switch and the
 * config cache reload. The status and cache tests change state that other tests in the same
 * context depend on: the poller status, app_config rows and the cached configs. Each of them
 * restores that state in a finally block.
 */
package br.com.jallania.notification;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.service.NotificationHandlerService;
import br.com.jallania.test.NotificationTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;

public class ControllerTest extends NotificationTestSupport {

	@Autowired
	private TestRestTemplate http;

	@Autowired
	private NotificationHandlerService notificationHandlerService;

	@Autowired
	private AppConfigurationComponent configs;

	@Test
	public void isAliveGivesTheDatabaseDateAndTheBuildVersion() {
		// The answer is read as a flat map, so "application.version" is one literal key and not a
		// nested path.
		Map<?, ?> answer = http.getForObject("/systemCheck/isAlive", Map.class);
		assertNotNull(answer.get("currentDate"));
		assertEquals("1.0.0", answer.get("application.version"));
	}

	@Test
	public void statusIsSwitchedByStartAndStopOnly() throws Exception {
		assertEquals("RUNNING", http.getForObject("/process/status/get", String.class));
		// Pause is expected to leave the status RUNNING, since only start and stop change it.
		assertEquals("RUNNING", http.getForObject("/process/status/set/pause", String.class));
		try {
			// Stop answers at once with STOPPING, and STOPPED comes only later, so the next step
			// has to wait for it.
			assertEquals("STOPPING", http.getForObject("/process/status/set/stop", String.class));
			// The notification poller ends its batch in hand, then reports STOPPED.
			await(() -> "STOPPED".equals(http.getForObject("/process/status/get", String.class)));
			// A stopped service is not moved back to STOPPING.
			notificationHandlerService.setStatusService(NotificationHandlerService.Status.STOPPING);
			assertEquals(NotificationHandlerService.Status.STOPPED, notificationHandlerService.getStatusService());
		} finally {
			// Restarting in finally keeps the poller running for the later tests, which wait on
			// queue messages being deleted.
			assertEquals("RUNNING", http.getForObject("/process/status/set/start", String.class));
		}
	}

	@Test
	public void cacheReloadReadsAppConfigAgain() throws Exception {
		jdbc.update("UPDATE app_config SET value = ? WHERE config_key = ?", "http://processor.test/other", "PROCESSOR_CALLBACK_URL");
		// A key with a NULL value lets the test check that the reload below still succeeds when
		// such a row is present.
		jdbc.update("INSERT INTO app_config (config_key, value) VALUES ('UNSET_KEY', NULL)");
		try {
			// Asking to reload an unknown cache name must leave the cached configs alone, so the
			// old URL is still returned after the row was changed.
			assertEquals("Cache nao existe", http.getForObject("/cache/reload/credentials", Map.class).get("cacheName"));
			assertEquals("http://processor.test/callback", configs.getConfig(AppConfigurationEnum.PROCESSOR_CALLBACK_URL));

			assertEquals("Configs recarregado com sucesso", http.getForObject("/cache/reload/configs", Map.class).get("cacheName"));
			// The configs reload reads app_config again, so the changed row now shows through
			// getConfig.
			assertEquals("http://processor.test/other", configs.getConfig(AppConfigurationEnum.PROCESSOR_CALLBACK_URL));
		} finally {
			jdbc.update("DELETE FROM app_config WHERE config_key = 'UNSET_KEY'");
			jdbc.update("UPDATE app_config SET value = ? WHERE config_key = ?", "http://processor.test/callback", "PROCESSOR_CALLBACK_URL");
			// Reloading after restoring the rows puts the cache back in line with the database for
			// the tests that follow.
			configs.reloadConfigs();
		}
	}

}
