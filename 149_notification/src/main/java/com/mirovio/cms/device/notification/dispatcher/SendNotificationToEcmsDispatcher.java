package com.mirovio.cms.device.notification.dispatcher;

import com.ericsson.cms.prepack.common.util.ObjectLoadingException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.cms.device.notification.entity.NotificationBody;
import com.mirovio.cms.device.notification.entity.WorkOrderDetails;
import com.mirovio.cms.device.notification.exception.NotificationException;
import com.mirovio.cms.device.notification.util.NotificationProperties;
import com.mirovio.neptune.common.http.CommonHttpClient;
import com.mirovio.neptune.common.http.ResponseEntity;
import com.mirovio.neptune.common.http.SSLMode;
import com.mirovio.neptune.common.http.retry.SimpleRetryPolicy;
import com.mirovio.neptune.common.http.util.HttpMethod;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.util.JsonObjectMapper;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Dispatcher for notification service. Send notification via http POST request
 */
public class SendNotificationToEcmsDispatcher extends AbstractNotificationMessageDispatcher {

    private static final String STATUS_FAILED = "failed";
    private static final String TIMEZONE_UTC = "UTC";
    private static final String TITLE_ID = "titleId";
    private static final String WORK_ORDER_ID = "workOrderId";
    private static final String IDENTIFIER = "identifier";
    private static final String STATUS = "status";
    private static final String OPERATION = "operation";
    private static final String FAILURE_REASON = "failureReason";
    private static final String ADDITIONAL_INFO_FIELDS = "additionalInfoFields";
    private static final String ADDITIONAL_INFO_VALUES = "additionalInfoValues";
    private static final String TIMESTAMP = "timestamp";
    private static final String HOST_NAME_WATCHPOINT_APP = "app";
    private static final String TITLE_DETAILS_HREF_FORMAT = "https://%s:8443/services/titles/%d";
    private static final String TITLE_VIEW_LINK_FORMAT = "https://%s:8443/portal/#Content.Search.Id=%d";
    private static final String WORK_ORDER_HREF_FORMAT = "https://%s:8443/v1/workflow/processes/%d";
    private static final String WORK_ORDER_DETAIL_FORMAT = "/v1/workflow/processes/%d";
    private static final String WORK_ORDER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS";
    private static final String NOTIFICATION_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    protected static final String DEFAULT_RETRY_COUNT = "3";
    private static final String DEFAULT_RETRY_INTERVAL_IN_SECONDS = "5";

    private ObjectMapper mapper = new ObjectMapper();


    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SendNotificationToEcmsDispatcher.class));

    /**
     * The name of the destination resource.
     */
    private String resource;

    /**
     * Default empty constructor.
     */
    public SendNotificationToEcmsDispatcher() {
        super();
    }

    /**
     * Constructor with dispatcher configuration and Resource information.
     *
     * @param conf configuration
     * @param destination Resource information
     */
    public SendNotificationToEcmsDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(final WorkflowMessage workflowMessage) {
        validateRequiredInputFields(workflowMessage);
        // Set on every call before any property lookup, because all NotificationProperties reads
        // are keyed by this destination name; the field is shared state, so one instance handling
        // two calls at once could mix resources.
        resource = getDestination().getName();
        try {
            // Create the request body
            final String body = createRequestBody(workflowMessage);
            logger.info(String.format("The request body is: %s", body));

            final ResponseEntity responseEntity = sendPostRequest(body);

            final WorkflowMessage response = WorkflowMessageFactory.createAckMessage(workflowMessage);
            // The ACK is built first but discarded if the status is 400 or above; the thrown
            // NotificationException is rewrapped below and ends as a NACK in send.
            if (responseEntity.getStatusCode() >= 400 ) {
                throw new NotificationException(
                        "Get error response: " + responseEntity.getStatusCode() + ":" + responseEntity.getBody());
            }

            response.putValue("result", responseEntity.getBody());
            logger.debug(String.format("The Response body is: %s", responseEntity.getBody()));

            return response;
        } catch (InterruptedException e) {
            // Restore the interrupted status
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (final Exception e) {
            throw new NotificationException("Notificating to external failed. " + e.getMessage(), e);
        }
    }

    /**
     * Prepare the JSON request body with notification content
     *
     * @param workflowMessage {@link WorkflowMessage}
     * @return String request body.
     * @throws ObjectLoadingException when failed to read configuration
     * @throws UnknownHostException when can't figure out the CMS host
     * @throws DispatcherException when an additional info parameter is not a list
     * @throws ParseException when the timestamp can't be parsed
     * @throws InterruptedException when interrupted while waiting for retry
     * @throws JsonProcessingException when the work order details can't be read
     */
    protected String createRequestBody(final WorkflowMessage workflowMessage) throws ObjectLoadingException, UnknownHostException, DispatcherException, ParseException, InterruptedException, JsonProcessingException {
        final Long titleId = Util.getLongValue(workflowMessage, TITLE_ID);
        logger.debug(String.format("Title ID: %s", titleId));
        final String identifier = Util.getStringValueTrimmed(workflowMessage, IDENTIFIER);
        logger.debug(String.format("Identifier of the title: %s", identifier));
        final String operation = Util.getStringValueTrimmed(workflowMessage, OPERATION);
        logger.debug(String.format("Title operation: %s", operation));
        final String status = Util.getStringValueTrimmed(workflowMessage, STATUS);
        logger.debug(String.format("Title operation status: %s", status));
        String timestamp = Util.getStringValueTrimmed(workflowMessage, TIMESTAMP);
        logger.debug(String.format("The timestamp to send the notification: %s", timestamp));

        final String host = getHost();

        final String titleDetailsHref = String.format(TITLE_DETAILS_HREF_FORMAT, host, titleId);
        logger.debug(String.format("Title details reference: %s", titleDetailsHref));
        final String titleViewLink = String.format(TITLE_VIEW_LINK_FORMAT, host, titleId);
        logger.debug(String.format("Title view link: %s", titleViewLink));

        final List<String> additionalInfoFieldList = getListParameter(workflowMessage, ADDITIONAL_INFO_FIELDS);
        logger.debug(String.format("The additional field list: %s", additionalInfoFieldList));
        final List<String> additionalInfoValueList = getListParameter(workflowMessage, ADDITIONAL_INFO_VALUES);
        logger.debug(String.format("The additional vale list: %s", additionalInfoValueList));

        final NotificationBody notificationBody = new NotificationBody(identifier, status, operation,
                titleDetailsHref, titleViewLink);

        final Long workOrderId = Util.getLongValue(workflowMessage, WORK_ORDER_ID);

        // An explicit timestamp skips the lookup; otherwise the work order end time is used,
        // falling back to its error time. Both may be null or empty, which convertTimestampFormat
        // turns into "".
        if (StringUtils.isBlank(timestamp)) {
            final WorkOrderDetails workOrderDetails = getWorkOrderDetails(workOrderId);
            timestamp = workOrderDetails.getEnd() != null ? workOrderDetails.getEnd() : workOrderDetails.getErrorTime();
        }
        notificationBody.setTimestamp(convertTimestampFormat(timestamp));

        // When it is failed, the failure reason and work order link is needed
        if (STATUS_FAILED.equalsIgnoreCase(status)) {
            final String failureReason = Util.getStringValueTrimmed(workflowMessage, FAILURE_REASON);
            logger.debug(String.format("Failure reason: %s", failureReason));
            notificationBody.setFailureReason(failureReason);

            final String workOrderHref = String.format(WORK_ORDER_HREF_FORMAT, host, workOrderId);
            logger.debug(String.format("Work order reference: %s", workOrderHref));
            notificationBody.setWorkOrderHref(workOrderHref);
        }

        // Format the additional info fields
        if (!additionalInfoFieldList.isEmpty() && additionalInfoFieldList.size() == additionalInfoValueList.size()) {
            final Map<String, String> additionalInfoMap = new HashMap<>();
            for (int i = 0; i < additionalInfoFieldList.size(); i++) {
                additionalInfoMap.put(additionalInfoFieldList.get(i), additionalInfoValueList.get(i));
            }
            notificationBody.setAdditionalInfo(additionalInfoMap);
        }

        return JsonObjectMapper.toJsonString(notificationBody);
    }

    /**
     * Convert the time format for external notification.
     *
     * @param inputTime the time to be converted.
     * @return the converted time.
     * @throws ParseException Error when parse the time.
     * @throws ObjectLoadingException Error when getting the time zone.
     */
    private String convertTimestampFormat(final String inputTime) throws ParseException, ObjectLoadingException {
        // Blank input gives an empty timestamp rather than an error, which is how a deleted work
        // order is sent without a time.
        if (StringUtils.isBlank(inputTime)){
            return "";
        }

        // Input is parsed in the JVM default zone and rendered in the configured zone, UTC by
        // default. Example: "2024-01-02 10:00:00:000" parsed in UTC+1 yields
        // "2024-01-02T09:00:00.000".
        final SimpleDateFormat inputFormat = new SimpleDateFormat(WORK_ORDER_TIME_FORMAT);
        final SimpleDateFormat outputFormat = new SimpleDateFormat(NOTIFICATION_TIME_FORMAT);
        final String outputTimeZone = NotificationProperties
                .getStringPropertyWithDefaultValue(resource, "notification.timezone", TIMEZONE_UTC);

        outputFormat.setTimeZone(TimeZone.getTimeZone(outputTimeZone));

        return outputFormat.format(inputFormat.parse(inputTime));
    }

    /**
     * Get the CMS host.
     *
     * @return The CMS host.
     * @throws ObjectLoadingException when failed to read configuration
     * @throws UnknownHostException when can't figure out the CMS host
     */
    private String getHost() throws ObjectLoadingException, UnknownHostException {
        final String hostFromProperties = NotificationProperties.getStringProperty(resource, "notification.cms.host");
        // The configured host wins; otherwise the address the name "app" resolves to is used,
        // which throws UnknownHostException if it does not resolve.
        final String host = StringUtils.isNotBlank(hostFromProperties) ? hostFromProperties : getHostForApp();

        if (StringUtils.isBlank(host)) {
            throw new NotificationException("ERROR: failed to get CMS host.");
        }

        logger.debug(String.format("CMS host: %s", host));

        return host;
    }

    /**
     * Try to get host with the host name.
     * @return The CMS host.
     * @throws UnknownHostException when can't figure out the CMS host
     */
    private String getHostForApp() throws UnknownHostException {
        return InetAddress.getByName(HOST_NAME_WATCHPOINT_APP).getHostAddress();
    }

    /**
     * Get the work order details.
     *
     * @param workOrderId the work order id.
     * @return the work order details. The end time is empty if the work order is not found.
     * @throws InterruptedException when failed sleeping for retry.
     * @throws JsonProcessingException when the response can't be read as work order details.
     * @throws ObjectLoadingException when failed get the value of configuration.
     */
    private WorkOrderDetails getWorkOrderDetails(final Long workOrderId) throws InterruptedException, JsonProcessingException, ObjectLoadingException {

        // Create the HTTP client
        final CommonHttpClient client =
                new CommonHttpClient.CommonHttpClientBuilder()
                        .sslMode(SSLMode.CERT)
                        .build();

        // A non-numeric property throws NumberFormatException here, which performOperation wraps
        // like any other failure.
        final Integer retryMax = Integer.parseInt(NotificationProperties.getStringPropertyWithDefaultValue(resource,
                "workorder.details.retry.max", DEFAULT_RETRY_COUNT));
        final Integer retryInterval  = Integer.parseInt(NotificationProperties.getStringPropertyWithDefaultValue(resource,
                "workorder.details.retry.interval.seconds", DEFAULT_RETRY_INTERVAL_IN_SECONDS));
        logger.debug(String.format("Get retry max: %s, and retry count: %s", retryMax, retryInterval));

        // Set the retry policy
        setRetryPolicy(client, retryMax, retryInterval);

        // Set the header of the request
        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // initialize response
        String url = String.format(WORK_ORDER_DETAIL_FORMAT, workOrderId);
        logger.debug(String.format("Get work order details via: %s", url));
        ResponseEntity response = new ResponseEntity();
        int currentRetryTimes = 0;
        int responseStatus = 0;
        // Up to retryMax + 1 requests are made, each followed by a sleep when unsuccessful,
        // including after the last. With the defaults that is 4 calls and about 20 seconds of
        // waiting, on top of the client's own retries on IOException.
        while (currentRetryTimes <= retryMax) {
            response = client.sendHttpRequest(url, null, HttpMethod.GET, headers);
            String responseBody = response.getBody();
            responseStatus = response.getStatusCode();
            logger.info(String.format("Get work order details: %s, status code: %s", responseBody, responseStatus));

            // A 200 without end or error time counts as not ready and is retried, because the work
            // order may still be running.
            if (Response.Status.OK.getStatusCode() == responseStatus && !workOrderDetailsNotValid(responseBody)) {
                return mapper.readValue(responseBody, WorkOrderDetails.class);
            } else {
                // Count in the retried times, even though it is the success response but no work order end time
                currentRetryTimes++;
                // Retry after interval
                Thread.sleep(retryInterval * 1000L);
            }
        }

        // Work order is deleted, return empty time to sent the notification without time
        // or work order may not exist
        if (Response.Status.NOT_FOUND.getStatusCode() == responseStatus) {
            final WorkOrderDetails workOrderDetails = new WorkOrderDetails();
            workOrderDetails.setEnd("");
            return workOrderDetails;
        }

        // Return error status
        final String errorMessage = String.format("Response status code is %s, error message: %s",
                response.getStatusCode(), response.getBody());
        logger.error(errorMessage);
        // Thrown as unchecked, so it too ends as a NACK in send.
        throw new IllegalStateException(errorMessage);
    }

    /**
     * Set retry policy
     *
     * @param client HTTP client
     * @param retryMax max retry times
     * @param retryInterval retry interval
     */
    private void setRetryPolicy(final CommonHttpClient client, final Integer retryMax, final Integer retryInterval) {
        final SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy();
        retryPolicy.setMaxAttempts(retryMax);
        retryPolicy.setRetryInterval(retryInterval);
        // The client retries only on IOException; HTTP error statuses come back as responses and
        // are checked by the caller.
        retryPolicy.setRetryOnExceptions(new Class[]{IOException.class});
        client.setRetryPolicy(retryPolicy);
    }

    /**
     * Figure out the work order details is valid or not
     *
     * @param reponseBody work order details
     * @return false when there are end time in.
     * @throws JsonProcessingException when the body can't be read as work order details
     */
    private boolean workOrderDetailsNotValid(final String reponseBody) throws JsonProcessingException {
        if (StringUtils.isBlank(reponseBody)) {
            return true;
        }

        final WorkOrderDetails workOrderDetails = mapper.readValue(reponseBody, WorkOrderDetails.class);

        if (workOrderDetails == null) {
            return true;
        }
        return workOrderDetails.getEnd() == null && workOrderDetails.getErrorTime() == null;
    }

    /**
     * Send post request for notification
     *
     * @param body Request body.
     * @return Response Return response.
     * @throws ObjectLoadingException When failed to read property.
     */
    private ResponseEntity sendPostRequest(final String body) throws ObjectLoadingException {
        final CommonHttpClient client =
                new CommonHttpClient.CommonHttpClientBuilder()
                        .sslMode(SSLMode.CERT)
                        .build();

        final int retryMax = Integer.parseInt(NotificationProperties.getStringPropertyWithDefaultValue(resource, "notification.policy.retry.max", DEFAULT_RETRY_COUNT));
        final int retryInterval = Integer.parseInt(NotificationProperties.getStringPropertyWithDefaultValue(resource, "notification.policy.retry.interval.seconds", DEFAULT_RETRY_INTERVAL_IN_SECONDS));
        setRetryPolicy(client, retryMax, retryInterval);

        // Set the header of the request
        final Map<String, String> header = assembleHeader();

        // Get the notification API for POST and send the request
        final String notificationURI = NotificationProperties.getStringProperty(resource, "ecms.api.notification");
        // Only HTTPDevice destinations carry a URL; any other destination type is rejected as
        // empty.
        String url = (getDestination() instanceof HTTPDevice) ? ((HTTPDevice) getDestination()).getUrl() : "";
        if ("".equals(url)) {
            throw new IllegalArgumentException("Destination is empty, please check the connection string of Resource.");
        }
        // The configured notification path is appended as is, so it must begin with the separator
        // the base URL lacks.
        url += StringUtils.isBlank(notificationURI) ? "" : notificationURI;
        logger.debug(String.format("Send out notification url: %s", url));

        return client.sendHttpRequest(url, body, HttpMethod.POST, header);

    }

    /**
     * Get headers for HTTP request.
     *
     * @return Header key-value for http request
     * @throws ObjectLoadingException when failed to configuration information
     */
    private Map<String, String> assembleHeader() throws ObjectLoadingException {
        final Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/json");
        final Map<String, String> propertyMap = NotificationProperties
                .getStringPropertyByPrefix(resource, "notification.header.keyvalue");
        if (!propertyMap.isEmpty()) {
            // Configured headers are added after the default, so they can override Content-Type.
            header.putAll(propertyMap);
        }
        return header;
    }
    /**
     * Validate the required input parameters.
     * @param workflowMessage {@link WorkflowMessage}
     */
    private void validateRequiredInputFields(final WorkflowMessage workflowMessage) {
        Util.validateRequired(workflowMessage,
                new String[] {IDENTIFIER, TITLE_ID, OPERATION, STATUS});

        // Case-insensitive match, like the check in createRequestBody.
        if (STATUS_FAILED.equalsIgnoreCase(Util.getStringValueTrimmed(workflowMessage, STATUS))) {
            Util.validateRequired(workflowMessage, new String[]{FAILURE_REASON, WORK_ORDER_ID});
        }
    }
}
