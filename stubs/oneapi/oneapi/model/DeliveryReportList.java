/*
 * Stand-in for the Infobip OneAPI Java client, which can't be had here. It keeps just the members
 * the notification service calls. Listed in the README under Stand-ins.
 */
package oneapi.model;

import oneapi.model.common.DeliveryReport;

public class DeliveryReportList {

	private final DeliveryReport[] deliveryReports;

	public DeliveryReportList(DeliveryReport[] deliveryReports) {
		this.deliveryReports = deliveryReports;
	}

	public DeliveryReport[] getDeliveryReports() {
		return deliveryReports;
	}

}
