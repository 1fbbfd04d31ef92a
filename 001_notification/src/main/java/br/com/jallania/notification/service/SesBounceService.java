package br.com.jallania.notification.service;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.dao.NotificationHandlerDao;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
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
	
	public void setObjectMapper(final ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

}
