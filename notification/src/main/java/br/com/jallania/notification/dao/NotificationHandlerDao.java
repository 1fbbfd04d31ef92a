/*
 * Stores notification events and their per-channel records through JdbcTemplate, and finds them
 * again by the provider's message id. A parent notification row is keyed by event_id.
 * Notification_channel rows hold each channel's status and, once known, its message id. The SMS,
 * email and push tables hold channel-specific details keyed by event_id and channel. Timestamps
 * come from the database clock through getNowDate, one extra query per timestamp. Single-row
 * lookups turn "no row" into null, and the only state shared between methods is the injected
 * JdbcTemplate.
 */
package br.com.jallania.notification.dao;

import br.com.jallania.notification.domain.EmailDeliveryStatus;
import br.com.jallania.notification.domain.EmailNotification;
import br.com.jallania.notification.domain.Notification;
import br.com.jallania.notification.domain.NotificationChannel;
import br.com.jallania.notification.domain.PushNotification;
import br.com.jallania.notification.domain.SmsDeliveryInfo;
import br.com.jallania.notification.domain.SmsNotification;
import br.com.jallania.notification.domain.SmsResponse;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class NotificationHandlerDao {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * count(event_id) always yields exactly one row, so notificationExists can read it with
     * queryForObject without an empty-result case.
     */
    private static final String SELECT_NOTIFICATION_EXISTS = "SELECT count(event_id) FROM notification WHERE event_id = ?";
    
    /**
     * Eight placeholders. insertNotification fills the last two, date_created and last_modified,
     * from two separate getNowDate calls.
     */
    private static final String INSERT_NOTIFICATION = "INSERT INTO notification (event_id, event_type_id, sender, message, parameters, producer_id, date_created, last_modified) VALUES (?,?,?,?,?,?,?,?)";

    private static final String INSERT_NOTIFICATION_CHANNEL = "INSERT INTO notification_channel (event_id, channel, status) VALUES (?,?,?)";
    /**
     * Leaves message_id as it is and changes only the status of one event and channel pair.
     */
    private static final String UPDATE_NOTIFICATION_CHANNEL = "UPDATE notification_channel SET status = ? WHERE event_id = ? AND channel = ?";
    /**
     * Records the provider message id next to the status; findNotificationChannelByMessageId later
     * looks rows up by this column.
     */
    private static final String UPDATE_NOTIFICATION_CHANNEL_MESSAGE_ID = "UPDATE notification_channel SET status = ?, message_id = ? WHERE event_id = ? AND channel = ?";

    /**
     * Joins back to the parent notification, so an SMS found by message id also carries the
     * event's type, sender, message, parameters and producer. Only sms_notification's date_created
     * is selected.
     */
    private static final String SELECT_SMS_NOTIFICATION_BY_MESSAGE_ID = "SELECT n.event_id, n.event_type_id, n.sender, n.message, n.parameters, n.producer_id, sn.message_id, sn.phone_number,sn.channel, sn.date_created FROM sms_notification sn INNER JOIN notification n ON sn.event_id = n.event_id WHERE sn.message_id = ?";
    
    private static final String INSERT_SMS_NOTIFICATION = "INSERT INTO sms_notification (event_id, channel, phone_number, date_created, last_modified) VALUES (?,?,?,?,?)";
    /**
     * The WHERE clause includes phone_number, so one event and channel can hold several SMS rows,
     * and each update touches only the matching number.
     */
    private static final String UPDATE_SMS_NOTIFICATION = "UPDATE sms_notification SET message_id = ?, message_status = ?, client_correlator = ?, provider_credential = ?, last_modified = ? WHERE event_id = ? AND channel = ? AND phone_number = ?";
    private static final String INSERT_SMS_DELIVERY_INFO = "INSERT INTO sms_delivery_info (message_id, status, price, date_sent, date_done, date_created) VALUES (?,?,?,?,?,?)";
    /**
     * Newest responses first, by their own date_created.
     */
    private static final String SELECT_SMS_RESPONSE_LIST = "SELECT message_id, paired_message_id, message, receiver, sender, date_received, date_created FROM sms_response WHERE paired_message_id = ? ORDER BY date_created DESC";

    private static final String INSERT_SMS_RESPONSE = "INSERT INTO sms_response (message_id, paired_message_id, date_received, message, sender, receiver, date_created) VALUES (?,?,?,?,?,?,?)";
    private static final String INSERT_SMS_RESPONSE_PUB_EVENT = "INSERT INTO sms_response_pub_event (message_id, published_event_id, date_created) VALUES (?,?,?)";

    private static final String INSERT_EMAIL_NOTIFICATION = "INSERT INTO email_notification (event_id, channel, body, email_from, email_to, email_cc, email_bcc, subject, template_values, template, date_created) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
    
    private static final String INSERT_PUSH_NOTIFICATION = "INSERT INTO push_notification (event_id, channel, application_id, recipient_type, message, user_list, device_list, channel_list, sms_fallback, date_created) VALUES (?,?,?,?,?,?,?,?,?,?)";
    private static final String UPDATE_PUSH_NOTIFICATION = "UPDATE push_notification SET message_id = ? WHERE event_id = ? AND channel = ?";
    
    private static final String INSERT_EMAIL_BOUNCE = "INSERT INTO email_notification_bounce (event_id, notification_channel, bounce) VALUES (?,?,?)";
    
    /**
     * date_created comes from now() inside the statement, not from getNowDate. notification_type
     * is bound before result.
     */
    private static final String INSERT_EMAIL_RESULT = "INSERT INTO email_notification_result (event_id, channel, notification_type, result, published_event_id, date_created) VALUES (?,?,?,?,?,now())";
    
    private static final String SELECT_NOTIFICATION_CHANNEL_BY_MESSAGE_ID = "SELECT event_id, channel, message_id, status FROM notification_channel WHERE message_id = ?";
    
    /**
     * Reads the database server's clock, so stored timestamps do not depend on the application
     * host's time zone or clock.
     */
    private static final String SELECT_NOW_DATE = "SELECT now() date";

    private static final String SELECT_SMS_RESPONSE_BY_MESSAGE_ID = "SELECT message_id FROM sms_response WHERE message_id = ?";
    
    private static final String SELECT_EMAIL_BOUNCES_BY_EVENT_ID = "SELECT bounce FROM email_notification_bounce WHERE event_id = ?";

    private static final String SELECT_EMAIL_DELIVERY_STATUS_BY_EMAIL_TO_AND_FROM = "SELECT email_address, from_address, hard_bounce_count, soft_bounce_count, complaint_count, delivered_count, nobounce_restricted, date_created, last_modified FROM email_delivery_status where email_address = ? AND (from_address = ? OR from_address = '*')";
    
    /**
     * Each call is one round trip. Callers that call it twice, such as insertNotification, may
     * store two slightly different instants.
     */
    public Date getNowDate(){
        return jdbcTemplate.queryForObject(SELECT_NOW_DATE, new Object[]{}, Date.class);
    }

    public void insertNotification(Notification notification) {
        jdbcTemplate.update(INSERT_NOTIFICATION, notification.getEventId(), notification.getEventTypeId(),
                notification.getSender(), notification.getMessage(),
                notification.getParameters(), notification.getProducerId(),
                getNowDate(), getNowDate());
    }
    
    /**
     * Enums are stored by name(). A null channel or status throws NullPointerException before any
     * SQL runs.
     */
    public void insertNotificationChannel(String eventId, Notification.Channel channel, Notification.Status status) {
        jdbcTemplate.update(INSERT_NOTIFICATION_CHANNEL, eventId, channel.name(), status.name());
    }
    
    /**
     * Bind order follows the SQL: status, messageId, then the WHERE keys eventId and channel. The
     * parameter order differs from the method's signature.
     */
    public void updateNotificationChannel(String eventId, Notification.Channel channel, Notification.Status status, String messageId) {
        jdbcTemplate.update(UPDATE_NOTIFICATION_CHANNEL_MESSAGE_ID, status.name(), messageId, eventId, channel.name());
    }
    
    public void updateNotificationChannel(String eventId, Notification.Channel channel, Notification.Status status) {
        jdbcTemplate.update(UPDATE_NOTIFICATION_CHANNEL, status.name(), eventId, channel.name());
    }
    
    /**
     * message_id, message_status, client_correlator and provider_credential stay unset here.
     * updateSmsNotification fills them, matching on event_id, channel and phone_number.
     */
    public void insertSmsNotification(SmsNotification smsNotification) {
        jdbcTemplate.update(INSERT_SMS_NOTIFICATION, smsNotification.getEventId(), smsNotification.getChannel(),
                smsNotification.getPhoneNumber(), getNowDate(), getNowDate());
    }
    
    /**
     * Refreshes last_modified and leaves date_created alone. If no row matches, the update affects
     * zero rows and nothing is thrown, because the returned count is ignored.
     */
    public void updateSmsNotification(SmsNotification smsNotification){
        jdbcTemplate.update(UPDATE_SMS_NOTIFICATION,
                smsNotification.getMessageId(), smsNotification.getMessageStatus(), smsNotification.getClientCorrelator(),
                smsNotification.getProviderCredential(), getNowDate(), smsNotification.getEventId(),
                smsNotification.getChannel(), smsNotification.getPhoneNumber());
    }
    
    /**
     * Sent and done dates are stored as the delivery info holds them; only date_created comes from
     * the database clock.
     */
    public void insertSmsDeliveryInfo(SmsDeliveryInfo smsDeliveryInfo){
        jdbcTemplate.update(INSERT_SMS_DELIVERY_INFO, smsDeliveryInfo.getMessageId(),
                smsDeliveryInfo.getStatus(), smsDeliveryInfo.getPrice(),
                smsDeliveryInfo.getSentDate(), smsDeliveryInfo.getDoneDate(),
                getNowDate());
    }
    
    /**
     * date_received is passed as the response holds it and is read back as a string by
     * getSmsResponseListByPairedMessageId.
     */
    public void insertSmsResponse(SmsResponse smsResponse){
        jdbcTemplate.update(INSERT_SMS_RESPONSE, smsResponse.getMessageId(), smsResponse.getPairedMessageId(),
                smsResponse.getDateReceived(), smsResponse.getMessage(), smsResponse.getSender(), smsResponse.getReceiver(),
                getNowDate());
    }
    
    /**
     * Links an inbound SMS response's message id to the id of the event published for it.
     */
    public void insertSmsResponsePubEvent(String messageId, String publishedEventId){
        jdbcTemplate.update(INSERT_SMS_RESPONSE_PUB_EVENT, messageId, publishedEventId, getNowDate());
    }
    
    /**
     * Stores the email exactly as given, template and template values included. This insert sets
     * no last_modified column.
     */
    public void insertEmailNotification(EmailNotification emailNotification){
        jdbcTemplate.update(INSERT_EMAIL_NOTIFICATION, emailNotification.getEventId(), emailNotification.getChannel(),
                emailNotification.getBody(), emailNotification.getFrom(), emailNotification.getTo(),
                emailNotification.getCc(), emailNotification.getBcc(), emailNotification.getSubject(),
                emailNotification.getTemplateValues(), emailNotification.getTemplate(),
                getNowDate());
    }
    
    /**
     * message_id is not part of this insert; updatePushNotification sets it afterwards for the
     * same event_id and channel.
     */
    public void insertPushNotification(PushNotification pushNotification){
        jdbcTemplate.update(INSERT_PUSH_NOTIFICATION, pushNotification.getEventId(), pushNotification.getChannel(),
                pushNotification.getApplicationID(), pushNotification.getRecipientType(), pushNotification.getMessage(),
                pushNotification.getUserIDs(), pushNotification.getDeviceIDs(), pushNotification.getChannels(),
                pushNotification.getSmsFallback(), getNowDate());
    }
    
    public void insertEmailBounce(String eventId, Notification.Channel channel, String bounce){
        jdbcTemplate.update(INSERT_EMAIL_BOUNCE, eventId, channel.name(), bounce);
    }
    
    /**
     * The method takes result before notificationType, but the SQL lists notification_type first.
     * The arguments are passed in SQL order so each value lands in its own column.
     */
    public void insertEmailResult(String eventId, Notification.Channel channel, String result, String notificationType, String publishedEventId){
        jdbcTemplate.update(INSERT_EMAIL_RESULT, eventId, channel.name(), notificationType, result, publishedEventId);
    }
    
    /**
     * messageId comes first because it fills the SET clause; eventId and channel fill the WHERE
     * clause.
     */
    public void updatePushNotification(String messageId, String eventId, Notification.Channel channel){
        jdbcTemplate.update(UPDATE_PUSH_NOTIFICATION, messageId, eventId, channel.name());
    }
    
    /**
     * Worked case: two notification rows with the same event_id give a count of 2, which returns
     * true. No rows give 0, which returns false.
     */
    public boolean notificationExists(String eventId) {
        Integer count = jdbcTemplate.queryForObject(SELECT_NOTIFICATION_EXISTS, new Object[]{eventId}, Integer.class);
        if (count > 0){
            return true;
        }
        return false;
    }
    
    //******************************************************************************************************
    // QUERIES
    //******************************************************************************************************
    public SmsNotification getSmsNotificationByMessageId(String messageId){
        try {
            // queryForObject needs exactly one row. No row raises EmptyResultDataAccessException,
            // which is turned into null here. More than one row raises
            // IncorrectResultSizeDataAccessException, which propagates.
            return jdbcTemplate.queryForObject(SELECT_SMS_NOTIFICATION_BY_MESSAGE_ID, new Object[]{messageId}, new RowMapper<SmsNotification>() {
            @Override
            public SmsNotification mapRow(ResultSet rs, int rowNum) throws SQLException {
                SmsNotification smsNotification = new SmsNotification();
                smsNotification.setEventId(rs.getString("event_id"));
                // getLong returns 0 when event_type_id is SQL NULL.
                smsNotification.setEventTypeId(rs.getLong("event_type_id"));
                smsNotification.setSender(rs.getString("sender"));
                smsNotification.setChannel(rs.getString("channel"));
                smsNotification.setMessage(rs.getString("message"));
                smsNotification.setParameters(rs.getString("parameters"));
                smsNotification.setProducerId(rs.getString("producer_id"));
                smsNotification.setMessageId(rs.getString("message_id"));
                smsNotification.setPhoneNumber(rs.getString("phone_number"));
                // The SMS row's creation time, not the parent notification's.
                smsNotification.setDateCreated(rs.getTimestamp("date_created"));
                return smsNotification;
            }    
            });        
        } catch (EmptyResultDataAccessException e) {
            return null;
        }     
    }
    
    /**
     * The argument is matched against paired_message_id, so this returns the replies to an
     * outbound message. No replies give an empty list.
     */
    public List<SmsResponse> getSmsResponseListByPairedMessageId(String messageId){
        return jdbcTemplate.query(SELECT_SMS_RESPONSE_LIST, new Object[]{messageId}, new RowMapper<SmsResponse>() {
            @Override
            public SmsResponse mapRow(ResultSet rs, int rowNum) throws SQLException {
                SmsResponse smsResponse = new SmsResponse();
                smsResponse.setMessageId(rs.getString("message_id"));
                smsResponse.setPairedMessageId(rs.getString("paired_message_id"));
                smsResponse.setMessage(rs.getString("message"));
                smsResponse.setReceiver(rs.getString("receiver"));
                smsResponse.setSender(rs.getString("sender"));
                // Read as a string, whatever type the column has.
                smsResponse.setDateReceived(rs.getString("date_received"));
                smsResponse.setDateCreated(rs.getTimestamp("date_created"));
                return smsResponse;
            }
        });
    }
    
    public NotificationChannel findNotificationChannelByMessageId(String messageId) {
        try {
            // Same single-row rule. If two channel rows share a message_id, this throws instead of
            // choosing one.
            return jdbcTemplate.queryForObject(SELECT_NOTIFICATION_CHANNEL_BY_MESSAGE_ID,
                    new Object[]{messageId}, new RowMapper<NotificationChannel>() {
                @Override
                public NotificationChannel mapRow(ResultSet rs, int rowNum) throws SQLException {
                    NotificationChannel channel = new NotificationChannel();
                    channel.setMessageId(rs.getString("message_id"));
                    channel.setEventId(rs.getString("event_id"));
                    channel.setChannel(rs.getString("channel"));
                    channel.setStatus(rs.getString("status"));
                    return channel;
                }
            });
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
    
    public EmailDeliveryStatus findEmailDeliveryStatusByFromAndTo(String emailFrom, String emailTo) {
        try {
            // Binds emailTo before emailFrom to match the placeholder order. A row whose
            // from_address is '*' applies to every sender; a sender-specific row comes before it.
            List<EmailDeliveryStatus> deliveryStatuses = jdbcTemplate.query(SELECT_EMAIL_DELIVERY_STATUS_BY_EMAIL_TO_AND_FROM,
                    new Object[]{emailTo, emailFrom}, new RowMapper<EmailDeliveryStatus>() {
                        @Override
                        public EmailDeliveryStatus mapRow(ResultSet rs, int rowNum) throws SQLException {
                            EmailDeliveryStatus deliveryStatus = new EmailDeliveryStatus();
                            deliveryStatus.setEmailTo(rs.getString("email_address"));
                            deliveryStatus.setEmailFrom(rs.getString("from_address"));
                            // getInt gives 0 for NULL counters, so a missing count reads the same
                            // as zero.
                            deliveryStatus.setHardBounces(rs.getInt("hard_bounce_count"));
                            deliveryStatus.setSoftBounces(rs.getInt("soft_bounce_count"));
                            deliveryStatus.setDelivered(rs.getInt("delivered_count"));
                            deliveryStatus.setComplaints(rs.getInt("complaint_count"));
                            deliveryStatus.setNobounceRestricted(rs.getString("nobounce_restricted"));
                            // getDate returns java.sql.Date, so only the date part of
                            // last_modified and date_created is kept.
                            deliveryStatus.setLastUpdated(rs.getDate("last_modified"));
                            deliveryStatus.setDateCreated(rs.getDate("date_created"));
                            return deliveryStatus;
                        }
                    });
            for (EmailDeliveryStatus deliveryStatus : deliveryStatuses) {
                if (!"*".equals(deliveryStatus.getEmailFrom())) {
                    return deliveryStatus;
                }
            }
            return deliveryStatuses.isEmpty() ? null : deliveryStatuses.get(0);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
    
    /**
     * Returns every stored bounce string for the event, in the order the database returns them, or
     * an empty list when there are none.
     */
    public List<String> getEmailBounceByEventId(String eventId){
        try {
            return jdbcTemplate.query(SELECT_EMAIL_BOUNCES_BY_EVENT_ID, 
                    new Object[]{eventId}, new RowMapper<String>() {
                    @Override
                    public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                        return rs.getString("bounce");
                    }
                });
        } catch (EmptyResultDataAccessException e) {
            return null;
        } 
    }
    
    /**
     * Only message_id is selected, so the returned response has just messageId set. Callers can
     * test for null to see whether a response with this id was already stored. A duplicate
     * message_id throws.
     */
    public SmsResponse getSmsResponseByMessageId(String messageId){
        try {
            return jdbcTemplate.queryForObject(SELECT_SMS_RESPONSE_BY_MESSAGE_ID, 
                    new Object[]{messageId}, new RowMapper<SmsResponse>() {
                    @Override
                    public SmsResponse mapRow(ResultSet rs, int rowNum) throws SQLException {
                        SmsResponse smsResponse = new SmsResponse();
                        smsResponse.setMessageId(rs.getString("message_id"));
                        return smsResponse;
                    }
                });
        } catch (EmptyResultDataAccessException e) {
            return null;
        } 
    }
    
    
}
