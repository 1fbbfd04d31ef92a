/*
 * Plain holder that Spring Boot fills from the datasource properties: the JDBC connection details
 * plus the pool sizing values. The strings stay null and the int fields stay zero when a property
 * is absent.
 */
package br.com.jallania.notification.configuration;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The c3p0 pool's settings, from the datasource.* properties.
 */
@Component
@ConfigurationProperties(prefix = "datasource")
public class DataSourceSettings {

	private String driverClass;

	private String jdbcUrl;

	private String user;

	private String password;

	/**
	 * With c3p0 the pool keeps at least minPoolSize and at most maxPoolSize connections, and
	 * initialPoolSize is expected to lie between the two.
	 */
	private int minPoolSize;

	private int maxPoolSize;

	/**
	 * With c3p0 this many connections are opened at once when the pool runs dry, never past
	 * maxPoolSize.
	 */
	private int acquireIncrement;

	private int initialPoolSize;

	/**
	 * With c3p0 this is a period in seconds for testing idle connections; zero, the int default
	 * here, turns the test off.
	 */
	private int idleConnectionTestPeriod;

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public void setJdbcUrl(String jdbcUrl) {
		this.jdbcUrl = jdbcUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public int getAcquireIncrement() {
		return acquireIncrement;
	}

	public void setAcquireIncrement(int acquireIncrement) {
		this.acquireIncrement = acquireIncrement;
	}

	public int getInitialPoolSize() {
		return initialPoolSize;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	public int getIdleConnectionTestPeriod() {
		return idleConnectionTestPeriod;
	}

	public void setIdleConnectionTestPeriod(int idleConnectionTestPeriod) {
		this.idleConnectionTestPeriod = idleConnectionTestPeriod;
	}

}
