/*
 * Searches titles using the request's field criteria and returns their ids. The criteria list from
 * the base class is wrapped in a new root list, together with a predicate that excludes titles
 * whose content class type is Offer. The title search service then returns the matching ids. The
 * reply is an ack carrying the ids as a comma-separated string plus their count, and validation
 * requires only the first field slot's xpath, asset type and value.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.ContentClassUtil;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMessageDispatcher extends SearchBaseMessageDispatcher {

    //
    // Message Output Parameter Names
    private static String MATCHING_TITLE_IDS = "titleIds";
    private static String MATCHING_TITLE_IDS_COUNT = "matchingTitleCount";

    @Override
    protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {

    	//
        // Get Title Search Service
    	ITitleSearchService service = (ITitleSearchService) ServiceRegistry.getDefault().lookup(ITitleSearchService.class);

    	//Exclude the offer type for search titles
    	ExpList rootNode = ExcludeOfferType(searchFields);

        //
        // Search for Matching Titles
        List<Long> titleIds = new ArrayList<Long>();
        try {

            // Any search failure is rethrown unchecked with the service's message and the cause
            // attached.
            titleIds = service.getTitleIds(rootNode);

        } catch (Exception e) {
            String msg = "";
            if (e instanceof SearchValidationException) {
                msg = "Failed to search for titles: " + e.getMessage();
            } else {
                msg = "Failed to search for titles: " + e.getMessage();
            }
            throw new RuntimeException(msg, e);

        }

        //
        // Build Response Message
        return buildResponse(message, titleIds);
    }


    /**
     * Builds a root list holding the request criteria and a negated IN predicate on
     * contentClassId, so results must match the criteria and not fall in any Offer content class;
     * with Offer classes 4 and 9 the added predicate reads NOT contentClassId IN (4, 9).
     */
    private ExpList ExcludeOfferType(ExpNode searchFields)
    {
    	ExpList rootNode = new ExpList();
    	rootNode.addItem(searchFields);
    	PredicateRightValue predicate = new PredicateRightValue();
    	predicate.setFieldLeft("contentClassId");
    	predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
    	predicate.setDataType("integer");
    	predicate.setOperator(LogicalOperator.IN);

    	//Get all contentclasses and exclude offer
    	Map<Long, String> contentClassIds = ContentClassUtil.getContentClassTypes();

    	List<String> offerContentClassIds = new ArrayList<String>();
    	for (Map.Entry<Long, String> cc : contentClassIds.entrySet()) {
    		// Content class types are compared by name ignoring case, so every class whose type
    		// name equals Offer is collected. The ids are stored as strings because the predicate
    		// values are text with data type integer.
    		if (cc.getValue().equalsIgnoreCase(ContentClass.Type.Offer.name())) {
    			offerContentClassIds.add(String.valueOf(cc.getKey()));
    		}
    	}

    	predicate.setNot(true);
    	predicate.setValue(offerContentClassIds);

    	rootNode.addItem(new ExpValue(predicate));
		return rootNode;
    }

    /**
     * Builds Response Message
     *
     * @param message
     * @param titleIds
     * @return
     */
    private WorkflowMessage buildResponse(WorkflowMessage message, List<Long> titleIds) {

        // Build respond message
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        // Build Title Ids String
        StringBuffer sb = new StringBuffer();
        int matchingTitleCount = 0;
        // The count is taken while joining: ids 12, 7 and 30 give titleIds "12,7,30" and
        // matchingTitleCount "3", and no matches give an empty string and "0".
        for (long id : titleIds) {
            matchingTitleCount++;
            if (sb.length() > 0)
                sb.append(",");
            sb.append(id);
        }
        response.putValue(MATCHING_TITLE_IDS, sb.toString());
        response.putValue(MATCHING_TITLE_IDS_COUNT, String.valueOf(matchingTitleCount));

        return response;
    }

    /**
     * Analyse the request message, only a valid message is accepted. A valid message must contain at least
     * 1 search field.
     *
     * @param requestMessage
     * @throws RuntimeException
     */
    @Override
    protected void validateRequest(final WorkflowMessage requestMessage) {

        try {
            // Any exception from the check is replaced by a single message, so the reply does not
            // say which field-1 parameter was missing.
            Util.validateRequired(requestMessage, new String[] { FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE });
        } catch (final Exception e) {
            throw new RuntimeException("At least 1 search field must be provided.");
        }

    }
}
