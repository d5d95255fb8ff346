/*
 * Sends a workflow creation message through the dispatcher that the producer activator registers,
 * and waits for it on a listener started on demand in a second RabbitMQService. Received messages
 * collect in a static queue. The test drains that queue until a message whose correlation id
 * equals the returned create id arrives, then checks its header, content type and body. Both
 * services are stopped in a finally block.
 */
package com.ericsson.cms.neptune.rabbitmq.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.pmm.util.MessageProducerActivator;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.producer.ComponentType;
import com.sysavio.workflow.message.producer.WorkflowCreationMessageDispatcher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.context.annotation.Configuration;

/**
 * The RabbitMQ clients on the machine's broker (product/conf/rabbitmq/rabbitmq.properties).
 * The product's message producer activator starts the workflow creation dispatcher (its own
 * RabbitMQService context, the durable creation queue, a MessageSender with publisher confirms); a
 * creation message it sends is confirmed by the broker, and a consumer started through another
 * RabbitMQService (RabbitConfiguration's listener factory) receives it with its id and header.
 */
public class RabbitMQJobTest {

    /**
     * Static so the listener bean, created inside the Spring context, and the test thread share it
     * without any wiring.
     */
    private static final BlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<Message>();

    @Configuration
    public static class CreationConsumer {
        /**
         * autoStartup false keeps the listener idle until startConsumer is called with its id
         * "creations".
         */
        @RabbitListener(id = "creations", queues = WorkflowCreationMessageDispatcher.QUEUE_NAME, autoStartup = "false")
        public void onCreation(Message message) {
            RECEIVED.add(message);
        }
    }

    @Test
    public void creationMessageIsConfirmedAndConsumed() throws Exception {
        // ConfigConstants reads this property once, when the class is initialised, so it must be
        // set before any RabbitMQ class builds the settings path; here it points at the product
        // folder under the working directory.
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        MessageProducerActivator producer = new MessageProducerActivator();
        producer.start();
        RabbitMQService consumer = new RabbitMQService(CreationConsumer.class);
        consumer.start();
        try {
            consumer.startConsumer("creations");
            WorkflowCreationMessageDispatcher dispatcher = (WorkflowCreationMessageDispatcher) ServiceRegistry.getDefault()
                    .lookupObject(WorkflowCreationMessageDispatcher.SERVICE_NAME);
            // send returns the create id, which the consumed message must carry as its correlation
            // id and inside its body.
            String createId = dispatcher.send(ComponentType.RESOURCE_01VF14, WorkflowMessageFactory.createControlMessage("01VF14"));

            Message received;
            // The durable queue can hold messages other than this one, so non-matching messages
            // are skipped; each wait is limited to 20 seconds and fails when nothing arrives.
            do {
                received = RECEIVED.poll(20, TimeUnit.SECONDS);
                assertNotNull("no creation message consumed", received);
            } while (!createId.equals(received.getMessageProperties().getCorrelationId()));
            // The header holds the constant's name, e.g. "RESOURCE_01VF14" for
            // ComponentType.RESOURCE_01VF14.
            assertEquals("RESOURCE_01VF14", received.getMessageProperties().getHeaders().get(WorkflowCreationMessageDispatcher.COMPONENT_TYPE_HEADER));
            assertEquals("application/json", received.getMessageProperties().getContentType());
            assertTrue(new String(received.getBody(), StandardCharsets.UTF_8).contains(createId));
        } finally {
            consumer.stop();
            producer.stop();
        }
    }
}
