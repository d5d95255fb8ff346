package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class establishes a baseline for an initialization strategy to
 * send {@link WorkflowMessage messages} to the Adaptor.
 * 
 */
public abstract class MessageSendingIS extends
	AbstractInitializationStrategy {

    /**
     * This logger is registered under the inner command class name, so these messages appear under
     * that category rather than this class.
     */
    private static final Logger iLogger = 
	Logger.getLogger(MessageSendCommand.class);
    
    /** 
     * {@link #getConfiguration() configuration key} for the message unique 
     * identifier to send in the initialization message 
     */
    public final static String MESSAGE_UID_KEY = "_messageUID";
    
    /** 
     * {@link #getConfiguration() configuration key} for the payload properties 
     * to include in the initialize resource message (comma separated list of
     * property names).
     */
    public final static String PAYLOAD_PROPERTIES_KEY = "_payloadProperties";
    
    /** 
     * {@link #getConfiguration() configuration key} for the property that 
     * denotes the error message if initialization fails.
     */
    public final static String ERROR_MESSAGE_KEY = "_errorMessageProperty";
    
    /** 
     * {@link #getConfiguration() configuration key} for the retry delay in
     * seconds
     */
    public final static String RETRY_DELAY_KEY = "_retryDelay";
    
    /** 
     * {@link #getConfiguration() configuration key} for the initialization 
     * failure threshold.  The # needs to be a positive integer.  Infinite 
     * retry can be realized by setting the threshold to
     * {@link java.lang.Integer#MAX_VALUE}.
     */
    public final static String FAILURE_THRESHOLD_KEY = "_failureThreshold";
    
    /**
     * Creates {@link WorkflowMessage} that is eventually sent to the Adaptor.
     * This is defaulted to a {@link WorkflowMessage.MessageType#control} {@link WorkflowMessage}
     * using a unique identifier specified in the resource
     * {@link #getConfiguration() configuration}.
     * @return a {@link WorkflowMessage} of type 
     * {@link WorkflowMessage.MessageType#control}
     */
    protected WorkflowMessage constructInitializationMessage() {
	
	// retrieve message UID to send with the message.
	String messageUID = getConfiguration().get(MESSAGE_UID_KEY);
	
	// the message is a control message (send request, receive ack)
	WorkflowMessage message = 
	    WorkflowMessageFactory.createControlMessage(messageUID);
	
	// populate the payload for the message.
	constructMessagePayload(message);
	
	return message;
    }
    
    /**
     * Populates a {@link WorkflowPayload Payload} with properties that are 
     * expected by the {@link WorkflowMessage message} handler in the Adaptor.
     * <p>
     * The name of the properties to include in the payload are determined 
     * by the comma separated list associated with the 
     * {@link #PAYLOAD_PROPERTIES_KEY _payloadProperties} resource configuration 
     * property.
     * <p>
     * Sample configuration property:
     * <br><br> _payloadProperties=Property1,Property2,Property3 
     * 
     * @param message the message to include the payload with the 
     * configuration values.
     */
    protected void constructMessagePayload(WorkflowMessage message) {
	
	// A null message is ignored, so no configuration lookup happens for it.
	if (message == null) {
	    return;
	}
	
	String payloadProperties = getConfiguration().get(
		PAYLOAD_PROPERTIES_KEY);
	
	// populate payload
	WorkflowPayload payload = new WorkflowPayload();
	
	// With no _payloadProperties key, the payload stays empty. Otherwise "A, ,B" adds only A and
	// B, each with its own configuration value, which may be null.
	if (payloadProperties != null) {
	    
	    // construct payload property map
	    
	    String[] properties = payloadProperties.split(",");
	    for (String property : properties) {
		
		property = property.trim();
		
		if (property.length() > 0) {
		    
		    // only add non-empty properties
		    
		    String value = getConfiguration().get(property);
		    // The payload built here is attached to the message once it is filled in.
		    payload.putValue(property, value);
		}
	    }
	}
	
	message.setPayload(payload);
    }
    
    /**
     * @param response the routing service response to the initialization 
     * message.
     * @return true if the response indicates that the resource is fully 
     * initialized, false otherwise.
     */
    protected abstract boolean isInitializationComplete(
	    WorkflowMessage response);
    
    /**
     * Default behavior is to perceive an initialization error after a 
     * <b>null</b> or not <b>ack</b> response is received from the Adaptor.
     * @param response the routing service response to the initialization 
     * message.
     * @return true if the response indicates that initialization fails, 
     * false otherwise.
     */
    protected boolean isInitializationError(WorkflowMessage response) {
	// Any response type other than ack counts as an error, including a missing response.
	return (response == null || !(WorkflowMessage.MessageType.ack.equals(
		response.getType())));
    }
    
    /**
     * @return the error message key defined in the configuration for this 
     * resource
     */
    protected String getErrorMessageKey() {
	
	String key = null;
	
	key = getConfiguration().get(ERROR_MESSAGE_KEY);

	return key;
    }
    
    /**
     * 
     * @param response the routing service response to the initialization 
     * message.
     * @return the error message string inside the response determined by
     * the set key in resource configuration {@link #ERROR_MESSAGE_KEY}.  
     * <br><br>
     * An empty string is returned if the error key is not configured in the
     * resource {@link #getConfiguration() configuration}, or the response or
     * its payload is <b>null</b>.
     */
    protected String getErrorMessageInResponse(WorkflowMessage response) {
	
	String message = "";
	
	String key = getErrorMessageKey();
	
	if (key == null) {
	    // With no error key configured, the result is the empty string. With a key configured but
	    // absent from the payload, it is whatever getValue returns for that key.
	    return message;
	}
	
	if (response != null) {
	    
	    if (response.getPayload() != null) {
		
		WorkflowPayload payload = response.getPayload();
		message = payload.getValue(key);
	    }
	}
	
	return message;
    }
    
    /**
     * @return the initialization failure threshold number as defined by the
     * {@link #getConfiguration() resource configuration} or <b>1</b> if 
     * the configuration threshold is not available, invalid, or less than
     * <b>1</b>. 
     */
    protected int getInitializationFailureThreshold() {
	
    	int threshold = 1;
    	
    	String value = getConfiguration().get(FAILURE_THRESHOLD_KEY);
    	
    	try {
    	    if (value != null) {
    		// "0", "-5" and non-numeric text all give 1, so a single failure already reaches the
    		// threshold.
    		threshold = Integer.parseInt(value);
    		if (threshold < 1) {
    		    threshold = 1;
    		}
    	    }
    	}
    	catch (NumberFormatException nfe) {
    	    threshold = 1;
    	}
    	
    	return threshold;
    		
    }

    /**
     * Creates the {@link MessageSendCommand send message} initialization 
     * command that is executed repeatedly while the initialization is in
     * progress.
     */
    protected Runnable getInitializationCommand() {
	// A new command, and so a new failure counter, is created on each initializeResource call.
	return new MessageSendCommand();
    }

    /**
     * @return the retry delay value as defined by the
     * {@link #getConfiguration() resource configuration} or <b>30</b> if 
     * the configuration is not available or invalid. 
     */
    protected long getInitializationRetryDelay() {
	    long delay = 30;
	    
	    try {
	    	String value = getConfiguration().get(RETRY_DELAY_KEY);
	    	if (value != null) {
	    		// A non-numeric value falls back to 30, but "0" or a negative value is returned as
	    		// is and is later raised to 1 by the scheduler setup.
	    		delay = Long.parseLong(value);
	    	}
	    }
	    catch (Exception ex) {
	    	delay = 30;
	    }
	    	
	    return delay;
    }
    
    /**
     * A class that encapsulates the logic for sending an initialization
     * message to the Adaptor.  A {@link WorkflowMessage} is constructed and
     * sent to the Adaptor, with a determination of initialization state
     * derived from whether or not the response is considered to indicate that
     * initialization is complete ({@link #isInitializationComplete(WorkflowMessage) }). 
     */
    class MessageSendCommand implements Runnable {

    	/**
    	 * This counter is touched only by the single executor thread, so it needs no
    	 * synchronization. It resets only after a response that is not an error.
    	 */
    	private int consecutiveFailures = 0;
    	
		public void run() {
	    
	    	Resource resource = getResource();
	    	// A new destination is built from the current resource on every pass, so connection
	    	// changes take effect on the next retry.
	    	IDestination destination = (IDestination)DeviceTypeUtil.createDevice(resource);
	    	List<IDestination> targetDestinations = new ArrayList<IDestination>();
	    	
	    	targetDestinations.add(destination);
    		String name = "Resource[id=" + resource.getId() + "]: " +
    		resource.getName();

        	try {
        		
        		// assume failure
        		WorkflowMessage response = null;
        		
            	String errorMessage = null;
            	Throwable error = null;
            	boolean isFailed = false;
        		
            	try {
            		
                	iLogger.debug("Sending Initialization Message for " + name);
    		
    				WorkflowMessage message = constructInitializationMessage();
    		
    				RoutingServiceFactory factory = RoutingServiceFactory.newInstance();
    				IRoutingService service = factory.createRoutingService();
    	
    				// An exception from building, routing or sending is recorded here so the
    				// threshold check below still runs.
    				response = service.send(message, targetDestinations);
            	}
    			catch (Exception ex) {
    				isFailed = true;
            		int failureCount = consecutiveFailures + 1;
            		errorMessage = "Initialization Error for " + name + 
            			" when attempting to send message to the Adaptor" + " " +
            			"(Consecutive Error Count=" + failureCount + ")" + "." ;
                	error = ex;
    			}
    			
    			
    			// determine if the response indicates an error, which "may" 
    			// include an indication as to "why".
    			
    			if (isFailed) {
    			    
    				// failed => already true.
    				consecutiveFailures++;
    			}
    			else if (isInitializationError(response)) {
    				
    				consecutiveFailures++;
    				
        			String msg = getErrorMessageInResponse(response);
        			errorMessage = "Initialization Error for " + name + ": " + msg;
    			}
    			else {
    				
    				// success!!
    				consecutiveFailures = 0;
    				
    				// determine if initialization is complete
    				if (isInitializationComplete(response)) {
    				    // The success event can fire on every pass until stop is called. Only the
    				    // schedule owner ends the retries.
    				    ResourceInitializationEvent event = createEvent(null, null);
    				    fireInitializationSuccessEvent(event);
    				}
    				
    			}

    			// Once the threshold is reached, every later failed pass fires the failure event
    			// again, because the counter is never reset here. With threshold 3, passes 3, 4, 5
    			// and so on each fire it.
    			if (consecutiveFailures >= getInitializationFailureThreshold()) {
    				ResourceInitializationEvent event = 
    				    createEvent(errorMessage, error);
    				fireInitializationFailureEvent(event);
    			}
    			else if (consecutiveFailures > 0) {
    				if (error != null) {
    					iLogger.warn(errorMessage, error);
    				}
    				else {
    					iLogger.warn(errorMessage);
    				}
    			}
    			
        	}
    		// catch any un-handled failures.  these are bad!
    		catch (Exception ex) {
    			// This catch keeps the scheduled task alive. An exception escaping run would
    			// silently cancel all later runs of scheduleWithFixedDelay.
    			iLogger.error("Failure in the Initialization Thread for " + 
    				name + ", this should never happen.", ex);
    		}		
	    
		}
		
		private ResourceInitializationEvent createEvent(String message, Throwable error) {
			
			ResourceInitializationEvent event = null;
			// The outer strategy, not this command, is the event source.
			Object source = MessageSendingIS.this;
			Resource resource = MessageSendingIS.this.getResource();
			event = new ResourceInitializationEvent(source, resource, 
				message, error);
			
			return event;
		}
    }
}
