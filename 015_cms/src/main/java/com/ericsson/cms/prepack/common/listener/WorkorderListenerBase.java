package com.ericsson.cms.prepack.common.listener;

import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.prepack.common.AsyncResponseMQConfiguration;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.core.event.ColleaguePriority;
import com.sysavio.workflow.core.event.IColleague;
import com.sysavio.workflow.core.event.WorkflowEvent;
import com.sysavio.workflow.driver.event.WorkflowProcessEvent;

import java.io.IOException;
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

    private static RabbitMQService rabbitMQService;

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
        if (!handler.isEventShouldBeHandled()) {
            return;
        }
        preHook((WorkflowProcessEvent) event);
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
     * Called on the listener's thread for each event that its handler will handle, before the
     * handler is queued; subclasses override it, e.g. to record the event first.
     */
    protected void preHook(WorkflowProcessEvent wfEvent) {
        // empty method
    }

    /**
     * Lazily creates one shared RabbitMQ service (connection "async-message-response") for all
     * event handlers, which send their MQ notifications through it.
     */
    public static RabbitMQService getRabbitMQService() {
        if (rabbitMQService == null) {
            rabbitMQService = new RabbitMQService(AsyncResponseMQConfiguration.class);
            rabbitMQService.start();
        }
        return rabbitMQService;
    }

}
