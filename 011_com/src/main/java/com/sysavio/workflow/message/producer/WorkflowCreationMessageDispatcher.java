package com.sysavio.workflow.message.producer;

import com.ericsson.cms.neptune.rabbitmq.sender.MessageSender;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

import java.util.UUID;

import org.apache.log4j.Logger;
import org.springframework.amqp.core.Queue;

/**
 * Sends workflow creation (WPCL create) messages to the workflow server through RabbitMQ, on the
 * durable queue {@value #QUEUE_NAME}, with publisher confirms. Each message gets a create id as its
 * key (unless it has a key already), which {@link #send(ComponentType, WorkflowMessage)} returns.
 * If the broker cannot be reached on start, the connection is made again on the next send.
 */
public class WorkflowCreationMessageDispatcher implements Service {

	public static final String SERVICE_NAME = "com.sysavio.workflow.message.producer.CreationMessageDispatcher";
	public static final String QUEUE_NAME = "cms.queue.workflow.create";
	public static final String COMPONENT_TYPE_HEADER = "componentType";

	private static final Logger logger = Logger.getLogger(WorkflowCreationMessageDispatcher.class);
	private static final WorkflowCreationMessageDispatcher instance = new WorkflowCreationMessageDispatcher();

	private RabbitMQService rabbitMQService;
	private MessageSender sender;

	private WorkflowCreationMessageDispatcher() {
	}

	public static WorkflowCreationMessageDispatcher getInstance() {
		return instance;
	}

	public String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * Connects to the broker and declares the creation queue.
	 */
	public synchronized void start() {
		if (sender != null) {
			return;
		}
		RabbitMQService service = new RabbitMQService();
		try {
			service.start();
			service.getRabbitAdmin().declareQueue(new Queue(QUEUE_NAME, true));
			sender = new MessageSender(service.getRabbitTemplate());
			rabbitMQService = service;
			logger.info("Workflow creation messages go to queue " + QUEUE_NAME);
		} catch (RuntimeException e) {
			service.stop();
			throw e;
		}
	}

	public synchronized void stop() {
		if (rabbitMQService != null) {
			rabbitMQService.stop();
		}
		rabbitMQService = null;
		sender = null;
	}

	/**
	 * @return the create id of the message (its key)
	 * @throws IllegalStateException if the broker did not confirm the message
	 */
	public String send(ComponentType componentType, WorkflowMessage message) throws MarshalException {
		MessageSender currentSender;
		synchronized (this) {
			start();
			currentSender = sender;
		}
		if (message.getKey() == null) {
			message.setKey(new MessageKeyImpl(UUID.randomUUID().toString()));
		}
		String createId = message.getKey().getKey();
		String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message));
		Boolean confirmed = currentSender.sendWithSyncConfirm("", QUEUE_NAME, xml, properties -> {
			properties.setHeader(COMPONENT_TYPE_HEADER, componentType.name());
			properties.setCorrelationId(createId);
			return properties;
		});
		if (!Boolean.TRUE.equals(confirmed)) {
			throw new IllegalStateException("Workflow creation message " + createId + " was not confirmed by the broker");
		}
		logger.info(componentType + " sent workflow creation message " + createId);
		return createId;
	}
}
