/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls and plays the SMS gateway in memory. Listed in the README under Stand-ins.
 */
package oneapi.client.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import oneapi.config.Configuration;
import oneapi.model.DeliveryReportList;
import oneapi.model.SMSRequest;
import oneapi.model.SendMessageResult;
import oneapi.model.SendMessageResultItem;
import oneapi.model.common.DeliveryReport;

/**
 * The gateway keeps, per account (username), the reports of the messages sent since that
 * account's last pull. Each report is handed out once.
 */
public class SMSClient {

	private static final int SMS_PART_LENGTH = 160;

	private static final Map<String, List<DeliveryReport>> PENDING_REPORTS = new HashMap<>();

	private final Configuration configuration;

	public SMSClient(Configuration configuration) {
		this.configuration = configuration;
	}

	public SMSClient getSMSMessagingClient() {
		return this;
	}

	/**
	 * One result item per destination, each with a new message id and a waiting status.
	 */
	public SendMessageResult sendSMS(SMSRequest smsRequest) {
		List<SendMessageResultItem> items = new ArrayList<>();
		for (String address : smsRequest.getAddress()) {
			String messageId = UUID.randomUUID().toString();
			items.add(new SendMessageResultItem(messageId, "MessageWaiting", address));

			int parts = Math.max(1, (smsRequest.getMessage().length() + SMS_PART_LENGTH - 1) / SMS_PART_LENGTH);
			DeliveryReport report = new DeliveryReport(messageId, "DeliveredToTerminal", String.valueOf(parts), new Date());
			synchronized (PENDING_REPORTS) {
				PENDING_REPORTS.computeIfAbsent(configuration.getUsername(), k -> new ArrayList<>()).add(report);
			}
		}
		return new SendMessageResult(UUID.randomUUID().toString(), items.toArray(new SendMessageResultItem[items.size()]));
	}

	/**
	 * The reports of this account's messages sent since its last pull, delivered now.
	 */
	public DeliveryReportList getDeliveryReports() {
		List<DeliveryReport> reports;
		synchronized (PENDING_REPORTS) {
			reports = PENDING_REPORTS.remove(configuration.getUsername());
		}
		if (reports == null) {
			reports = new ArrayList<>();
		}
		Date now = new Date();
		for (DeliveryReport report : reports) {
			report.setDoneDate(now);
		}
		return new DeliveryReportList(reports.toArray(new DeliveryReport[reports.size()]));
	}

}
