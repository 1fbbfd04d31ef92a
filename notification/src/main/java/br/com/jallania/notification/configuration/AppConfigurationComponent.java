/*
 * Keeps an in-memory copy of the application's configuration, loaded from AppConfigurationDao once
 * at startup and again each time reloadConfigs is called. Lookups use the name of an
 * AppConfigurationEnum constant and throw BepConfigurationException when the key is absent. The
 * integer and boolean getters parse the same string lookup.
 */
package br.com.jallania.notification.configuration;

import br.com.jallania.notification.dao.AppConfigurationDao;
import br.com.jallania.notification.exception.BepConfigurationException;

import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class AppConfigurationComponent {

	private static final Logger logger = Logger.getLogger(AppConfigurationComponent.class);
	
	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private AppConfigurationDao appConfigurationDao;

	private Properties properties = new Properties();

	/**
	 * Runs after the DAO has been injected, so other beans that receive this component find the
	 * configuration already loaded.
	 */
	@PostConstruct
	public void initialize() throws BepConfigurationException {
		logger.info("Carregando configuracoes do sistema.");
		reloadConfigs();
	}
	

	public String getConfig(AppConfigurationEnum configKey) throws BepConfigurationException {
		String config = properties.getProperty(configKey.toString());
		if (config == null) {
			throw new BepConfigurationException(new StringBuilder("A config [").append(configKey.toString()).append("] nao existe").toString());
		}
		return config;
	}
	
	public Integer getConfigAsInteger(AppConfigurationEnum configKey) throws NumberFormatException, BepConfigurationException {
		// Any text that is not a number, for example "abc", throws NumberFormatException after the
		// key has been found.
		return Integer.valueOf(getConfig(configKey));
	}

	public Boolean getConfigAsBoolean(AppConfigurationEnum configKey) throws BepConfigurationException {
		// Only "true", in any letter case, gives true. Any other text, such as "yes" or "1", gives
		// false.
		return Boolean.valueOf(getConfig(configKey));
	}

	public void reloadConfigs() {
		// Keys no longer returned by the DAO disappear after a reload. The new store is filled
		// before it replaces the old one, so readers never see it half loaded.
		Properties reloaded = new Properties();
		reloaded.putAll(appConfigurationDao.reloadConfigs());
		properties = reloaded;
	}

	
}
