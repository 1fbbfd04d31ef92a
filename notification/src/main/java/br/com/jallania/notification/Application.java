/*
 * Bootstraps the Spring Boot notification service and defines its shared infrastructure beans: a
 * task scheduler, JSON mapper, pooled JDBC data source with a JdbcTemplate, Amazon SQS, S3 and SES
 * clients, a Velocity template engine and a JavaMail sender. Each bean is built from values in the
 * injected settings components. The Velocity template directory is the one setting read from the
 * database-backed AppConfigurationComponent, so the engine depends on that component having loaded
 * its configuration first. All three Amazon clients are fixed to the US_EAST_1 region. S3 and SES
 * can be pointed at a configured endpoint instead.
 */
package br.com.jallania.notification;

import br.com.jallania.notification.configuration.AppConfigurationComponent;
import br.com.jallania.notification.configuration.AppConfigurationEnum;
import br.com.jallania.notification.configuration.AwsS3Settings;
import br.com.jallania.notification.configuration.AwsSQSSettings;
import br.com.jallania.notification.configuration.DataSourceSettings;
import br.com.jallania.notification.configuration.EmailSettings;
import br.com.jallania.notification.exception.BepConfigurationException;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.mchange.v2.c3p0.ComboPooledDataSource;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.VelocityException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.velocity.VelocityAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.ui.velocity.VelocityEngineFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
@ComponentScan
@EnableAutoConfiguration(exclude = { VelocityAutoConfiguration.class })
@EnableScheduling
public class Application {

	private static final Logger logger = Logger.getLogger(Application.class);

	@Autowired
	private DataSourceSettings dataSourceSettings;

	@Autowired
	private AwsSQSSettings awsSettings;

	@Autowired
	private EmailSettings emailSettings;

	@Autowired
	private AppConfigurationComponent configs;

	@Autowired
	private AwsS3Settings awsS3Settings;

	/**
	 * Metodo principal para inicializar a aplicacao.
	 */
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

	/**
	 * The notification and bounce pollers keep their threads while RUNNING, so each of the three
	 * scheduled pollers gets a thread of its own.
	 */
	@Bean
	public TaskScheduler taskScheduler() {
		ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
		// With a pool of three threads, at most three scheduled tasks can run at the same time.
		// Another task whose time comes while all three threads are busy waits for a free thread.
		scheduler.setPoolSize(3);
		return scheduler;
	}

	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}

	@Bean
	public ObjectMapper objectMapper() {
		ObjectMapper objectMapper = new ObjectMapper();
		// With timestamps disabled, dates are written as text rather than as numeric epoch
		// milliseconds.
		objectMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		return objectMapper;
	}

	// The warning about an unclosed resource does not apply here, because the container calls
	// close on this pool at shutdown through destroyMethod.
	@SuppressWarnings("resource")
	@Bean(name = "dataSource", destroyMethod = "close")
	public ComboPooledDataSource datasource() throws Exception {
		ComboPooledDataSource datasource = new ComboPooledDataSource();
		// Setting the driver class can fail with a checked exception. The error is logged and then
		// rethrown, so the application context fails to start instead of running with a
		// half-configured pool.
		try {
			datasource.setDriverClass(dataSourceSettings.getDriverClass());
			datasource.setJdbcUrl(dataSourceSettings.getJdbcUrl());
			datasource.setUser(dataSourceSettings.getUser());
			datasource.setPassword(dataSourceSettings.getPassword());
			datasource.setMinPoolSize(dataSourceSettings.getMinPoolSize());
			datasource.setMaxPoolSize(dataSourceSettings.getMaxPoolSize());
			datasource.setAcquireIncrement(dataSourceSettings.getAcquireIncrement());
			datasource.setInitialPoolSize(dataSourceSettings.getInitialPoolSize());
			datasource.setIdleConnectionTestPeriod(dataSourceSettings.getIdleConnectionTestPeriod());
			return datasource;
		} catch (Exception e) {
			logger.error("Erro ao tentar configurar banco de dados");
			throw e;
		}

	}

	@Bean
	public JdbcTemplate jdbcTemplate() throws Exception {
		// Because this class is a @Configuration, Spring intercepts this call and returns the
		// single container-managed data source rather than building a second pool.
		return new JdbcTemplate(datasource());
	}

	@Bean
	public AmazonSQSClient amazonSQSClient() {
		AWSCredentials credentials = new BasicAWSCredentials(awsSettings.getAccessKeyId(),
				awsSettings.getSecretAccessKey());
		AmazonSQSClient sqsClient = new AmazonSQSClient(credentials);
		sqsClient.setRegion(Region.getRegion(Regions.US_EAST_1));
		return sqsClient;
	}

	@Bean
	public AmazonS3Client amazonS3Client() {
		AWSCredentials credentials = new BasicAWSCredentials(awsS3Settings.getAccessKeyId(),
				awsS3Settings.getSecretAccessKey());
		AmazonS3Client s3Client = new AmazonS3Client(credentials);
		s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
		// The region is set first. A non-null endpoint then overrides where requests go, and a
		// null endpoint keeps the region's default host.
		if (awsS3Settings.getEndpoint() != null) {
			s3Client.setEndpoint(awsS3Settings.getEndpoint());
		}
		return s3Client;
	}

	@Bean 
	public AmazonSimpleEmailService amazonSESClient() {
		// The SMTP user and password from the email settings serve here as the access key pair for
		// the SES API client.
		AWSCredentials credentials = new BasicAWSCredentials(emailSettings.getAwsSmtpUser(), emailSettings.getAwsSmtpPassword());
		AmazonSimpleEmailService ses = new AmazonSimpleEmailServiceClient(credentials);
		ses.setRegion(Region.getRegion(Regions.US_EAST_1));
		if (emailSettings.getEndpoint() != null) {
			ses.setEndpoint(emailSettings.getEndpoint());
		}
		logger.info(new StringBuilder("Criado SES Client com AccessKey: ").append(emailSettings.getAwsSmtpUser()).toString());
		return ses;
	}

	@Bean
	public VelocityEngine getVelocityEngine() throws VelocityException, IOException, BepConfigurationException {
		Properties props = new Properties();
		// Templates are loaded from the file system. The directory comes from the
		// EMAIL_TEMPLATE_PATH config; if that key is missing, BepConfigurationException stops this
		// bean and the startup.
		props.put("resource.loader", "file");
		props.put("file.resource.loader.path", configs.getConfig(AppConfigurationEnum.EMAIL_TEMPLATE_PATH));
		VelocityEngineFactory factory = new VelocityEngineFactory();
		factory.setVelocityProperties(props);
		return factory.createVelocityEngine();
	}

	@Bean
	public JavaMailSender getJavaMailSenderImpl() {

		Properties javaMailProperties = new Properties();
		// The email properties are copied into a new Properties object, so the sender's settings
		// are separate from the map held by EmailSettings.
		javaMailProperties.putAll(this.emailSettings.getEmailProperties());

		JavaMailSenderImpl javaMailSender = new JavaMailSenderImpl();
		javaMailSender.setHost(this.emailSettings.getHost());
		javaMailSender.setUsername(this.emailSettings.getUsername());
		javaMailSender.setPassword(this.emailSettings.getPassword());
		javaMailSender.setJavaMailProperties(javaMailProperties);

		return javaMailSender;
	}
}
