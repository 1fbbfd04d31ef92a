DELETE FROM notification;
DELETE FROM notification_channel;
DELETE FROM sms_notification;
DELETE FROM sms_delivery_info;
DELETE FROM sms_response;
DELETE FROM sms_response_pub_event;
DELETE FROM push_notification;
DELETE FROM email_notification;
DELETE FROM email_notification_bounce;
DELETE FROM email_notification_result;
DELETE FROM email_delivery_status;
DELETE FROM app_config;
INSERT INTO app_config (config_key, value) VALUES
    ('EVENT_TYPE_LIST', '[2,3]'),
    ('SMS_CREDENTIALS', '{"credentials":{"default":{"username":"default","password":"pw"},"p-own":{"username":"own","password":"secret"}}}'),
    ('PROCESSOR_CALLBACK_URL', 'http://processor.test/callback'),
    ('EMAIL_TEMPLATE_PATH', 'src/test/resources/templates'),
    ('PUSH_SEND_MESSAGE_URL', 'http://push.test/{applicationId}/messages'),
    ('EMAIL_SENDER_STRATEGY', 'javamail'),
    ('PROCESSOR_URL', 'http://processor.test'),
    ('SES_RESULT_URL', '/ses-result');
