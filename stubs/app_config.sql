-- app_config rows that point the notification service at the stand-ins of stubs/start.sh.
REPLACE INTO app_config (config_key, value) VALUES
    ('EVENT_TYPE_LIST', '[2,3]'),
    ('SMS_CREDENTIALS', '{"credentials":{"default":{"username":"default","password":"secret"}}}'),
    ('PROCESSOR_CALLBACK_URL', 'http://127.0.0.1:8090/processor/callback'),
    ('EMAIL_TEMPLATE_PATH', 'stubs/templates'),
    ('PUSH_SEND_MESSAGE_URL', 'http://127.0.0.1:8090/push/{applicationId}/messages'),
    ('EMAIL_SENDER_STRATEGY', 'javamail'),
    ('PROCESSOR_URL', 'http://127.0.0.1:8090/processor'),
    ('SES_RESULT_URL', '/ses-result');
