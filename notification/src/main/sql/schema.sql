-- Tables of the notification service (MariaDB). Run once against the service's database.

CREATE TABLE IF NOT EXISTS app_config (
    config_key VARCHAR(100) NOT NULL PRIMARY KEY,
    value TEXT
);

CREATE TABLE IF NOT EXISTS notification (
    event_id VARCHAR(100) NOT NULL PRIMARY KEY,
    event_type_id BIGINT NOT NULL,
    sender VARCHAR(255),
    message TEXT,
    parameters TEXT,
    producer_id VARCHAR(100) NOT NULL,
    date_created DATETIME,
    last_modified DATETIME
);

CREATE TABLE IF NOT EXISTS notification_channel (
    event_id VARCHAR(100) NOT NULL,
    channel VARCHAR(10) NOT NULL,
    status CHAR(1) NOT NULL,
    message_id VARCHAR(255),
    PRIMARY KEY (event_id, channel),
    KEY (message_id)
);

CREATE TABLE IF NOT EXISTS sms_notification (
    event_id VARCHAR(100) NOT NULL,
    channel VARCHAR(10) NOT NULL,
    phone_number VARCHAR(30) NOT NULL,
    message_id VARCHAR(255),
    message_status VARCHAR(100),
    client_correlator VARCHAR(255),
    provider_credential VARCHAR(100),
    date_created DATETIME,
    last_modified DATETIME,
    KEY (event_id, channel, phone_number),
    KEY (message_id)
);

CREATE TABLE IF NOT EXISTS sms_delivery_info (
    message_id VARCHAR(255) NOT NULL,
    status VARCHAR(100),
    price DECIMAL(12,5),
    date_sent DATETIME,
    date_done DATETIME,
    date_created DATETIME,
    KEY (message_id)
);

CREATE TABLE IF NOT EXISTS sms_response (
    message_id VARCHAR(255) NOT NULL PRIMARY KEY,
    paired_message_id VARCHAR(255),
    date_received VARCHAR(50),
    message TEXT,
    sender VARCHAR(100),
    receiver VARCHAR(100),
    date_created DATETIME,
    KEY (paired_message_id)
);

CREATE TABLE IF NOT EXISTS sms_response_pub_event (
    message_id VARCHAR(255) NOT NULL,
    published_event_id VARCHAR(255),
    date_created DATETIME
);

CREATE TABLE IF NOT EXISTS push_notification (
    event_id VARCHAR(100) NOT NULL,
    channel VARCHAR(10) NOT NULL,
    application_id VARCHAR(255),
    recipient_type VARCHAR(50),
    message TEXT,
    user_list TEXT,
    device_list TEXT,
    channel_list TEXT,
    sms_fallback TEXT,
    message_id VARCHAR(255),
    date_created DATETIME,
    PRIMARY KEY (event_id, channel)
);

CREATE TABLE IF NOT EXISTS email_notification (
    event_id VARCHAR(100) NOT NULL,
    channel VARCHAR(10) NOT NULL,
    body MEDIUMTEXT,
    email_from VARCHAR(255),
    email_to TEXT,
    email_cc TEXT,
    email_bcc TEXT,
    subject VARCHAR(1000),
    template_values TEXT,
    template VARCHAR(255),
    date_created DATETIME,
    PRIMARY KEY (event_id, channel)
);

CREATE TABLE IF NOT EXISTS email_notification_bounce (
    event_id VARCHAR(100) NOT NULL,
    notification_channel VARCHAR(10) NOT NULL,
    bounce TEXT,
    KEY (event_id)
);

CREATE TABLE IF NOT EXISTS email_notification_result (
    event_id VARCHAR(100) NOT NULL,
    channel VARCHAR(10) NOT NULL,
    notification_type VARCHAR(50),
    result MEDIUMTEXT,
    published_event_id VARCHAR(255),
    date_created DATETIME,
    KEY (event_id)
);

CREATE TABLE IF NOT EXISTS email_delivery_status (
    email_address VARCHAR(255) NOT NULL,
    from_address VARCHAR(255) NOT NULL,
    hard_bounce_count INT NOT NULL DEFAULT 0,
    soft_bounce_count INT NOT NULL DEFAULT 0,
    complaint_count INT NOT NULL DEFAULT 0,
    delivered_count INT NOT NULL DEFAULT 0,
    nobounce_restricted CHAR(1) NOT NULL DEFAULT 'F',
    date_created DATETIME,
    last_modified DATETIME,
    PRIMARY KEY (email_address, from_address)
);
