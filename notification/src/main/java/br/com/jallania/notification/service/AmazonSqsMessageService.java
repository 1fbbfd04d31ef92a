/*
 * Pulls batches of messages from the main SQS queue and removes them once handled. The read and
 * delete calls both take the queue URL from the injected settings, so a message returned by read
 * is deleted by passing its receipt handle back to delete.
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

/**
 * Reads the main notification queue from AwsSQSSettings.getQueueUrl().
 */
@Service
public class AmazonSqsMessageService implements MessageService {

	@Autowired
	private AwsSQSSettings awsSettings;
	
	@Autowired
	private AmazonSQSClient amazonSQSClient;
	
	@Override
	public List<Message> read() {
		String queueUrl = awsSettings.getQueueUrl();
		ReceiveMessageRequest receiveMessageRequest = new ReceiveMessageRequest(queueUrl);
		// At most ten messages per call, the SQS per-receive maximum. The result may be empty.
		receiveMessageRequest.setMaxNumberOfMessages(10);
		// Received messages stay in the queue and reappear after the visibility timeout unless
		// delete is called with their receipt handle.
		return amazonSQSClient.receiveMessage(receiveMessageRequest).getMessages();
	}

	@Override
	public void delete(String messageReceiptHandle) {
		// The handle must come from a read of this same queue, not from the bounces service.
		String queueUrl = awsSettings.getQueueUrl();
		amazonSQSClient.deleteMessage(new DeleteMessageRequest(queueUrl, messageReceiptHandle));
	}
	
}
