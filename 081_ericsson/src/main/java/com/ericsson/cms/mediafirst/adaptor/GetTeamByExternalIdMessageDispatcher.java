/*
 * Fetches one MediaFirst team by the message's "externalId", binds the JSON to a Team entity and
 * copies its fields into the response message. Name, short name, call letters, description and
 * sort name go through the inherited list helper. League, location external id, conference and
 * division are put directly. A failed call returns buildResponse's message unchanged, a blank body
 * becomes a nack, and any exception is rethrown as MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.Team;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * MediaFirst message dispatcher to get team by external id.
 *
 */
public class GetTeamByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetTeamByExternalIdMessageDispatcher.class));

    /**
     * EXTERNAL_ID is also the key read from the incoming message; all of these are keys written to
     * the response.
     */
    private static final String EXTERNAL_ID = "externalId";
    private static final String NAME = "name";
    private static final String SHORT_NAME = "shortName";
    private static final String CALL_LETTERS = "callLetters";
    private static final String DESCRIPTION = "description";
    private static final String SORT_NAME = "sortName";
    private static final String LEAGUE = "league";
    private static final String LOCATION_EXTERNAL_ID = "locationExternalId";
    private static final String CONFERENCE = "conference";
    private static final String DIVISION = "division";

    public GetTeamByExternalIdMessageDispatcher() {
    }

    public GetTeamByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            // A missing "externalId" throws here and is wrapped by the catch below, not turned
            // into a nack.
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);

            MediaFirstResponse mfResponse = getMediaFirstRestClient().getMFResourceById("/v1/teams/%s", externalId);

            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);
            // A failed call returns without any team fields.
            if (!mfResponse.getResult()) {
                return responseMsg;
            }
            String teamJson = mfResponse.getMessage();
            // isBlank also counts a whitespace-only body as empty, so it is nacked instead of
            // parsed.
            if (!StringUtils.isBlank(teamJson)) {
                logger.debug(String.format("Get team : %s from MF", teamJson));

                ObjectMapper mapper = new ObjectMapper();

                // Jackson binding errors reach the catch below and become
                // MediaFirstRunTimeException.
                Team team = mapper.readValue(teamJson, Team.class);
                setResponseValueFromList(team.getName(), NAME, responseMsg);
                setResponseValueFromList(team.getShortName(), SHORT_NAME, responseMsg);
                setResponseValueFromList(team.getCallLetters(), CALL_LETTERS, responseMsg);
                setResponseValueFromList(team.getDescription(), DESCRIPTION, responseMsg);
                setResponseValueFromList(team.getSortName(), SORT_NAME, responseMsg);
                // The four scalar fields are copied as the entity holds them, with no defaults.
                responseMsg.putValue(LEAGUE, team.getLeague());
                responseMsg.putValue(LOCATION_EXTERNAL_ID, team.getLocationExternalId());
                responseMsg.putValue(CONFERENCE, team.getConference());
                responseMsg.putValue(DIVISION, team.getDivision());
                return responseMsg;
            } else {
                String errorMsg = String.format("The returned team is empty by external id : %s", externalId);
                return generateNackMessage(responseMsg, errorMsg);
            }
        } catch (Exception e) {
            // The prefix and the cause's message are joined with no space after the comma.
            String errorMsg = "An error ocurred when getting teams," + e.getMessage();
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }

}
