/*
 * Fetches one MediaFirst location by the message's "externalId", binds the JSON to a Location
 * entity and copies its fields into the response message. A failed call returns buildResponse's
 * message unchanged, and a blank body becomes a nack. Any exception, including a missing id or a
 * binding error, is rethrown as MediaFirstRunTimeException. setResponseMsg writes the plain ids,
 * then a culture taken from the first name entry, then the first entry's value of each localized
 * list.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.entity.CulturedString;
import com.ericsson.cms.mediafirst.entity.Location;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * MediaFirst message dispatcher to get location by external id.
 *
 */
public class GetLocationByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetLocationByExternalIdMessageDispatcher.class));

    /**
     * These double as the keys written to the response message.
     */
    private static final String EXTERNAL_ID = "externalId";
    private static final String OWNER_ID = "ownerId";
    private static final String LOCATION_TYPE = "locationType";
    private static final String NAME = "name";
    private static final String ADDRESS = "address";
    private static final String DESCRIPTION = "description";
    private static final String CITY = "city";
    private static final String STATE = "state";
    private static final String COUNTTRY = "country";
    private static final String CULTURE = "culture";
    /**
     * Used as the culture only when the location has no name entries.
     */
    private static final String DEFAULT_CULTURE = "en-us";

    /**
     * Constructor.
     */
    public GetLocationByExternalIdMessageDispatcher() {
    }

    /**
     * Constructor.
     * 
     * @param conf
     * @param destination
     */
    public GetLocationByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);

            MediaFirstResponse mfResponse = getMediaFirstRestClient().getMFResourceById("/v1/locations/%s", externalId);
            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);
            if (!mfResponse.getResult()) {
                return responseMsg;
            }
            String locationJson = mfResponse.getMessage();
            // isBlank also counts a whitespace-only body as empty, so it is nacked instead of
            // parsed.
            if (!StringUtils.isBlank(locationJson)) {
                logger.debug(String.format("Get location : %s from MF", locationJson));

                ObjectMapper mapper = new ObjectMapper();

                Location location = mapper.readValue(locationJson, Location.class);
                // setResponseMsg fills and returns the same message instance it is given.
                responseMsg = setResponseMsg(location, responseMsg);
                return responseMsg;
            } else {
                String errorMsg = String.format("The returned location is empty by external id : %s", externalId);
                return generateNackMessage(responseMsg, errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = "An error ocurred when getting locations," + e.getMessage();
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }

    /**
     * Set the response msg param by location object.
     * 
     * @param location
     * @param responseMsg
     * @return
     */
    public WorkflowMessage setResponseMsg(Location location, WorkflowMessage responseMsg) {
        // The three scalar fields are copied as the entity holds them, with no defaults.
        responseMsg.putValue(EXTERNAL_ID, location.getExternalId());
        responseMsg.putValue(LOCATION_TYPE, location.getLocationType());
        responseMsg.putValue(OWNER_ID, location.getOwnerId());

        // The culture comes from the name list alone but is sent for the whole location. For
        // example, a first name entry with culture "fr-ca" puts "fr-ca" under "culture".
        String culture = getCultured(location.getName());
        responseMsg.putValue(CULTURE, culture);

        // Each localized list contributes its first entry's value; a null or empty list leaves
        // that key out of the response.
        setResponseValueByCultured(location.getName(), NAME, responseMsg, culture);
        setResponseValueByCultured(location.getAddress(), ADDRESS, responseMsg, culture);
        setResponseValueByCultured(location.getDescription(), DESCRIPTION, responseMsg, culture);
        setResponseValueByCultured(location.getCity(), CITY, responseMsg, culture);
        setResponseValueByCultured(location.getState(), STATE, responseMsg, culture);
        setResponseValueByCultured(location.getCountry(), COUNTTRY, responseMsg, culture);

        return responseMsg;
    }

    /**
     * A null or empty list returns "en-us"; otherwise the first entry's culture is returned, even
     * when that culture is itself null.
     */
    protected String getCultured(List<CulturedString> list) {

        // first list item should be default language
        if (list != null && !list.isEmpty()) {
            return list.get(0).getCulture();
        }

        return DEFAULT_CULTURE;
    }

    /**
     * Writes the first entry's value under propName, and writes nothing when the list is null or
     * empty.
     */
    protected void setResponseValueByCultured(List<CulturedString> list, String propName,
            WorkflowMessage ackResponse, String culture) {

        // first list item should be default language
        if (list != null && !list.isEmpty()) {
            ackResponse.putValue(propName, list.get(0).getValue());
        }
    }

}
