package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.comm.routing.RoutingServiceFactory;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Default HeartBeat Strategy that is responsible for periodically sending the heart beat message
 * to a resource.  Once the number of consecutive heart beat failures reaches the configured
 * threshold, a heart beat failure event is fired.
 */
public class MessageSendingHBS extends AbstractHeartBeatStrategy {

    /**
     * Logs under the inner command's class name rather than this class.
     */
    private static final Logger hbLogger = Logger.getLogger(MessageSendCommand.class);

    public static final String MESSAGE_UID_KEY = "_messageUID";
    public static final String PAYLOAD_PROPERTIES_KEY = "_payloadProperties";
    public static final String ERROR_MESSAGE_KEY = "_errorMessageProperty";
    public static final String HEARTBEAT_FAILURE_THRESHOLD = "_failureThreshold";

    /**
     * Return the command to be run for monitoring the heartbeat.
     */
    @Override
    protected Runnable getHeartBeatCommand() {

        return new MessageSendCommand();
    }

    /**
     * Construct the heartbeat message that is sent to the resource controller
     * that will monitor the connection to the resource.  This method will use
     * the configured properties to assemble the message.
     */
    protected WorkflowMessage constructHeartBeatMessage() {

        // Both the control message uid and the payload come from this strategy's configuration.
        String messageUID = getConfiguration().get(MESSAGE_UID_KEY);
        WorkflowMessage message = WorkflowMessageFactory.createControlMessage(messageUID);
        constructMessagePayload(message);

        return message;
    }

    /**
     * For every property listed in the PAYLOAD_PROPERTIES_KEY, locate that value in the
     * configuration values and add to the payload of the heart beat message.
     *
     * @param message to update payload on
     */
    protected void constructMessagePayload(WorkflowMessage message) {

        if (message == null) return;

        //--- Determine the set of properties to add
        String payloadProperties = getConfiguration().get(PAYLOAD_PROPERTIES_KEY);

        //--- And add them to the payload
        WorkflowPayload payload = message.getPayload();

        // PAYLOAD_PROPERTIES_KEY holds a comma separated list of property names; for example " a,
        // ,b" adds a and b and skips the blank entry. Each value is read from the same
        // configuration and may be null.
        if (payloadProperties != null) {
            //--- Split if necessary
            String[] properties = payloadProperties.split(",");

            for (String property : properties) {

                property = property.trim();

                if (property.length() > 0) {
                    String value = getConfiguration().get(property);
                    payload.putValue(property, value);
                }
            }
        }
    }


    /**
     * Returns the error message property key that is used
     * to retrieve the error from the heartbeat message response payload.
     *
     * @return property key use to read the error from the payload
     */
    protected String getErrorMessageKey() {
        String key = null;

        key = getConfiguration().get(ERROR_MESSAGE_KEY);
        return key;
    }

    /**
     * Returns an empty string when no error key is configured, but can return null when the
     * payload lacks that key.
     */
    protected String getErrorMessageInResponse(WorkflowMessage response) {
        String message = "";
        String key = getErrorMessageKey();

        if (key == null) return message;

        if (response != null && response.getPayload() != null) {
            WorkflowPayload payload = response.getPayload();
            message = payload.getValue(key);
        }

        return message;
    }


    /**
     * Only an ack counts as success; a null response or any other type is a failure.
     */
    protected boolean isHeartBeatSuccess(WorkflowMessage response) {
        return (response != null) && WorkflowMessage.MessageType.ack.equals(response.getType());
    }

    /**
     * Returns the number of consecutive heartbeat failures (before an error is reported) that is
     * allowed.
     * @return count of consecutive heartbeat errors allowed
     */
    protected int getHeartBeatFailureThreshold() {

        // Missing, unparsable or below-one values all become 1, so a single failure is enough to
        // report.
        int threshold = 1;

        String value = getConfiguration().get(HEARTBEAT_FAILURE_THRESHOLD);

        try {

            if (value != null) {
                threshold = Integer.parseInt(value);

                //--- Ensure that some reasonable value is used
                if (threshold < 1) threshold = 1;
            }

        } catch (NumberFormatException nfe) {

            threshold = 1;
        }

        return threshold;
    }

    //================================================================================
    //===
    //===   Command that is run to send heartbeats for a given resource
    //===
    //================================================================================

    class MessageSendCommand implements Runnable {

        /**
         * Kept per command instance, which lives for one scheduled run of monitoring, so the count
         * spans successive heartbeats.
         */
        private int consecutiveHeartBeatFailure = 0;


        @Override
        public void run() {

            final Resource hbResource = MessageSendingHBS.this.getResource();
            String name = "Resource[id=" + hbResource.getId() + "]: " + hbResource.getName();

            try {

                WorkflowMessage response = null;
                String errorMessage = null;
                Throwable error = null;
                boolean isFailed = false;

                try {
                    hbLogger.debug("Sending HeartBeat Message for " + name);

                    ResourceType resourceType = hbResource.getResourceType();
                    //--- Create the destination to send the message to
                    String connectionType = resourceType.getHeartbeatConnectionType().getDisplayName();
                    String connectionString = hbResource.getHeartbeatConnectionString();
                    IDestination destination = (IDestination) DeviceTypeUtil.createDevice(connectionType, connectionString);

                    List<IDestination> targetDestinations = new ArrayList<IDestination>();
                    targetDestinations.add(destination);

                    WorkflowMessage heartbeatMessage = constructHeartBeatMessage();
                    RoutingServiceFactory factory = RoutingServiceFactory.newInstance();
                    IRoutingService service = factory.createRoutingService();
                    response = service.send(heartbeatMessage, targetDestinations);

                } catch (Exception ex) {

                    isFailed = true;
                    // The counter is only bumped after the try, so the message reports the count
                    // this failure will produce; for example two earlier failures give 3.
                    int failureCount = consecutiveHeartBeatFailure + 1;

                    errorMessage = "HeartBeat Error for " + name + " when attempting to send message to the Adaptor " +
                                   "(Consecutive Error Count=" + failureCount + ").";
                    error = ex;
                }


                // A send exception and a non-ack reply both count as failures; only a send
                // exception carries a throwable.
                if (isFailed) {
                    consecutiveHeartBeatFailure++;

                } else if (isHeartBeatSuccess(response)) {

                    //--- HeartBeat Success, reset consecutive errors
                    consecutiveHeartBeatFailure = 0;
                    ResourceHeartBeatEvent event = createEvent(null, null);
                    fireHeartBeatSuccessEvent(event);

                } else {

                    consecutiveHeartBeatFailure++;

                    String msg = getErrorMessageInResponse(response);
                    errorMessage = "HeartBeat Error for " + name + ": " + msg;
                }

                // Once the threshold is reached, a failure event fires on every further failing
                // run, not just the first, until a success resets the count; below it failures are
                // only logged.
                if (consecutiveHeartBeatFailure >= MessageSendingHBS.this.getHeartBeatFailureThreshold()) {
                    ResourceHeartBeatEvent event = createEvent(errorMessage, error);
                    fireHeartBeatFailureEvent(event);

                } else if (consecutiveHeartBeatFailure > 0) {

                    if (error != null) {
                        hbLogger.warn(errorMessage, error);

                    } else {
                        hbLogger.warn(errorMessage);
                    }
                }

            } catch (Exception ex) {
                //--- Keep unexpected errors from escaping the scheduled monitoring task.
                hbLogger.error("Failure in the HeartBeat Monitoring Thread for " + name + ", this should never happen.", ex);
            }

        }

        private ResourceHeartBeatEvent createEvent(String message, Throwable error) {
            ResourceHeartBeatEvent event = null;

            Object source = MessageSendingHBS.this;
            Resource hbResource = MessageSendingHBS.this.getResource();
            event = new ResourceHeartBeatEvent(source, hbResource, message, error);

            return event;
        }

    }

}
