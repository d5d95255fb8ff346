/*
 * Shared flow for search requests: performOperation validates the request, turns up to five
 * numbered field parameters into a list of search predicates, and hands that list to a subclass to
 * run the search and build the reply. Subclasses supply validateRequest and getResponseMessage.
 * The list built here is an ExpList, which subclasses may cast to and extend. Each field slot i
 * reads fieldiXpath, fieldiAssetType, fieldiValue and fieldiOperator from the message payload, and
 * a slot without an xpath is skipped.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchBaseMessageDispatcher extends AbstractMessageHandler {

    /**
     * Parameter names for the five search field slots; buildSearchFields forms the same names from
     * the slot number, while subclasses use these constants when validating.
     */
    protected static String FIELD_1_XPATH = "field1Xpath";
    protected static String FIELD_1_ASSET_TYPE = "field1AssetType";
    protected static String FIELD_1_VALUE = "field1Value";

    protected static String FIELD_2_XPATH = "field2Xpath";
    protected static String FIELD_2_ASSET_TYPE = "field2AssetType";
    protected static String FIELD_2_VALUE = "field2Value";

    protected static String FIELD_3_XPATH = "field3Xpath";
    protected static String FIELD_3_ASSET_TYPE = "field3AssetType";
    protected static String FIELD_3_VALUE = "field3Value";

    protected static String FIELD_4_XPATH = "field4Xpath";
    protected static String FIELD_4_ASSET_TYPE = "field4AssetType";
    protected static String FIELD_4_VALUE = "field4Value";

    protected static String FIELD_5_XPATH = "field5Xpath";
    protected static String FIELD_5_ASSET_TYPE = "field5AssetType";
    protected static String FIELD_5_VALUE = "field5Value";

	@Override
    @Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage requestMessage, final WorkflowMessage ackMessage) throws Exception {
        // Validation runs first so that a request lacking the required parameters fails before any
        // xpath translation or search.
        validateRequest(requestMessage);
        ExpNode searchFields = buildSearchFields(requestMessage);
        return getResponseMessage(searchFields, requestMessage);
	}

    /**
     * Builds root {@link ExpList} which contains fields built from message parameters/values
     *
     * @param requestMessage
     * @return
     */
    protected ExpNode buildSearchFields(WorkflowMessage requestMessage) {

        ExpList searchFields = new ExpList();

        // Slots 1 to 5 are scanned and gaps are allowed, so a request with only field1 and field3
        // yields a list of two predicates.
        for (int i = 1; i < 6; i++) {

            String fieldXpath = getMessageParameter(requestMessage, "field" + i + "Xpath");

            if ((fieldXpath != null) && !fieldXpath.isEmpty()) {

                // The xpath given in the request is a field name that the metadata service
                // translates before it is used in the predicate.
                String fieldEcmfXPath = getXPath(fieldXpath);
                String fieldAssetType = getMessageParameter(requestMessage, "field" + i + "AssetType");
                String fieldValue = getMessageParameter(requestMessage, "field" + i + "Value");
                String fieldOperator = getMessageParameter(requestMessage, "field" + i + "Operator");

                // A null result means the translated xpath was null or blank, and the slot is then
                // left out of the list.
                ExpValue field = getSearchField(fieldEcmfXPath, fieldAssetType, fieldValue, fieldOperator);
                if (field != null) {
                    searchFields.addItem(field);
                }
            }
        }

        return searchFields;
    }

    /**
     * Builds individual {@link ExpValue} node.
     *
     * @param fieldXpath
     * @param fieldAssetType
     * @param value
     * @param operator
     * @return
     */
    private ExpValue getSearchField(String fieldXpath, String fieldAssetType, String value, String operator) {

        if ((fieldXpath == null) || fieldXpath.trim().isEmpty()) {
            return null;
        }

        LogicalOperator logicalOperator;
        // A missing or blank operator defaults to EQUAL; otherwise the operator text is looked up
        // through LogicalOperator.lookUp.
        if ((operator != null) && !operator.trim().isEmpty()) {
            logicalOperator = LogicalOperator.lookUp(operator);
        } else {
            logicalOperator = LogicalOperator.EQUAL;
        }

        // A negated operator is split into its positive form plus a not flag, so the predicate
        // stores the inverted operator and applies the negation through notFlag.
        boolean notFlag = logicalOperator.containsNot();

        // clean up the operator
        if (notFlag) {
            logicalOperator = logicalOperator.invert();
        }

        //
        // prepare the predicate
        List<String> values = new ArrayList<String>();
        // Each field carries exactly one value in a single-element list; a null value from the
        // request is added as it is.
        values.add(value);
        // TODO - currently assuming all fields to be from the Asset document.  fix this to use do a lookup and get type
        PredicateRightValue prv = new PredicateRightValue(fieldXpath, fieldAssetType, FieldType.ASSET, values, logicalOperator, notFlag);
        return new ExpValue(prv);
    }

    /**
     * Translate field name to ecmf xpath
     *
     * @param field
     * @return
     */
    protected String getXPath(String field) {
        return HandlerUtil.getMetadataService().translateXPath(field);
    }

    /**
     * Retrieves parameter value from the message.
     *
     * @param message
     * @param name
     * @return
     */
    @Override
    protected String getMessageParameter(final WorkflowMessage message, final String name) {
        // Payload values are cast to String, so a parameter stored as another type fails here with
        // a ClassCastException.
        return (String) message.getPayload().getParameterValue(name);
    }

    /**
     * Validates the request message.
     *
     * @param requestMessage
     * @throws RuntimeException
     */
    protected abstract void validateRequest(final WorkflowMessage requestMessage) throws RuntimeException;

    /**
     * Searches for matching titles and builds response message.
     *
     * @param searchFields
     * @param requestMessage
     * @return
     */
    protected abstract WorkflowMessage getResponseMessage(ExpNode searchFields, final WorkflowMessage requestMessage);
}
