/*
 * Exposes a liveness check and a start/stop switch for the processing services. The switch changes
 * NotificationHandlerService and DeliveryInfoService together, and the status it reports is read
 * from NotificationHandlerService alone.
 */
package br.com.jallania.notification.controller;

import br.com.jallania.notification.configuration.MavenSettings;
import br.com.jallania.notification.service.DeliveryInfoService;
import br.com.jallania.notification.service.NotificationHandlerService;
import br.com.jallania.notification.service.SenderService;
import br.com.jallania.notification.service.SesBounceService;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NotificationHandlerController {

	@Autowired
	private NotificationHandlerService notificationHandlerService;
	
	@Autowired
	private SenderService sender;
	
	@Autowired
	private DeliveryInfoService deliveryInfoService;
	
	@Autowired
	private SesBounceService bounceService;
	
	@Autowired
	private MavenSettings mavenSettings;

	private static final String START = "start";
	private static final String STOP = "stop";

	/**
	 * Answers with the server's current date and the application version, which is enough to show
	 * that the service is up and which version is running.
	 */
	@RequestMapping("/systemCheck/isAlive")
	@ResponseStatus(HttpStatus.OK)
	public Map<String, Object> isAlive() throws UnknownHostException {
		
		Map<String, Object> map = new HashMap<>();
		map.put("currentDate", notificationHandlerService.getNowDate());
		map.put("application.version", mavenSettings.getApplicationVersion());
		
		return map;
	}

	@RequestMapping("/process/status/get")
	@ResponseStatus(HttpStatus.OK)
	public String getStatusProcess() {
		return notificationHandlerService.getStatusService().toString();
	}
	
	/**
	 * Only the exact, case-sensitive values "start" and "stop" change anything. Any other value,
	 * such as "Start", leaves both services as they were and simply reports the current status.
	 */
	@RequestMapping("/process/status/set/{status}")
	@ResponseStatus(HttpStatus.OK)
	public String process(@PathVariable("status") String status) {

		if (START.equals(status)) {
			notificationHandlerService.setStatusService(NotificationHandlerService.Status.RUNNING);
			deliveryInfoService.setStatusService(DeliveryInfoService.Status.RUNNING);
		} else if (STOP.equals(status)) {
			// Stop moves both services to STOPPING rather than straight to a stopped state. The
			// services themselves act on that status.
			notificationHandlerService.setStatusService(NotificationHandlerService.Status.STOPPING);
			deliveryInfoService.setStatusService(DeliveryInfoService.Status.STOPPING);
		}

		// Only NotificationHandlerService's status is returned, so the reply does not show the
		// delivery service's state.
		return notificationHandlerService.getStatusService().toString();
	}

}
