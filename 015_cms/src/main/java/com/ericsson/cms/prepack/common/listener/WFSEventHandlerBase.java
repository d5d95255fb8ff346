/*
 * Base Runnable that handles one workflow process event. Its run method sends the STARTED,
 * STOPPED, FAILED, CRASHED and CANCELLED types to overridable hooks and then calls postHook. If
 * either step throws, run logs the error and passes the handler to the optional RetryHelper.
 * Subclasses send workflow messages in one of two ways. sendOutgoingMsg sends synchronously
 * through an adaptor router chosen by message UID. sendMANotifyMsg publishes a task-complete
 * notification as a SOAP envelope to the async-response RabbitMQ exchange. Both copy the caller's
 * parameter map into the message first. The constructor reads WorkorderListenerBase's RabbitMQ
 * service right away.
 */
package com.ericsson.cms.prepack.common.listener;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.neptune.rabbitmq.sender.MessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessageProperties;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.prepack.common.util.retry.RetryHelper;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.graph.exe.ExecutionContext;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEventType;
import com.sysavio.workflow.message.WorkflowMessage;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class WFSEventHandlerBase implements Runnable {

    protected static final Logger LOGGER = new TitleWoContextLogger(Logger
            .getLogger(WFSEventHandlerBase.class));

    /**
     * Key that sendMANotifyMsg takes out of the parameter map and uses as the message key, so it
     * is not added as an ordinary message value.
     */
    protected final static String MESSAGE_KEY = "messageKey";
    /**
     * Exchange that sendMsgToMq publishes to, using an empty routing key.
     */
    private static final String ASYNC_RESPONSE_QUEUE_EXCHANGE = "cms.exchange.async.response";
    protected WorkflowProcessEvent wfEvent;
    /**
     * Subclasses assign this. When it stays null, a failed run is only logged and never retried.
     */
    protected RetryHelper retrier;

    private MessageSender messageSender;

    public WFSEventHandlerBase(WorkflowProcessEvent event) {
        wfEvent = event;

        // The sender is bound at construction to the template of WorkorderListenerBase's RabbitMQ
        // service, so that service must exist before any handler is created.
        messageSender = new MessageSender(WorkorderListenerBase.getRabbitMQService().getRabbitTemplate());
    }

    @Override
    public void run() {
        LOGGER.debug("Receive " + wfEvent.getType() + " event of template "
                + wfEvent.getProcess().getProcessDefinition().getName());
        try {
            handleEvent();
            // postHook runs only when handleEvent returns normally. An exception from either call
            // goes to the catch below.
            this.postHook();
        } catch (Exception ex) {
            LOGGER.error("Exception thrown while handling event: " + ex.getMessage(), ex);
            if (retrier != null) {
                // The retrier receives the handler itself, which is a Runnable. Without a retrier,
                // the exception is only logged.
                retrier.doRetry(this);
            }
        }
    }

    // Check the event type. Filter out other types we are not interested.
    public boolean isEventShouldBeHandled() {
        WorkflowProcessEventType type = wfEvent.getType();
        // Exactly five types pass and every other type returns false. run never calls this check,
        // but handleEvent's switch ignores other types anyway.
        boolean eventShouldBeHandled = type == WorkflowProcessEventType.STARTED
                || type == WorkflowProcessEventType.STOPPED
                || type == WorkflowProcessEventType.FAILED
                || type == WorkflowProcessEventType.CRASHED
                || type == WorkflowProcessEventType.CANCELLED;

        LOGGER.debug(
                String.format("Event type %s should %sbe handled. Event process id: %s", type,
                        (eventShouldBeHandled ? "" : "not "),
                        wfEvent.getProcess().getCreateId()));
        return eventShouldBeHandled;
    }

    private void handleEvent() {
        // In the base class isMonitoredTarget returns true, so every event reaches the switch
        // unless a subclass overrides it.
        if (isMonitoredTarget()) {
            switch (wfEvent.getType()) {
                case STARTED:
                    handleStarted();
                    break;
                case STOPPED:
                    handleCompleted();
                    break;
                case FAILED:
                    handleFailed();
                    break;
                case CRASHED:
                    handleCrashed();
                    break;
                case CANCELLED:
                    handleCancel();
                    break;
                // Types outside the five handled ones fall through here, and nothing happens.
                default:
                    // ignore
            }
        }
    }

    /**
     * Builds a message for msgUid with an execution context taken from the process's root token,
     * then sends it synchronously and returns the router's reply.
     */
    protected WorkflowMessage sendOutgoingMsg(String msgUid, Map<String, String> params) {
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
        msgBuilder.createWorkflowMessage(msgUid,
                new ExecutionContext(wfEvent.getProcess().getRootToken()));
        WorkflowMessage request = msgBuilder.build();
        return sendMsg(request, params);

    }

    /**
     * Builds a task-complete notification without an execution context and publishes it to the MQ
     * exchange. It returns the result of the broker confirm. The caller's map is changed: the
     * messageKey entry is removed.
     */
    protected Boolean sendMANotifyMsg(String msgUid, Map<String, String> params)
            throws MalformedURLException {
        WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();

        msgBuilder.createWorkflowMessage(msgUid)
                .messageType(WorkflowMessage.MessageType.notification);

        // set the message key
        if (params.containsKey(MESSAGE_KEY)) {
            msgBuilder = msgBuilder.messageKey(params.get(MESSAGE_KEY));
            // The entry is removed here so that setupRequestParams does not also copy it into the
            // message values.
            params.remove(MESSAGE_KEY);
        }
        msgBuilder.command("task-complete").source("http://Content-Management-Additional-Monitor");

        WorkflowMessage request = msgBuilder.build();
        return sendMsgToMq(request, params);

    }

    private WorkflowMessage sendMsg(WorkflowMessage request, Map<String, String> params) {

        setupRequestParams(request, params);

        WorkflowMessage response = null;
        try {

            // The router is chosen by the message UID. The debug line casts it to
            // AdaptorRouterImpl, and a failed cast is wrapped below like any other send failure.
            IRouter msgSender = AdaptorRouterFactory
                    .createAdaptorRouter(request.getMessageUID().getUID());

            LOGGER.debug(String.format("msgUid = %s, Destination = %s",
                    request.getMessageUID().getUID(),
                    ((AdaptorRouterImpl) msgSender).getDestination()));

            // Send the message through the router.
            response = msgSender.send(request);
        } catch (Exception e) {
            throw new RuntimeException("Fail to send message: " + request.getMessageUID().getUID(),
                    e);
        }

        // A nack reply becomes an exception carrying its error-message parameter, so callers get
        // only replies that are not nack.
        if (WorkflowMessage.MessageType.nack == response.getType()) {
            throw new RuntimeException(
                    "Unexpected error: " + response.getParameterValue("error-message"));
        }
        return response;

    }

    private Boolean sendMsgToMq(WorkflowMessage request,
            Map<String, String> params) {
        setupRequestParams(request, params);

        // Sets a new, empty header map on each outgoing message, which replaces any headers it
        // already had.
        MessagePropertiesSetter messagePostProcessor = (MessageProperties msg) -> {
            // add header
            Map<String, Object> headers = new HashMap<>(1);
            msg.setHeaders(headers);
            return msg;
        };

        try {
            AdaptorRouterImpl msgSender = (AdaptorRouterImpl) AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
            LOGGER.debug(String.format("msgUid = %s, Destination = %s",
                    request.getMessageUID().getUID(),
                    msgSender.getDestination()));

            // Here the router only renders the SOAP envelope. The payload is published to the
            // exchange instead of being sent through the router.
            String payload = msgSender.createSoapEnvelopeContent(request);
            // The method then returns whatever sendWithSyncConfirm reports for publishing this
            // payload with an empty routing key.
            LOGGER.info("Sending message: " + payload + " to message queue.");

            // Send the message to mq
            return messageSender.sendWithSyncConfirm(ASYNC_RESPONSE_QUEUE_EXCHANGE, "", payload, messagePostProcessor);
        } catch (Exception e) {
            // Every failure, including a failed router cast, is rethrown unchecked so that run's
            // catch can log it and retry.
            throw new RuntimeException("Unexpected error: " + e.getMessage(), e);
        }
    }

    /**
     * Copies every map entry into the message values. An empty map adds nothing.
     */
    private void setupRequestParams(WorkflowMessage request, Map<String, String> params) {
        Set<Map.Entry<String, String>> paramSet = params.entrySet();
        Iterator<Map.Entry<String, String>> it = paramSet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> en = it.next();
            request.putValue(en.getKey(), en.getValue());
        }
    }

    /**
     * Subclasses override this to skip events from processes they do not monitor.
     */
    public boolean isMonitoredTarget() {
        return true;
    }

    /**
     * Hook called for a STARTED event. The default does nothing.
     */
    public void handleStarted() {
        // empty method
    }

    /**
     * It gets called for a STOPPED event.
     */
    public void handleCompleted() {
        // empty method
    }

    /**
     * It gets called for a FAILED event.
     */
    public void handleFailed() {
        // empty method
    }

    /**
     * It gets called for a CRASHED event.
     */
    public void handleCrashed() {
        // empty method
    }

    /**
     * It gets called for a CANCELLED event.
     */
    public void handleCancel() {
        // empty method
    }

    /**
     * Not called anywhere in this class. The default does nothing.
     */
    public void handleRetry() {
        // empty method
    }

    /**
     * Called after an event hook returns without an exception. The default does nothing.
     */
    public void postHook() {

    }

}
