/*
 * Reads and deletes messages on the SQS queue whose URL comes from AwsSQSSettings, with both
 * methods looking the URL up again on each call.
 */
package br.com.jallania.notification.service;

import br.com.jallania.notification.configuration.AwsSQSSettings;

import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.DeleteMessageRequest;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AmazonSqsBouncesMessageService implements MessageService {
	
	@Autowired
	private AwsSQSSettings awsSettings;
	
	@Autowired
	private AmazonSQSClient amazonSQSClient;
	
	@Override
	public List<Message> read() {
		String queueUrl = awsSettings.getBouncesQueueUrl();
		ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(queueUrl);
		// Ten is the largest batch SQS allows per receive; a call may return fewer, or an empty
		// list when no message is ready.
		receiveMessageRequest.setMaxNumberOfMessages(10);
		return amazonSQSClient.receiveMessage(receiveMessageRequest).getMessages();
	}

	@Override
	public void delete(String messageReceiptHandle) {
		String queueUrl = awsSettings.getBouncesQueueUrl();
		amazonSQSClient.deleteMessage(new DeleteMessageRequest(queueUrl, messageReceiptHandle));
	}
	
}
