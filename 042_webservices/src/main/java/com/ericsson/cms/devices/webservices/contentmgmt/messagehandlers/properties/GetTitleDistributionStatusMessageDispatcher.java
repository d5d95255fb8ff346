package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is used get the title current distribution status.
 * 
 * Input parameters:
 * <ul>
 * <li><b>titleId</b>: The unique id of a title.</li>
 * </ul>
 * 
 * Output parameters:
 * <ul>
 * <li><b>distributionStatus</b>: The current distribution status code.</li>
 * </ul>
 * 
 */
public class GetTitleDistributionStatusMessageDispatcher extends
        AbstractMessageHandler {
    private static final String DISTRIBUTION_STATUS = "distributionStatus";

    private ITitleSearchService searchService;

    public GetTitleDistributionStatusMessageDispatcher() {
        searchService =
                ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        validateInputs(request);

        Long titleId = Util.getLongValue(request, "titleId");
        TitleSearchResult searchResult = getTitleSearchResult(titleId);

        // A null result, null rows or an empty row list are all treated as a title that does not
        // exist.
        if (searchResult == null || searchResult.getRows() == null
                || searchResult.getRows().isEmpty()) {
            throw new RuntimeException(new StringBuilder("The titleId [")
                    .append(titleId).append("] does not exist.").toString());
        }

        // Only the first row is read; with a single id in the query at most one title is expected.
        TitleSearchResult.SearchRow searchRow =
                searchResult.getRows().get(0);
        // Column 0 is the distributionStatus column, the only one requested in
        // getTitleSearchResult.
        String distStatus =
                searchRow.getFirstValueAsString(0);

        response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(DISTRIBUTION_STATUS, distStatus);

        return response;
    }

    /**
     * Searches for the titles and gets the Distribution status for the title.
     * 
     * @param titleId The unique title id.
     * @return The search result for the query.
     * 
     */
    private TitleSearchResult getTitleSearchResult(Long titleId) {
        List<SearchColumn> searchColumns =
                new ArrayList<SearchColumn>();
        // Only the master title index is searched, so a site title id is reported as not existing
        // here.
        SearchColumn searchColumn =
                new SearchColumn(null, DISTRIBUTION_STATUS,
                        FieldType.PMM_TITLE, "string", false);
        searchColumns.add(searchColumn);

        TitleSearchResult titleSearchResult =
                searchService.getTitleSearchResults(Arrays.asList(titleId),
                        searchColumns, CriteriaMode.MASTER);
        return titleSearchResult;
    }

    /**
     * Validates the input parameters for the request message.
     * 
     * @param request The message to validate.
     */
    private void validateInputs(WorkflowMessage request) {
        validateRequired(request, "titleId");
        // Negative ids are rejected up front; zero passes this check and is left to the search to
        // resolve.
        validateIfNegative(request, "titleId");
    }
}
