/*
 * Polls delivery reports for SMS messages and stores them. Every five minutes after the previous
 * run ends, run fetches all SMS credentials, asks InfoBipService for the report list of each one,
 * converts every report into an SmsDeliveryInfo and inserts it through the DAO. Failures are
 * logged and skipped separately for each report and each credential, so one bad entry does not
 * stop the rest.
 */
package br.com.jallania.notification.service;

import br.com.jallania.notification.dao.NotificationHandlerDao;
import br.com.jallania.notification.domain.SmsDeliveryInfo;
import br.com.jallania.notification.utils.SmsCredentialJsonResultObject;

import java.math.BigDecimal;
import java.util.Map;

import oneapi.model.DeliveryReportList;
import oneapi.model.common.DeliveryReport;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "singleton")
public class DeliveryInfoService {

	public enum Status {
		RUNNING,
		STOPPING,
		STOPPED;
	}
	
	private static final Logger logger = Logger.getLogger(DeliveryInfoService.class);
	
	@Autowired
	private InfoBipService infoBipService;
	
	@Autowired
	private SmsCredentialsService smsCredentialsService;
	
	@Autowired
	private NotificationHandlerDao notificationHandlerDao;
	
	private Status statusService = Status.RUNNING;
	
	/**
	 * Ignores a repeat of the current status, and ignores STOPPING once the service is STOPPED, so
	 * a late stop request cannot move it back out of STOPPED. Every other change is applied,
	 * including a return to RUNNING.
	 */
	public void setStatusService(Status statusService) {
		if (this.statusService == statusService) {
			return;
		}
		
		if ((statusService == Status.STOPPING) && (this.statusService == Status.STOPPED)) {
			return;
		}
		
		this.statusService = statusService;
	}
	
	/**
	 * fixedDelay counts 300000 ms, five minutes, from the end of one run to the start of the next,
	 * so runs of this method do not overlap.
	 */
	@Scheduled(fixedDelay=300000)
	public void run() {
		
		logger.info("Executado DeliveryInfoService");
		 
		//Obtendo a lista de sms credentials
		Map<String, SmsCredentialJsonResultObject> credentials = smsCredentialsService.getCredentials();
		// A null map ends this round with no work; an empty map also does nothing, because the
		// loop below has no entries.
		if (credentials == null) {
			return;
		}
		
		//Iterando a lista de sms credentials para obter os status de cada sms
		for (Map.Entry<String, SmsCredentialJsonResultObject> entry : credentials.entrySet()) {
			
			try {
			
				DeliveryReportList deliveryReportList = infoBipService.getDeliveryReportList(entry.getValue()); 
				
				// The inner catch confines a failed conversion or insert to its own report, and
				// the loop moves on to the next one; the outer catch covers a failed fetch for the
				// whole credential.
				for (DeliveryReport deliveryReport : deliveryReportList.getDeliveryReports()) {
					try {
						
						SmsDeliveryInfo smsDeliveryInfo = buildSmsDeliveryInfo(deliveryReport);
						logger.info(new StringBuilder().append("Registrando ").append(smsDeliveryInfo).toString());
						notificationHandlerDao.insertSmsDeliveryInfo(smsDeliveryInfo);
						
					} catch (Exception e) {
						logger.error(new StringBuilder().append("Erro ao tentar registrar ").append(deliveryReport).toString(), e);
					}
				}
				
			} catch (Exception e1) {
				logger.error("Erro ao tentar obter informacoes das notificacoes", e1);
			}
		}
		
	}
	
	/**
	 * Copies the ID, price, status and both dates straight from the report; only the price changes
	 * type, into a BigDecimal.
	 */
	public SmsDeliveryInfo buildSmsDeliveryInfo(DeliveryReport deliveryReport) {
		
		SmsDeliveryInfo smsDeliveryInfo = new SmsDeliveryInfo();
		smsDeliveryInfo.setMessageId(deliveryReport.getMessageId());
		smsDeliveryInfo.setPrice(new BigDecimal(deliveryReport.getPrice()));
		smsDeliveryInfo.setStatus(deliveryReport.getStatus());
		smsDeliveryInfo.setSentDate(deliveryReport.getSentDate());
		smsDeliveryInfo.setDoneDate(deliveryReport.getDoneDate());
		
		return smsDeliveryInfo;
	}
	
}
