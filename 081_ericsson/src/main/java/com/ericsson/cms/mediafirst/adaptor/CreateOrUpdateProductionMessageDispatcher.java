/*
 * Builds a production request body from workflow message fields and serializes it to JSON with one
 * shared ObjectMapper. The isUpdate flag then decides whether the production at
 * /v1/productions/{externalId} is updated or a new one is created at /v1/productions.
 * performOperation reads the fields and routes; update and create send the request and turn the
 * media-first reply into the workflow response. Any exception is logged with the create or update
 * label and rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Production;
import com.ericsson.cms.mediafirst.util.CulturedStringUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class CreateOrUpdateProductionMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    /**
     * Parameter names read from the workflow message; none of them is validated as required here.
     */
    protected static final String EXTERNAL_ID = "externalId";
    protected static final String EVENT_SCHEDULE_EXTERNAL_ID = "eventScheduleExternalId";
    protected static final String DISPLAY_NAME = "displayName";
    protected static final String ROLE = "role";
    protected static final String AUDIO_ONLY = "audioOnly";
    protected static final String LIVE_TO_ON_DEMAND = "liveToOnDemand";
    protected static final String QUALITY_LEVEL = "qualityLevel";
    protected static final String IS_UPDATE = "isUpdate";
    protected static final String GEO_POLICY_IDS = "geoPolicyIds";

    /**
     * Labels passed to the REST client and also used in the error message built in the catch
     * block.
     */
    protected static final String REQUEST_INFO_CREATE = "create production";
    protected static final String REQUEST_INFO_UPDATE = "update production";

    /**
     * Jackson's ObjectMapper is thread-safe for serialization once configured, so one static
     * instance serves every call.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Log output from this class is recorded under the CreateOrUpdateEventMessageDispatcher logger
     * name.
     */
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateOrUpdateEventMessageDispatcher.class));

    public CreateOrUpdateProductionMessageDispatcher() {
    }

    public CreateOrUpdateProductionMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        // requestInfo stays null until routing, so an exception thrown while reading fields or
        // serializing produces the message "An error occurs during null".
        String requestInfo = null;

        try {
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);
            String eventScheduleExternalId = Util.getStringValueTrimmed(workflowMessage, EVENT_SCHEDULE_EXTERNAL_ID);
            String role = Util.getStringValueTrimmed(workflowMessage, ROLE);
            String qualityLevel = Util.getStringValueTrimmed(workflowMessage, QUALITY_LEVEL);

            // The display names are converted to cultured strings when the body is built; the geo
            // policy ids are sent as a plain list.
            List<String> displayName = getListParameter(workflowMessage, DISPLAY_NAME);
            List<String> geoPolicyIds = getListParameter(workflowMessage, GEO_POLICY_IDS);

            boolean audioOnly = Util.getBooleanValue(workflowMessage, AUDIO_ONLY);
            boolean liveToOnDemand = Util.getBooleanValue(workflowMessage, LIVE_TO_ON_DEMAND);
            
            boolean isUpdate = Util.getBooleanValue(workflowMessage, IS_UPDATE);
            logger.debug(String.format("isUpdate: %s", isUpdate));

            // MF request body
            Production production = new Production();
            production.setExternalId(externalId);
            production.setEventScheduleExternalId(eventScheduleExternalId);
            production.setRole(role);
            production.setQualityLevel(qualityLevel);
            production.setDisplayName(CulturedStringUtil.convertToCulturedString(displayName));
            production.setAudioOnly(audioOnly);
            production.setLiveToOnDemand(liveToOnDemand);
            production.setGeoPolicyIds(geoPolicyIds);

            String requestJson = objectMapper.writeValueAsString(production);
            logger.debug(String.format("request body: %s", requestJson));

            // isUpdate alone chooses the route, and the external id becomes the path segment, so
            // externalId "abc" updates "/v1/productions/abc".
            if (isUpdate) {
                requestInfo = REQUEST_INFO_UPDATE;
                return update(workflowMessage, requestInfo, String.format("/v1/productions/%s", externalId), requestJson);
            } else {
                requestInfo = REQUEST_INFO_CREATE;
                return create(workflowMessage, requestInfo, "/v1/productions", requestJson);
            }

        } catch (Exception e) {
            String errorMsg = String.format("An error occurs during %s", requestInfo);
            logger.error(errorMsg, e);
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }

    /**
     * Success is taken directly from the response's result flag, and the message includes the
     * status code.
     */
    private WorkflowMessage update(WorkflowMessage workflowMessage, String requestInfo, String requetUrl,
            String requestJson) throws Exception {
        MediaFirstResponse mfResponse = getMediaFirstRestClient().updateMFResource(requestInfo, requetUrl, requestJson,
                null);
        return buildResponse(workflowMessage, mfResponse.getResult(), mfResponse.messageWithStatusCode(),
                mfResponse.buildMfRequestId());
    }

    /**
     * Success here is decided by a blank customized error message, not by the result flag, so a
     * reply with no error text counts as success.
     */
    private WorkflowMessage create(WorkflowMessage workflowMessage, String requestInfo, String requetUrl,
            String requestJson) throws Exception {
        MediaFirstResponse mfResponse = getMediaFirstRestClient().createMFResource(requestInfo, requetUrl, requestJson,
                null);
        String errMsg = mfResponse.getCustomizedErrorMessage();
        return buildResponse(workflowMessage, StringUtils.isBlank(errMsg), errMsg, mfResponse.buildMfRequestId());
    }
}
