/*
 * Fetches one MediaFirst event by the message's "externalId" and returns it as a reshaped JSON
 * string under "event". performOperation reads the id, calls the REST client and wraps the reply
 * with buildResponse. A failed call is passed back unchanged, and an empty body becomes a nack.
 * Otherwise the JSON tree is edited in place: setLanguageAndRegion adds top-level "language" and
 * "region" from the first name entry's culture, then flatFieldValue turns each localized array
 * into a single string. Any exception, including a missing id, is rethrown as
 * MediaFirstRunTimeException.
 */
package com.ericsson.cms.mediafirst.adaptor;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.ericsson.cms.mediafirst.util.StringUtil;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The message dispatcher to get event by external id.
 *
 */
public class GetEventByExternalIdMessageDispatcher extends AbstractMediaFirstMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetEventByExternalIdMessageDispatcher.class));

    private static final String EXTERNAL_ID = "externalId";
    private static final String EVENT = "event";
    /**
     * These keys name fields in the MediaFirst event JSON; LANGUAGE and REGION are fields this
     * class adds to that JSON.
     */
    private static final String NAME = "name";
    private static final String SHORT_NAME = "shortName";
    private static final String SEARCH_KEYS = "searchKeys";
    private static final String DESCRIPTION = "description";
    private static final String SORT_NAME = "sortName";
    private static final String VALUE = "value";
    private static final String CULTURE = "culture";
    private static final String LANGUAGE = "language";
    private static final String REGION = "region";
    /**
     * Fallback pair written when no culture is found on the first name entry, giving language "en"
     * and region "us".
     */
    private static final String DEFAULT_LANGUAGE = "en";
    private static final String DEFAULT_REGION = "us";

    public GetEventByExternalIdMessageDispatcher() {
    }

    public GetEventByExternalIdMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    public WorkflowMessage performOperation(WorkflowMessage workflowMessage) {
        try {

            // Throws when "externalId" is absent; the catch below turns that into a
            // MediaFirstRunTimeException, not a nack.
            Util.validateRequired(workflowMessage, EXTERNAL_ID);
            String externalId = Util.getStringValueTrimmed(workflowMessage, EXTERNAL_ID);

            MediaFirstResponse mfResponse = getMediaFirstRestClient().getMFResourceById("/v1/events/%s", externalId);

            WorkflowMessage responseMsg = buildResponse(workflowMessage, mfResponse);

            // A failed call returns the message built from the client reply, with no "event" value
            // added.
            if (!mfResponse.getResult()) {
                return responseMsg;
            }
            String eventJson = mfResponse.getMessage();
            // isBlank also counts a whitespace-only body as empty, so it is nacked instead of
            // parsed.
            if (!StringUtils.isBlank(eventJson)) {

                logger.debug(String.format("Get the event: %s, according to the external id: %s.", eventJson,
                        externalId));

                ObjectMapper mapper = new ObjectMapper();

                JsonNode eventNode = mapper.readTree(eventJson);

                // Must run before NAME is flattened, because it reads name[0].culture. Once name
                // becomes a plain string, get(0) yields null and en/us would always be used.
                setLanguageAndRegion(eventNode);
                flatFieldValue(eventNode, NAME);
                flatFieldValue(eventNode, DESCRIPTION);
                flatFieldValue(eventNode, SHORT_NAME);
                flatFieldValue(eventNode, SORT_NAME);
                flatFieldValue(eventNode, SEARCH_KEYS);

                // The edited tree is serialized back to a string, and all other event fields pass
                // through unchanged.
                responseMsg.putValue(EVENT, mapper.writeValueAsString(eventNode));

                return responseMsg;
            } else {
                String errorMsg = String.format("The returned event is empty by external id : %s", externalId);
                return generateNackMessage(responseMsg, errorMsg);
            }
        } catch (Exception e) {
            // Parse errors are wrapped here too, and so are failures of the ObjectNode casts below
            // when the body is not a JSON object.
            String errorMsg = "An error ocurred when getting events," + e.getMessage();
            throw new MediaFirstRunTimeException(errorMsg, e);
        }
    }

    /**
     * Flat the json node according to the key.
     * 
     * @param eventNode
     * @param key
     */
    private void flatFieldValue(JsonNode eventNode, String key) {
        JsonNode keyNode = eventNode.get(key);
        if (keyNode == null) {
            return;
        }
        // elements() walks array items; for a scalar field it yields nothing, so a scalar is also
        // replaced by "".
        Iterator<JsonNode> keyIterator = keyNode.elements();

        // An empty array such as "name": [] becomes "name": "".
        if (!keyIterator.hasNext()) {
            ((ObjectNode) eventNode).put(key, "");
        }

        // The loop still walks the original array, so overwriting the field inside it is harmless.
        // Each item with a "value" overwrites the previous one, so the last wins:
        // [{"value":"Final"},{"value":"Finale"}] gives "Finale".
        while (keyIterator.hasNext()) {
            JsonNode arrayNode = keyIterator.next();
            if (arrayNode == null) {
                continue;
            }

            // Items without "value" are skipped; if none has one, the field keeps its original
            // array.
            JsonNode valueNode = arrayNode.get(VALUE);
            if (valueNode != null) {
                // textValue() gives null when "value" is not a JSON string.
                String value = valueNode.textValue();
                ((ObjectNode) eventNode).put(key, value);
            }
        }
    }

    /**
     * Set the language and region by culture, if culture is empty then set language and region by default value.
     * 
     * @param eventNode
     */
    private void setLanguageAndRegion(JsonNode eventNode) {
        JsonNode nameArrayNode = eventNode.get(NAME);
        if (nameArrayNode == null) {
            setDefaultLangAndRegion(eventNode);
            return;
        }

        // get(0) returns null both for an empty array and for a name that is not an array, and
        // either case falls back to the defaults.
        JsonNode nameNode = nameArrayNode.get(0);
        if (nameNode == null) {
            setDefaultLangAndRegion(eventNode);
            return;
        }

        JsonNode cultureNode = nameNode.get(CULTURE);
        if (cultureNode == null || StringUtil.isEmpty(cultureNode.textValue())) {
            setDefaultLangAndRegion(eventNode);
            return;
        }

        // "en-us" splits into language "en" and region "us". A culture with one or three parts,
        // such as "en" or "zh-hant-tw", writes neither field, and the defaults are not applied.
        String[] cultureArray = cultureNode.textValue().split("-");
        if (cultureArray.length == 2) {
            ((ObjectNode) eventNode).put(LANGUAGE, cultureArray[0]);
            ((ObjectNode) eventNode).put(REGION, cultureArray[1]);
        }

    }

    /**
     * Set the language and region by the default value.
     * 
     * @param eventNode
     */
    private void setDefaultLangAndRegion(JsonNode eventNode) {
        ((ObjectNode) eventNode).put(LANGUAGE, DEFAULT_LANGUAGE);
        ((ObjectNode) eventNode).put(REGION, DEFAULT_REGION);
    }

}
