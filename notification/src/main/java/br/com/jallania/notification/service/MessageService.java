/*
 * Abstracts a queue: read fetches a batch of messages, and delete removes one by its receipt
 * handle.
 */
package br.com.jallania.notification.service;

import com.amazonaws.services.sqs.model.Message;

import java.util.List;

public interface MessageService {
	public List<Message> read();
	public void delete(String messageReceiptHandle);
}
