package br.com.jallania.notification.configuration;

/**
 * Constant names, via toString, are the keys looked up in the configuration store.
 */
public enum AppConfigurationEnum {

	EVENT_TYPE_LIST,

	// Configurações do provedor de envio de SMS
	SMS_CREDENTIALS,

	PROCESSOR_CALLBACK_URL,

	// Path de onde os templates de email sao lidos
	EMAIL_TEMPLATE_PATH,

	// Endpoint para envio de mensagem PUSH
	PUSH_SEND_MESSAGE_URL,

	EMAIL_SENDER_STRATEGY,

	PROCESSOR_URL,

	SES_RESULT_URL
}
