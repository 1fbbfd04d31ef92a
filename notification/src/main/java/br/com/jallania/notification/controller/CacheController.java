/*
 * Provides an HTTP endpoint that reloads the configuration cache by name and answers with the
 * server date, the application version and an outcome message.
 */
package br.com.jallania.notification.controller;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.MavenSettings;
import br.com.jallania.notification.service.NotificationHandlerService;
import br.com.jallania.notification.service.SmsCredentialsService;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CacheController {

	private static final Logger logger = Logger.getLogger(CacheController.class);

	private static final String CONFIGS_CACHE = "configs";

	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private SmsCredentialsService smsCredentialsService;

	@Autowired
	private NotificationHandlerService notificationHandlerService;

	@Autowired
	private MavenSettings mavenSettings;

	@RequestMapping("/cache/reload/{cacheName}")
	@ResponseStatus(HttpStatus.OK)
	public Map<String, Object> reloadCache(@PathVariable("cacheName") String cacheName) throws Exception {

		Map<String, Object> map = new HashMap<>();
		map.put("currentDate", notificationHandlerService.getNowDate());
		map.put("application.version", mavenSettings.getApplicationVersion());
		// This placeholder message remains in the reply unless the name matches a known cache. For
		// example, /cache/reload/foo reloads nothing but still returns 200 with "Cache nao
		// existe".
		map.put("cacheName", "Cache nao existe");

		// Only the exact, case-sensitive name "configs" triggers a reload. That reload refreshes
		// both the configuration properties and the SMS credentials.
		if (CONFIGS_CACHE.equals(cacheName)) {
			logger.info("Recarregando configuracoes");
			configs.reloadConfigs();
			smsCredentialsService.reloadCredentials();
			map.put("cacheName", "Configs recarregado com sucesso");
		}
		return map;
	}

}
