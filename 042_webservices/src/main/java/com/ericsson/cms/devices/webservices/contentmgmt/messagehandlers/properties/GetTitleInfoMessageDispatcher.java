package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.search.TitleSearchResult;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is used get the title information: current distribution status,
 * processing status, status, and retirement date. Not only your title properties
 * would be returned but you will as well know whether the title id is a site
 * title or a master title. In case of site title, the properties returned would
 * be the site title properties.
 * 
 * Input parameters:
 * <ul>
 * <li><b>titleId</b>: The unique id of a title.</li>
 * </ul>
 * 
 * Output parameters:
 * <ul>
 * <li><b>distributionStatus</b>: The current distribution status value.</li>
 * <li><b>distributionDate</b>: The current distribution date value.</li>
 * <li><b>retirementDate</b>: The current retirement date value.</li>
 * <li><b>processingStatus</b>: The current processing status value.</li>
 * <li><b>ingestDate</b>: The current create/ingest date(createDate)</li>
 * <li><b>status</b>: The current status value</li>
 * <li><b>contentClassName</b>: The name of the title's content class.</li>
 * <li><b>isSiteTitle</b>: Whether the title is a site title.</li>
 * </ul>
 * 
 */
public class GetTitleInfoMessageDispatcher extends
        AbstractMessageHandler {

    private Logger logger = Logger.getLogger(GetTitleInfoMessageDispatcher.class);
    private ITitleSearchService searchService =
            ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
    private static final String CONTENT_CLASS_SERVICE_URI =
            "cms/ContentClassService/local";

    public static final String FIELD_TITLE_ID = "id";
    public static final String FIELD_TITLE_STATUS = "status";
    public static final String FIELD_CONTENT_CLASS_ID = "contentClassId";
    public static final String FIELD_DISTRIBUTION_STATUS = "distributionStatus";
    public static final String FIELD_DISTRIBUTION_DATE = "distributionDate";
    public static final String FIELD_PROCESSING_STATUS = "processingStatus";
    public static final String FIELD_INGEST_DATE = "createDate";
    public static final String FIELD_RETIREMENT_DATE = "retirementDate";

    private static final String STATUS = "status";
    private static final String CONTENT_CLASS_NAME = "contentClassName";
    private static final String DISTRIBUTION_DATE = "distributionDate";
    private static final String DISTRIBUTION_STATUS = "distributionStatus";
    private static final String INGEST_DATE = "ingestDate";
    private static final String PROCESSING_STATUS = "processingStatus";
    private static final String RETIREMENT_DATE = "retirementDate";
    private static final String IS_SITE_TITLE = "isSiteTitle";

    /**
     * The parsed values are kept in instance fields between parseSearchResult and
     * buildResponseMessage, so one instance must not serve two requests at the same time.
     */
    private String status;
    private String contentClassName;
    private String distributionDate;
    private String distributionStatus;
    private String ingestDate;
    private String processingStatus;
    private String retirementDate;
    private boolean isSiteTitle;

    /**
     * {@inheritDoc}
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        validateRequired(request, "titleId");
        List<Long> titleId = new ArrayList<Long>();
        titleId.add(Util.getLongValue(request, "titleId"));

        logger.debug("title id:" + titleId.get(0));

        // A title found in the site index is a site title
        String searchResult = getTitleSearchResult(titleId, FIELD_TITLE_ID,
                CriteriaMode.SITE);
        // An empty string means the title was not found in the site index, so it falls back to the
        // master index; a title found in neither fails on the second search.
        isSiteTitle = StringUtils.isNotEmpty(searchResult);
        CriteriaMode criteriaMode =
                isSiteTitle ? CriteriaMode.SITE : CriteriaMode.MASTER;

        // The column order built here must match the read order in parseSearchResult, because
        // values are read back by position.
        List<SearchColumn> searchColumns = buildSearchColumns();
        TitleSearchResult.SearchRow searchRow =
                getTitleSearchResult(titleId, searchColumns, criteriaMode);

        parseSearchResult(searchRow);
        return buildResponseMessage(request);
    }

    /**
     * Constructs the messages that would be returned to the sender.
     * 
     * @param request The initial request.
     * @return The message to be returned.
     */
    private WorkflowMessage buildResponseMessage(WorkflowMessage request) {
        WorkflowMessage response =
                WorkflowMessageFactory.createAckMessage(request);
        response.putValue(STATUS, status);
        response.putValue(CONTENT_CLASS_NAME, contentClassName);
        // Absent dates and processing status are sent as empty strings; status, distributionStatus
        // and contentClassName are passed through as they are, even when null.
        response.putValue(DISTRIBUTION_DATE, distributionDate == null ? ""
                : distributionDate);
        response.putValue(DISTRIBUTION_STATUS, distributionStatus);
        response.putValue(INGEST_DATE, ingestDate == null ? "" : ingestDate);
        response.putValue(PROCESSING_STATUS,
                processingStatus == null ? "" : processingStatus);
        response.putValue(RETIREMENT_DATE, retirementDate == null ? ""
                : retirementDate);
        response.putValue(IS_SITE_TITLE, isSiteTitle);
        return response;
    }

    /**
     * Builds out the search column list.
     * 
     * @return The search column list.
     */
    private List<SearchColumn> buildSearchColumns() {
        List<SearchColumn> searchColumns =
                new ArrayList<SearchColumn>();
        searchColumns.add(new SearchColumn(null, FIELD_TITLE_STATUS,
                FieldType.PMM_TITLE, "string", false));
        searchColumns.add(new SearchColumn(null, FIELD_PROCESSING_STATUS,
                FieldType.PMM_TITLE, "string", false));
        searchColumns.add(new SearchColumn(null, FIELD_DISTRIBUTION_STATUS,
                FieldType.PMM_TITLE, "string", false));
        searchColumns.add(new SearchColumn(null, FIELD_CONTENT_CLASS_ID,
                FieldType.PMM_TITLE, "integer", false));
        searchColumns.add(new SearchColumn(null, FIELD_INGEST_DATE,
                FieldType.PMM_TITLE, "date", false));
        searchColumns.add(new SearchColumn(null, FIELD_DISTRIBUTION_DATE,
                FieldType.PMM_TITLE, "date", false));
        searchColumns.add(new SearchColumn(null, FIELD_RETIREMENT_DATE,
                FieldType.PMM_TITLE, "date", false));
        return searchColumns;
    }

    /**
     * Searches for the titles and gets the information for the title.
     * 
     * @param titleId The unique title id.
     * @param searchColumns The search columns to look for.
     * @param criteriaMode The search mode (site or master).
     * @return The search result for the query.
     */
    private TitleSearchResult.SearchRow getTitleSearchResult(
            List<Long> titleId, List<SearchColumn> searchColumns,
            CriteriaMode criteriaMode) {
        TitleSearchResult searchResult =
                searchService.getTitleSearchResults(titleId, searchColumns,
                        criteriaMode);
        // Unlike the single-field lookup below, an empty result here throws, because the title
        // must exist in the chosen mode.
        if (searchResult.getRows().isEmpty()) {
            String msg =
                    new StringBuilder("The titleId [").append(titleId.get(0))
                            .append("] does not exist.").toString();
            logger.error(msg);
            throw new RuntimeException(msg);
        }
        TitleSearchResult.SearchRow searchRow =
                searchResult.getRows().get(0);
        return searchRow;
    }

    /**
     * Parses the search result to build out the results that would be returned
     * to the user.
     * 
     * @param searchRow The search result.
     * @throws ContentClassPersistenceException Thrown if an error occurs while
     *         trying to retrieve the content class.
     */
    private void parseSearchResult(
            TitleSearchResult.SearchRow searchRow)
            throws ContentClassPersistenceException {
        // Reads in the same order as buildSearchColumns: status 0, processing 1, distribution 2,
        // content class id 3, ingest 4, distribution date 5, retirement 6.
        int index = 0;
        status = searchRow.getFirstValueAsString(index++);
        processingStatus = searchRow.getFirstValueAsString(index++);
        distributionStatus = searchRow.getFirstValueAsString(index++);
        // The content class id is resolved to its name before the dates are read; index has to
        // keep counting across this step so the date columns stay aligned.
        String contentClassIdStr = searchRow.getFirstValueAsString(index++);
        IContentClassService ccService =
                HandlerUtil.getService(CONTENT_CLASS_SERVICE_URI,
                        IContentClassService.class);

        // Long.valueOf throws NumberFormatException if the id column is null or not numeric.
        contentClassName =
                ccService
                        .getContentClassById(Long.valueOf(contentClassIdStr))
                        .getName();

        ingestDate = searchRow.getFirstValueAsString(index++);
        distributionDate = searchRow.getFirstValueAsString(index++);
        retirementDate = searchRow.getFirstValueAsString(index++);
    }

    /**
     * Searches for a title object and returns the requested collumn information
     * on that title object.
     * 
     * @param titleId The unique title id to search for.
     * @param fieldName The information to return.
     * @param criteriaMode The search mode (site or master).
     * @return The value of the field in string, or an empty string if the
     *         title is not found.
     */
    private String getTitleSearchResult(List<Long> titleId, String fieldName,
            CriteriaMode criteriaMode) {
        List<SearchColumn> searchColumns =
                new ArrayList<SearchColumn>();
        SearchColumn searchColumn =
                new SearchColumn(null, fieldName, FieldType.PMM_TITLE,
                        "string", false);
        searchColumns.add(searchColumn);
        TitleSearchResult searchResult =
                searchService.getTitleSearchResults(titleId, searchColumns,
                        criteriaMode);
        // A missing title is logged but returns an empty string rather than throwing, which the
        // caller reads as not a site title.
        if (searchResult.getRows().isEmpty()) {
            String msg =
                    new StringBuilder("The titleId [").append(titleId.get(0))
                            .append("] does not exist.").toString();
            logger.error(msg);
            return "";
        }
        // Column 0 is the one field requested above, returned as a string.
        return searchResult.getRows().get(0).getFirstValueAsString(0);
    }

}
