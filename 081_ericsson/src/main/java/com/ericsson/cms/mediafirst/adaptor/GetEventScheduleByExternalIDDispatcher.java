/*
 * Looks up an event schedule in MediaFirst using the message's "scheduleExternalId" and
 * "eventExternalId" and copies its four UTC timestamps into the response message. The REST client
 * is obtained first; a failure to get it or to call it is logged and rethrown as
 * MediaFirstRunTimeException. A successful call with an empty body becomes a nack. Otherwise the
 * body is parsed and each timestamp is added under its own JSON field name.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.IMediaFirstApiFeature;
import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;

/**
 * The dispatcher to get event schedule by external ID.
 *
 */
public class GetEventScheduleByExternalIDDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetEventScheduleByExternalIDDispatcher.class));
	
	/**
	 * Each name is both the JSON field read from the schedule and the key written to the response.
	 */
	private static final String ACTUAL_STARTUTC = "actualStartUtc";
	private static final String ACTUAL_ENDUTC = "actualEndUtc";
	private static final String SCHEDULE_STARTUTC = "startUtc";
	private static final String SCHEDULE_ENDUTC = "endUtc";

    public GetEventScheduleByExternalIDDispatcher() {
        super();
    }

    public GetEventScheduleByExternalIDDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {

        IMediaFirstApiFeature mClient = null;
        try {
            mClient = getMediaFirstRestClient();
        } catch (MediaFirstAdaptorException e) {
            String nackMsg = "An error occurs during the getting MediaFirst RestClient," + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }
        // Covers a client lookup that returns null without throwing, so the call below never runs
        // on null.
        if (mClient == null)
            throw new MediaFirstRunTimeException(
                    "An error occurs during the getting MediaFirst RestClient, the MediaFirst RestClient is null.");

        // Neither id is checked with validateRequired before the call, unlike the other lookup
        // dispatchers.
        String scheduleExternalId = Util.getStringValueTrimmed(workflowMessage, "scheduleExternalId");
        String eventExternalId = Util.getStringValueTrimmed(workflowMessage, "eventExternalId");

        MediaFirstResponse mfResponse = null;
        try {
            mfResponse = mClient.getEventScheduleByExternalID(scheduleExternalId, eventExternalId);

        } catch (MediaFirstAdaptorException e) {
            String nackMsg = "An error occurs during the creating Event Schedule," + e.getMessage();
            logger.error(nackMsg, e);
            throw new MediaFirstRunTimeException(nackMsg, e);
        }

        WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);
        // A failed call skips parsing and returns only what buildResponse put in the message.
        if (mfResponse.getResult()) {

			String eventJson = mfResponse.getMessage();

			// This isEmpty catches only null and ""; a whitespace-only body goes on to readTree.
			if (StringUtils.isEmpty(eventJson)) {
				String errorMsg = String.format(
						"The returned event schedule is empty by external id : %s", eventExternalId);
				return generateNackMessage(responseMsg, errorMsg);
			}

			ObjectMapper mapper = new ObjectMapper();
			try {
				JsonNode eventNode;
				eventNode = mapper.readTree(eventJson);
				// A missing field is written as "". A field that is present but not a JSON string,
				// such as a number or null, gives null from textValue().
				responseMsg.putValue(ACTUAL_STARTUTC,
						eventNode.get(ACTUAL_STARTUTC) == null ? "" : eventNode.get(ACTUAL_STARTUTC).textValue());
				responseMsg.putValue(ACTUAL_ENDUTC,
						eventNode.get(ACTUAL_ENDUTC) == null ? "" : eventNode.get(ACTUAL_ENDUTC).textValue());
				responseMsg.putValue(SCHEDULE_STARTUTC,
						eventNode.get(SCHEDULE_STARTUTC) == null ? "" : eventNode.get(SCHEDULE_STARTUTC).textValue());
				responseMsg.putValue(SCHEDULE_ENDUTC,
						eventNode.get(SCHEDULE_ENDUTC) == null ? "" : eventNode.get(SCHEDULE_ENDUTC).textValue());

			} catch (JsonMappingException e) {
				String errorMsg = "An error ocurred when getting events," + e.getMessage();
				throw new MediaFirstRunTimeException(errorMsg, e);
			} catch (JsonProcessingException e) {
				String errorMsg = "An error ocurred when getting events," + e.getMessage();
				throw new MediaFirstRunTimeException(errorMsg, e);

			}
		}
        // Reached both for a failed call and after the four timestamps are added.
        return responseMsg;
    }

}
