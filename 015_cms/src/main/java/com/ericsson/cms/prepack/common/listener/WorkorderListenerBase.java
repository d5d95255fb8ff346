package com.ericsson.cms.prepack.common.listener;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.action.client.routing.IRouter;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.core.graph.exe.ExecutionContext;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Listens to workflow process events and handles them asynchronously.
 *
 */
public abstract class WorkorderListenerBase implements IColleague {
    /**
     * Logging
     */
    protected static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(WorkorderListenerBase.class));

    /**
     * Process the workflow process events by delegating to ExecutorService
     */
    protected ExecutorService eventProcessor;

    /**
     * Read by the no-argument constructor before any setter could run, so changing it afterwards
     * does not resize the already created pool.
     */
    protected int MAX_SIZE = 3;

    protected static final String COLLEAGUE_NAME = "WorkorderListenerBase";

    protected static final String TITLE_ID = "titleId";

    public WorkorderListenerBase() throws IOException {
        // Counter shared by all threads of this pool so each thread gets a distinct increasing
        // number in its name, starting at 1.
        AtomicInteger threadNumber = new AtomicInteger(1);

        initEventProcessor(MAX_SIZE, threadNumber);
    }

    public WorkorderListenerBase(int threadPoolSize) throws IOException {
        AtomicInteger threadNumber = new AtomicInteger(1);

        initEventProcessor(threadPoolSize, threadNumber);
    }

    /**
     * Supports to receive events of workflow process
     *
     * @param event
     */
    @Override
    public void receive(WorkflowEvent event) {
        // Other workflow event kinds are ignored silently.
        if (!( event instanceof WorkflowProcessEvent )) {
            return;
        }

        WFSEventHandlerBase handler = getEventHandler((WorkflowProcessEvent) event);
        // Handlers run on the pool, not the caller's thread; with every worker busy, further
        // events queue without bound in the fixed pool.
        eventProcessor.execute(handler);
    }

    /**
     * Return an WFS event handler, this is for sub class to implement specific logic and monitor the specific workflow
     * process.
     *
     * @param process
     * @return
     */
    protected abstract WFSEventHandlerBase getEventHandler(WorkflowProcessEvent process);

    private void initEventProcessor(int threadPoolSize, AtomicInteger threadNumber) {
        eventProcessor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("workflow-failure-status-thread- " + threadNumber.getAndIncrement());
                // Daemon threads do not keep the JVM alive, so queued events may be dropped at
                // shutdown.
                t.setDaemon(true);
                return t;
            }
        });
    }

    public String getColleagueName() {
        return COLLEAGUE_NAME;
    }

    @Override
    public ColleaguePriority getColleaguePriority() {
        return ColleaguePriority.NORMAL;
    }

    public int getMAX_SIZE() {
        return MAX_SIZE;
    }

    /**
     * Only updates the field; the thread pool built in the constructor keeps its size.
     */
    public void setMAX_SIZE(int mAX_SIZE) {
        MAX_SIZE = mAX_SIZE;
    }

    /**
     * Handle Workflow Service Event: STARTED, STOPPED, FAILED, CRASHED, CANCELLED.
     *
     */
    protected static class WFSEventHandlerBase implements Runnable {
        protected static final String MESSAGE_KEY = "messageKey";

        // Workflow process event
        protected WorkflowProcessEvent wfEvent;

        public WFSEventHandlerBase(WorkflowProcessEvent event) {
            wfEvent = event;
        }

        @Override
        public void run() {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Receive " + wfEvent.getType() + " event of template " + wfEvent.getProcess().getProcessDefinition().getName());
            }
            // Every exception from a handler is logged and swallowed so a failing event never
            // kills a pool thread or stops later events.
            try {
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
                    // Other event types are accepted but do nothing.
                    default:
                        break;
                    }
                }
            } catch (Exception ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        }

        protected WorkflowMessage sendOutgoingMsg(String msgUid, Map<String, String> params) {

            WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
            msgBuilder.createWorkflowMessage(msgUid, new ExecutionContext(wfEvent.getProcess().getRootToken()));
            WorkflowMessage request = msgBuilder.build();

            return sendMsg(request, params);
        }

        protected WorkflowMessage sendMANotifyMsg(String msgUid, Map<String, String> params) throws MalformedURLException {

            WorkflowMessageBuilder msgBuilder = new WorkflowMessageBuilder();
            msgBuilder.createWorkflowMessage(msgUid).messageType(WorkflowMessage.MessageType.notification);
            // The message key is taken out of the params so it is set on the message header and
            // not copied again as a parameter; the caller's map is changed.
            if (params.containsKey(MESSAGE_KEY)) {
                msgBuilder = msgBuilder.messageKey(params.get(MESSAGE_KEY));
                params.remove(MESSAGE_KEY);
            }
            msgBuilder.command("task-complete").source("http://Content-Management-Additional-Monitor");
            WorkflowMessage request = msgBuilder.build();

            return sendMsg(request, params);
        }

        /**
         * send Msg via Workflow message
         *
         * @param request
         * @param params
         * @return
         */
        private WorkflowMessage sendMsg(WorkflowMessage request, Map<String, String> params) {
            // All params are copied onto the request as values before routing.
            Set<Map.Entry<String, String>> paramSet = params.entrySet();
            Iterator<Map.Entry<String, String>> it = paramSet.iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> en = it.next();
                request.putValue(en.getKey(), en.getValue());
            }

            WorkflowMessage response = null;
            try {
                // Send the request
                IRouter msgSender = AdaptorRouterFactory.createAdaptorRouter(request.getMessageUID().getUID());
                LOGGER.debug(String.format("msgUid = %s, Destination = %s", request.getMessageUID().getUID(),
                        ( (AdaptorRouterImpl) msgSender ).getDestination()));
                response = msgSender.send(request);
            } catch (Exception e) {
                throw new RuntimeException("Fail to send message: " + request.getMessageUID().getUID(), e);
            }

            // A nack reply is turned into an exception carrying the reply's error-message
            // parameter, so callers only ever get non-nack responses back.
            if (WorkflowMessage.MessageType.nack == response.getType()) {
                throw new RuntimeException("Unexpected error: " + response.getParameterValue("error-message"));
            }

            return response;

        }

        /**
         * Check current message is for monitoring the status of workflow.
         *
         * @return
         */
        public boolean isMonitoredTarget() {
            return true;
        }

        /**
         * Empty hooks; subclasses override only the event types they care about.
         */
        public void handleStarted() {
            ;
        }

        public void handleCompleted() {
            ;
        }

        public void handleFailed() {
            ;
        }

        public void handleCrashed() {
            ;
        }

        public void handleCancel() {
            ;
        }

    }

}
