/*
 * Answers a title search request with the ids of matching titles. getResponseMessage merges the
 * caller's search fields with optional filters read from the message, runs the query through the
 * title search service, and hands the id list to buildResponse. buildResponse returns an ack
 * carrying a comma-joined id string and a count. The optional filters are content class, title
 * status, processing status and distribution status. validateRequest accepts a request that has
 * any one of those four filter values, and otherwise demands a complete first search field.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.devices.webservices.utils.ContentClassUtil;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SearchMessageDispatcher extends SearchBaseMessageDispatcher {
    // OUTPUT
    private static String MATCHING_TITLE_IDS = "titleIds";
    private static String MATCHING_TITLE_IDS_COUNT = "matchingTitleCount";


    @Override
    protected WorkflowMessage getResponseMessage(final ExpNode searchFields, final WorkflowMessage message) {
        // The service is looked up on each request rather than held in a field.
        ITitleSearchService s = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

        ExpList rootNode = getSearchCriteria(searchFields, message);

        List<Long> tids = new ArrayList<Long>();
        // Any failure from the search service is rethrown unchecked with its message appended, so
        // no partial response is built.
        try {
            tids = s.getTitleIds(rootNode);
        } catch (Exception e) {
            throw new RuntimeException("Failed to search for titles: " + e.getMessage(), e);
        }

        return buildResponse(message, tids);

    }

    private ExpList getSearchCriteria(final ExpNode searchFields, final WorkflowMessage message) {
        // Starts from the tree that getOfferTypeFilter returns for the given search fields. Each
        // filter below is appended to it only when its value parameter is non-empty, so an unset
        // filter adds no criterion at all.
        ExpList rootNode = getOfferTypeFilter(searchFields, true);

        // Get the content class
        String contentClassName = getMessageParameter(message, CONTENT_CLASS_NAME_VALUE);
        if (StringUtils.isNotEmpty(contentClassName)) {
            // A named content class must resolve and must not be of Offer type; either failure
            // aborts the whole search with an exception instead of skipping the filter.
            ContentClass cc = ContentClassUtil.getContentClassByName(contentClassName);
            if (cc == null) {
                throw new RuntimeException("Can not find content class by name " + contentClassName);
            }
            if (ContentClass.Type.Offer.equals(cc.getType())) {
                throw new RuntimeException("Searching offer content class is not supported");
            }

            // Filter by content class
            String contentClassNameOperator = getMessageParameter(message, CONTENT_CLASS_NAME_OPERATOR);
            // The filter matches on the class's numeric id turned into a string, combined with
            // whatever operator the request supplies for the content class name.
            rootNode.addItem(
                    getSearchField("contentClassId", null, String.valueOf(cc.getId()), contentClassNameOperator,
                            FieldType.PMM_TITLE));
        }

        // Title status filter (optional)
        String titleStatusValue = getMessageParameter(message, TITLE_STATUS_VALUE);
        if (StringUtils.isNotEmpty(titleStatusValue)) {
            String titleStatusOperator = getMessageParameter(message, TITLE_STATUS_OPERATOR);
            rootNode.addItem(getSearchField("status", null, titleStatusValue, titleStatusOperator, FieldType.PMM_TITLE));
        }

        // Processing status filter
        String processingStatusValue = getMessageParameter(message, PROCESSING_STATUS_VALUE);
        if (StringUtils.isNotEmpty(processingStatusValue)) {
            String processingStatusOperator = getMessageParameter(message, PROCESSING_STATUS_OPERATOR);
            rootNode.addItem(getSearchField("processingStatus", null, processingStatusValue, processingStatusOperator,
                    FieldType.PMM_TITLE));
        }

        // Distribution status filter
        String distributionStatusValue = getMessageParameter(message, DISTRIBUTION_STATUS_VALUE);
        if (StringUtils.isNotEmpty(distributionStatusValue)) {
            String distributionStatusOperator = getMessageParameter(message, DISTRIBUTION_STATUS_OPERATOR);
            rootNode.addItem(getSearchField("distributionStatus", null, distributionStatusValue,
                    distributionStatusOperator, FieldType.PMM_TITLE));
        }
        return rootNode;
    }

    private WorkflowMessage buildResponse(final WorkflowMessage message, final List<Long> tids) {
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        StringBuffer sb = new StringBuffer();
        // Counts while joining. For ids [101, 205] the response carries "101,205" and "2"; an
        // empty result gives an empty string and "0".
        int matchingTitleCount = 0;
        for (long tid : tids) {
            matchingTitleCount++;
            // Commas go only between ids, never leading or trailing.
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(tid);
        }
        response.putValue(MATCHING_TITLE_IDS, sb.toString());
        response.putValue(MATCHING_TITLE_IDS_COUNT, String.valueOf(matchingTitleCount));
        return response;
    }

    @Override
    protected void validateRequest(final WorkflowMessage message) {
        // A request passes in two ways: with any one filter value, or, failing that, with all
        // three parts of search field 1. It is rejected only when both checks throw.
        try {
            // Check if any of the filter values was passed
            Util.validateAtLeastOneRequired(message, new String[] {CONTENT_CLASS_NAME_VALUE, TITLE_STATUS_VALUE,
                    PROCESSING_STATUS_VALUE, DISTRIBUTION_STATUS_VALUE });
        } catch (Exception e) {
            try {
                // Check if at least 1 search field passed
                Util.validateRequired(message, new String[] {FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE });
            } catch (Exception e1) {
                throw new RuntimeException("At least 1 search field must be provided.");
            }
        }
    }
}
