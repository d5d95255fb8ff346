/*
 * Holds the RabbitMQ names and settings that implementations use when they declare workflow
 * exchanges and queues on a connection. Each name is the string value of a workflow exchange or
 * queue enum constant.
 */
package com.ericsson.cms.neptune.rabbitmq.workflow;

import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.io.IOException;
import java.util.List;

public interface IRabbitMQDeclarer {
	
	public static final BuiltinExchangeType EXCHANGE_TYPE = BuiltinExchangeType.DIRECT;

	public final int RABBITMQ_MAX_PRIORITY = 79;
	
	/**
	 * toString on the enum returns its value string, so this holds the exchange name itself, not
	 * the enum constant's name.
	 */
	public final static String EXCHANGE_NAME = WorkflowExchangeType.COMPLETION.toString();
	
	public final static String ARCHIVED_DLX_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVEDDLX.toString();
	
	public final static String ARCHIVED_EXCHANGE_NAME = WorkflowExchangeType.ARCHIVED.toString();
	
	public final static String RESOURCE_STATUS_EXCHANGE_NAME = WorkflowExchangeType.RESOURCE_STATUS.toString();

	public final static String QUEUE_NAME = WorkflowQueueType.COMPLETION.toString();

	public final static String BYPASS_QUEUE_NAME = WorkflowQueueType.BY_PASS.toString();
	
	public final static String ARCHIVED_QUEUE_NAME = WorkflowQueueType.ARCHIVE.toString();

	public final static String ARCHIVED_RETRY_QUEUE_NAME = WorkflowQueueType.ARCHIVERETRY.toString();

	/**
	 * In topic-exchange binding keys, "#" matches zero or more dot-separated words.
	 */
	public final static String MATCH_ALL = "#";
	
	// Alternative exchange
	public final static String ALTERNATIVE_EXCHANGE_NAME = WorkflowExchangeType.ALTERNATIVE.toString();

	// Annotate alternate routing
	public final static String ALTERNATE_ROUTING = "ALTERNATE_ROUTING";
	
	/**
	 * Implementations declare against the given open connection and may fail with an IOException.
	 */
	public abstract void declare(Connection connection) throws IOException;
	
	void updateExchangeBinding(Channel channel, List<String> sourceQs, List<String> destQs);	

}
