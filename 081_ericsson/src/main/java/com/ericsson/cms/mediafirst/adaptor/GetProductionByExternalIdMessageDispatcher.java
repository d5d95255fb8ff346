/*
 * Fetches one MediaFirst production by the message's "externalId", binds the JSON to a Production
 * entity and copies six of its fields into the response message. A failed call returns
 * buildResponse's message unchanged. A blank body becomes a nack naming the id. Any exception,
 * including a missing id or a JSON binding error, is rethrown as MediaFirstRunTimeException with
 * the cause's message appended.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Production;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * MediaFirst message dispatcher to get production by external id.
 *
 */
public class GetProductionByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetProductionByExternalIdMessageDispatcher.class));

    /**
     * EXTERNAL_ID is read from the incoming message; the other constants are the keys written to
     * the response.
     */
    private static final String EXTERNAL_ID = "externalId";
    private static final String DISPLAY_NAME = "displayName";
    private static final String ROLE = "role";
    private static final String EVENT_SCHEDULE_EXTERNAL_ID = "eventScheduleExternalId";
    private static final String AUDIO_ONLY = "audioOnly";
    private static final String LIVE_TO_ON_DEMAND = "liveToOnDemand";
    private static final String QUALITY_LEVEL = "qualityLevel";

    public GetProductionByExternalIdMessageDispatcher() {
    }

    public GetProductionByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            // The id is trimmed before it is placed into the "/v1/productions/%s" path.
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);

            MediaFirstResponse mfResponse = getMediaFirstRestClient().getMFResourceById("/v1/productions/%s",
                    externalId);

            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);
            // A failed call leaves the response without any production fields.
            if (!mfResponse.getResult()) {
                return responseMsg;
            }
            String productionJson = mfResponse.getMessage();
            // isBlank also counts a whitespace-only body as empty, so it is nacked instead of
            // parsed.
            if (!StringUtils.isBlank(productionJson)) {
                logger.debug(String.format("Get production : %s from MF", productionJson));

                ObjectMapper mapper = new ObjectMapper();

                Production production = mapper.readValue(productionJson, Production.class);
                // The display name goes through the inherited list helper, while the remaining
                // five values are put directly from the entity's getters.
                setResponseValueFromList(production.getDisplayName(), DISPLAY_NAME, responseMsg);
                responseMsg.putValue(ROLE, production.getRole());
                responseMsg.putValue(EVENT_SCHEDULE_EXTERNAL_ID, production.getEventScheduleExternalId());
                responseMsg.putValue(AUDIO_ONLY, production.getAudioOnly());
                responseMsg.putValue(LIVE_TO_ON_DEMAND, production.getLiveToOnDemand());
                responseMsg.putValue(QUALITY_LEVEL, production.getQualityLevel());

                return responseMsg;
            } else {
                String errorMsg = String.format("The returned production is empty by external id : %s", externalId);
                return generateNackMessage(responseMsg, errorMsg);
            }
        } catch (Exception e) {
            // The prefix and the cause's message are joined with no space after the comma.
            String errorMsg = "An error ocurred when getting productions," + e.getMessage();
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }
}
