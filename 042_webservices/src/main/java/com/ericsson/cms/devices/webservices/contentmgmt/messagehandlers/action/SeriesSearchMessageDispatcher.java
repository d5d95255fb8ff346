/*
 * Finds series titles that match up to five caller-supplied search fields and returns their
 * document ids. validateRequest requires search field 1 and runs a metadata date check on every
 * field slot whose xpath is set. getResponseMessage wraps the criteria in a series-mode
 * TitleFilter with fixed paging and requests only the documentId column. buildResponse therefore
 * reads each id from the first field of a row.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;

public class SeriesSearchMessageDispatcher extends SearchBaseMessageDispatcher {
    // OUTPUT
    private static String SERIES_IDS = "seriesIds";
    private static String MATCHING_SERIES_COUNT = "matchingSeriesCount";

    /**
     * Passed together with 0 as the paging info of every series query.
     */
    private static int MAX_RESULT_COUNT = 1000;


    @Override
    protected void validateRequest(final WorkflowMessage message) throws RuntimeException {
        // The counter is reset by the loop below, so its start value here is not used.
        int i = 1;
        try {
            // Check if at least 1 search field is present
            Util.validateRequired(message, new String[] {FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE });

        } catch (Exception e) {
            throw new RuntimeException("At least 1 search field must be provided.");
        }

        // Check if any date fields present in the search criteria
        for (i = 1; i <= 5; i++) {
            // Slots 1 through 5 are checked. Each slot with a non-empty xpath goes to
            // Util.validateMetadataDateField with its resolved xpath and its own asset type and
            // value parameter names.
            String fieldXpath = getMessageParameter(message, "field" + i + "Xpath");
            if (fieldXpath != null && !fieldXpath.isEmpty()) {
                Util.validateMetadataDateField(message, getXPath(fieldXpath), "field" + i + "AssetType", "field"
                        + i + "Value");
            }
        }
    }

    @Override
    protected WorkflowMessage getResponseMessage(final ExpNode searchFields, final WorkflowMessage message) {
        TitleFilter filter = new TitleFilter(searchFields);
        // SERIES criteria mode plus a single documentId column means field 0 of every result row
        // holds the series id, which buildResponse depends on.
        filter.setCriteriaMode(CriteriaMode.SERIES);
        PagingInfo pageInfo = new PagingInfo(0, MAX_RESULT_COUNT);
        filter.setPageInfo(pageInfo);

        List<SearchColumn> searchColumns = Arrays.asList(new SearchColumn[] {new SearchColumn(null, "documentId",
                FieldType.PMM_TITLE, "integer", false) });

        ITitleSearchService s = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

        List<TitleSearchResult.SearchRow> seriesRecords = null;

        // buildResponse runs inside the try, so failures while building the response are also
        // rethrown with the "Failed to search for series" prefix.
        try {
            TitleSearchResult result = s.getSearchResults(filter, null, searchColumns);
            seriesRecords = result == null ? null : result.getRows();

            // Construct response
            return buildResponse(message, seriesRecords);

        } catch (Exception e) {
            String msg = "Failed to search for series: " + e.getMessage();
            throw new RuntimeException(msg, e);
        }

    }

    private WorkflowMessage buildResponse(final WorkflowMessage message, final List<TitleSearchResult.SearchRow> seriesRecords) {
        // Get request uid and key
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        // Check if anything was found
        if (seriesRecords == null) {
            // A null result, or one with null rows, gives a nack. An empty row list still gives an
            // ack with count "0".
            return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
        }

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        StringBuffer seriesIds = new StringBuffer();

        int matchingSeriesCount = seriesRecords.size();
        for (TitleSearchResult.SearchRow series : seriesRecords) {

            if (seriesIds.length() > 0) {
                seriesIds.append(",");
            }
            // Joins field 0 of each row: rows holding 5 and 9 give "5,9" and a count of "2".
            seriesIds.append(series.getFields().get(0));
        }

        response.putValue(SERIES_IDS, seriesIds.toString());

        response.putValue(MATCHING_SERIES_COUNT, String.valueOf(matchingSeriesCount));
        return response;
    }

}
