/*
 * Holds the SMS credentials of every producer, parsed from the SMS_CREDENTIALS configuration value
 * into a map keyed by producer id. initialize loads them once after injection, and
 * reloadCredentials can replace them later. getCredential looks up a producer and falls back to
 * the "default" entry, throwing BepException when neither exists.
 */
package br.com.jallania.notification.service;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.exception.BepException;
import br.com.jallania.notification.utils.SmsCredentialJsonResultObject;
import br.com.jallania.notification.utils.SmsCredentialsJsonResultObject;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "singleton")
public class SmsCredentialsService {
	private static final Logger logger = Logger.getLogger(SmsCredentialsService.class);
	
	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private ObjectMapper objectMapper;

	/**
	 * Replaced as a whole on each reload rather than modified in place.
	 */
	private SmsCredentialsJsonResultObject smsCredentialsJsonResultObject;

	/**
	 * Map key of the fallback credential used for producers without their own entry.
	 */
	private static final String DEFAULT = "default";
	
	@PostConstruct
	public void initialize() throws Exception {
		logger.info("Carregando credenciais dos producers");
		
		reloadCredentials();
	}

	public void setObjectMapper(ObjectMapper objectMapper) {
		this.objectMapper = objectMapper;
	}

	public void reloadCredentials() throws Exception {
		String smsCredentials = configs.getConfig(AppConfigurationEnum.SMS_CREDENTIALS);
		// The field is assigned only after readValue returns, so a parse failure propagates and
		// the previous credentials stay in use.
		smsCredentialsJsonResultObject = objectMapper.readValue(smsCredentials, SmsCredentialsJsonResultObject.class);
	}

	public SmsCredentialJsonResultObject getCredential(String producerId) throws BepException {
		SmsCredentialJsonResultObject smsCredentialJsonResultObject = smsCredentialsJsonResultObject.getCredentials().get(producerId);
		
		// Example: for producer "p1" with no entry, the "default" entry is returned if present.
		if(smsCredentialJsonResultObject == null) {
			smsCredentialJsonResultObject = getDefaultCredential();
			
			if(smsCredentialJsonResultObject == null) {
				throw new BepException("Credencial default nao existe");
			}
		}

		return smsCredentialJsonResultObject;
	}
	
	public SmsCredentialJsonResultObject getDefaultCredential() {
		return smsCredentialsJsonResultObject.getCredentials().get(DEFAULT);
	}
	
	/**
	 * Returns the parsed object's own map rather than a copy, so changes made by a caller affect
	 * later lookups.
	 */
	public Map<String, SmsCredentialJsonResultObject> getCredentials() {
		return smsCredentialsJsonResultObject.getCredentials();
	}
	
}
