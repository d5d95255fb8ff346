/*
 * Finds the seasons that belong to a given set of series and match the caller's search fields.
 * validateRequest first requires the seriesIds list and a complete first search field, and checks
 * that every listed id parses as a long. getResponseMessage then turns the list into an IN
 * criterion on the series document id and queries the title search service for series info.
 * buildResponse writes the matching series ids and season ids as two position-aligned comma lists
 * plus a count, or returns a nack when the service yields null.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.metadatamanager.model.SeriesInfo;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SeasonSearchMessageDispatcher extends SearchBaseMessageDispatcher {
    // INPUT
    private static String SERIES_IDS = "seriesIds";
    // OUTPUT
    private static String MATCHING_SERIES_IDS = "matchingSeriesIds";
    private static String MATCHING_SEASON_IDS = "matchingSeasonIds";
    private static String MATCHING_SEASON_COUNT = "matchingSeasonCount";


    /**
     * Appends the series restriction to the caller's node itself. This is an IN predicate on
     * seriesDocumentId typed as integer. The cast requires the searchFields node passed in to be
     * an ExpList.
     */
    @Override
    protected WorkflowMessage getResponseMessage(final ExpNode searchFields, final WorkflowMessage message) {
        List<String> seriesIdsList = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so "12,,34" yields ["12", "34"]; the tokens stay
        // strings for the predicate.
        for (StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(message, SERIES_IDS),
                ","); seriesIdsTokenizer.hasMoreTokens();) {
            seriesIdsList.add(seriesIdsTokenizer.nextToken());
        }
        // Add criteria - filter 'season titles' by the passed list of series
        PredicateRightValue predicate = new PredicateRightValue("seriesDocumentId", (String) null,
                FieldType.PMM_TITLE, seriesIdsList, LogicalOperator.IN, "integer",
                Boolean.valueOf(false));
        ((ExpList) searchFields).addItem(new ExpValue(predicate));

        // Execute search
        ITitleSearchService s = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        List<SeriesInfo> seriesInfo = null;
        try {
            // Any service failure is rethrown unchecked with the "Failed to search for season"
            // prefix.
            seriesInfo = s.getSeriesInfos(searchFields);

        } catch (Exception e) {
            String msg = "Failed to search for season: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }

        // Construct response
        return buildResponse(message, seriesInfo);

    }

    private WorkflowMessage buildResponse(final WorkflowMessage message, final List<SeriesInfo> seriesInfo) {
        // Get request uid and key
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        // Check if anything was found
        if (seriesInfo == null) {
            // Only a null result produces a nack. An empty list still yields an ack with empty id
            // strings and a count of "0".
            return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
        }

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        StringBuffer seriesIds = new StringBuffer();
        StringBuffer seasonIds = new StringBuffer();

        // The count is the number of SeriesInfo entries, one per season row, not the number of
        // distinct series.
        int matchingSeriesCount = seriesInfo.size();
        for (SeriesInfo ssInfo : seriesInfo) {
            String seriesId = ssInfo.seriesDocumentId;
            if (seriesIds.length() > 0) {
                seriesIds.append(",");
            }
            // A null id becomes a single space so the two lists keep the same positions. For
            // example, entries (7, null) and (7, 30) give "7,7" and " ,30" with a count of 2.
            seriesIds.append((seriesId == null) ? " " : seriesId);
            String seasonId = ssInfo.seasonAssetId;
            if (seasonIds.length() > 0) {
                seasonIds.append(",");
            }
            seasonIds.append((seasonId == null) ? " " : seasonId);
        }
        response.putValue(MATCHING_SERIES_IDS, seriesIds.toString());
        response.putValue(MATCHING_SEASON_IDS, seasonIds.toString());

        response.putValue(MATCHING_SEASON_COUNT, String.valueOf(matchingSeriesCount));
        return response;
    }

    @Override
    protected void validateRequest(final WorkflowMessage message) {
        /**
         * Check id's are provided as numeric
         */
        try {
            // Check if SeriesIds and at least 1 search field passed
            Util.validateRequired(message, new String[] {SERIES_IDS, FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE });
        } catch (Exception e) {
            throw new RuntimeException("SeriesIds and at least 1 search field must be provided.");
        }
        // Ids are parsed here only to check them. A token with a surrounding space, such as " 12",
        // fails Long.parseLong and is reported as non-numeric.
        try {
            for (StringTokenizer seriesIdsTokenizer = new StringTokenizer(getMessageParameter(message, SERIES_IDS),
                    ","); seriesIdsTokenizer.hasMoreTokens();) {
                String seriesId = seriesIdsTokenizer.nextToken();
                Long.parseLong(seriesId);

            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("Only numeric values are allowed for seriesIds list");
        } catch (Exception e) {
            throw new RuntimeException(
                    "Invalid value for seriesIds, expected format is a comma separated list of numbers representing series ids.");
        }
    }
}
