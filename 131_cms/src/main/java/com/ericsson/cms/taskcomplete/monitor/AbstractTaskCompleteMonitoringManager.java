/*
 * Runs a subclass-supplied completion check on a dedicated scheduled thread and publishes
 * task-complete workflow notifications to RabbitMQ. initMonitor starts the schedule and creates
 * the message sender, and terminateMonitor stops the schedule so initMonitor can start it again.
 * sendTaskCompleteMessage builds a notification message, turns it into a SOAP envelope through an
 * adaptor router, and publishes it with a synchronous confirm. All instances share one
 * RabbitMQService, which is created on first use. The registry, connection string and notification
 * UID are set through setters before use.
 */
package com.ericsson.cms.taskcomplete.monitor;

import com.ericsson.cms.action.client.routing.AdaptorRouterFactory;
import com.ericsson.cms.action.client.routing.AdaptorRouterImpl;
import com.ericsson.cms.neptune.rabbitmq.sender.MessageSender;
import com.ericsson.cms.neptune.rabbitmq.sender.support.MessagePropertiesSetter;
import com.ericsson.cms.neptune.rabbitmq.service.RabbitMQService;
import com.ericsson.cms.prepack.cache.entity.IDistributedObject;
import com.ericsson.cms.prepack.common.AsyncResponseMQConfiguration;
import com.ericsson.cms.taskcomplete.monitor.registry.ITaskRegistry;
import com.ericsson.cms.taskcomplete.monitor.workflowmessage.builder.WorkflowMessageBuilder;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class AbstractTaskCompleteMonitoringManager<T extends IDistributedObject> {
    private static final Logger logger = new TitleWoContextLogger( Logger.getLogger( AbstractTaskCompleteMonitoringManager.class ) );

    /**
     * Used when pollinqFrequencySeconds is zero or negative; for example, an unset field (0) gives
     * a check every 60 seconds.
     */
    private static final long DEFAULT_POLLING_FREQUENCY = 60L;

    /**
     * Non-null only between initMonitor and terminateMonitor, so a second initMonitor call sees it
     * and returns without starting another thread.
     */
    private ScheduledExecutorService cacheChecker;

    private String monitorName = "TaskCompleteMonitor";

    private long pollinqFrequencySeconds;

    private String resourceName;

    private String connectionString;

    private String notificationMessageUID;

    private ITaskRegistry<T> taskRegistry;
    
    private static final String ASYNC_RESPONSE_QUEUE_EXCHANGE   = "cms.exchange.async.response";
    
    /**
     * Static, so every manager instance and subclass shares one RabbitMQ service.
     */
    private static RabbitMQService rabbitMQService;
    
    /**
     * Stays null until initMessageSender runs, so sendTaskCompleteMessage depends on initMonitor
     * or initMessageSender having been called.
     */
    private MessageSender messageSender;
    
    public synchronized void initMonitor() {
        if (cacheChecker != null) {
            logger.warn(
                    "Attempting to start Title Complete Checking Thread for " + resourceName + " when the thread has already been started, ignoring command.");
            return;
        }

        // A daemon thread does not keep the JVM alive on shutdown, and the thread name carries the
        // monitor name so it can be found in thread dumps.
        cacheChecker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setDaemon(true);
            t.setName("taskCompleteChecker-" + getMonitorName());
            return t;
        });

        // The subclass is asked for the check once per start, and the scheduler reruns that same
        // instance on every tick.
        Runnable command = createTaskCompleteMonitorThread();
        long frequency = pollinqFrequencySeconds > 0 ? pollinqFrequencySeconds : DEFAULT_POLLING_FREQUENCY;
        // An initial delay of 0 runs the first check at once. On a single thread, runs never
        // overlap.
        cacheChecker.scheduleAtFixedRate(command, 0, frequency, TimeUnit.SECONDS);
        initMessageSender();
    }
    
    /**
     * The first call here creates and starts the shared RabbitMQ service.
     */
    public void initMessageSender(){
    	messageSender = new MessageSender(getRabbitMQService().getRabbitTemplate());
    }
    
    /**
     * Nothing is returned or thrown, because every failure, including a null messageSender, is
     * caught and logged below.
     */
    public void sendTaskCompleteMessage(String messageKey, Map<String, Object> params){    	
    	try {
    		WorkflowMessageBuilder messageBuilder = new WorkflowMessageBuilder();
    		messageBuilder = messageBuilder.createWorkflowMessage(getNotificationMessageUID()).notificationType().taskCompleteCommand().source(connectionString);
    			
    		// A null or empty key leaves the message without a key.
    		if(messageKey != null && !messageKey.isEmpty()){
    			messageBuilder = messageBuilder.messageKey(messageKey);
    		} 
    		
    		// Each map entry becomes one message parameter, and a null map adds none.
    		if(params != null){
    			for(Map.Entry<String, Object> param : params.entrySet()){
    				messageBuilder=messageBuilder.parameters(param.getKey(), param.getValue());
    			}
    		}
    		
    		WorkflowMessage request = messageBuilder.build();
    		// The router is chosen from the built message's UID. A router of another type fails
    		// the cast, and that failure is logged by the catch below.
    		AdaptorRouterImpl msgSender = (AdaptorRouterImpl)AdaptorRouterFactory.createAdaptorRouter( request.getMessageUID().getUID() );
    		logger.debug( String.format( "msgUid = %s, Destination = %s", request.getMessageUID().getUID(), msgSender.getDestination() ) );
    		// Replaces the outgoing message's headers with an empty map before sending.
    		MessagePropertiesSetter  messagePostProcessor  = msg -> { 
    			Map<String, Object> headers = new HashMap<>( 1 );
           		msg.setHeaders( headers );
           		return msg;
    		};    		
    		String payload = msgSender.createSoapEnvelopeContent( request ); 			
      
    		// Publishes with an empty routing key. A false confirm is only logged and is not
    		// retried.
    		if( false == messageSender.sendWithSyncConfirm(ASYNC_RESPONSE_QUEUE_EXCHANGE, "", payload, messagePostProcessor) ) {
    			logger.error("Failed to send the message to queue.");
    		}else{
    			logger.info("Message: "+payload+" is sent to message queue by Task complete monitor.");
    		}
        } catch ( Exception e ) {
            logger.error( e.getMessage(), e );
        }
    }

    /**
     * Synchronized, like initMonitor; shutdown lets an already running check finish, and a
     * later initMonitor can start a new executor.
     */
    public synchronized void terminateMonitor() {
        if (cacheChecker != null) {
            cacheChecker.shutdown();
            cacheChecker = null;
        }
    }

    /**
     * Called once per initMonitor, and the result is the Runnable scheduled there.
     */
    protected abstract BaseTaskCompleteMonitor<T> createTaskCompleteMonitorThread();

    public ITaskRegistry<T> getTaskRegistry() {
        return taskRegistry;
    }

    public void setTaskRegistry(ITaskRegistry<T> taskRegistry) {
        this.taskRegistry = taskRegistry;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getNotificationMessageUID() {
        return notificationMessageUID;
    }

    public void setNotificationMessageUID(String notificationMessageUID) {
        this.notificationMessageUID = notificationMessageUID;
    }

    public String getMonitorName() {
        return monitorName;
    }

    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public long getPollinqFrequencySeconds() {
        return pollinqFrequencySeconds;
    }

    public void setPollinqFrequencySeconds(long pollinqFrequencySeconds) {
        this.pollinqFrequencySeconds = pollinqFrequencySeconds;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
    
	/**
	 * On the first call, creates the service from AsyncResponseMQConfiguration and starts it.
	 * Later calls return that same instance.
	 */
	public static RabbitMQService getRabbitMQService() {
	    if ( rabbitMQService == null ) {
	       	
	    	rabbitMQService = new RabbitMQService( AsyncResponseMQConfiguration.class );
	    	rabbitMQService.start();
	           
	    }
	    return rabbitMQService;
	}
	
	
}
