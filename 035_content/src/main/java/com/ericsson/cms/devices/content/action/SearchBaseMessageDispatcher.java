package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Base dispatcher for different types of search dispatchers.  Handles the setup
 * of processing the search requests.
 */
public abstract class SearchBaseMessageDispatcher extends ContentMessageDispatcher {
	/**
	 * Parameter names read from the request payload; field slots 1 to 5 are each an xpath, asset
	 * type and value triple. Subclasses pass these same names to validation, so renaming one
	 * changes what a request must supply.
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
	
	/**
	 * Standard constructor
	 * @param conf
	 * @param destination
	 */
	public SearchBaseMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}
	
	/* (non-Javadoc)
	 * @see com.ericsson.cms.devices.content.ContentMessageDispatcher#generateResponse(com.sysavio.workflow.message.WorkflowMessage)
	 */
	@Override
	@Transactional
	protected WorkflowMessage generateResponse(WorkflowMessage message) {
		// Validation runs before any field is read or translated, so a request that fails the
		// subclass rules never reaches the metadata service or the search.
		validateRequest(message);
		ExpNode searchFields = buildSearchFields(message);
		WorkflowMessage response = getResponseMessage(searchFields, message);
		return response;
	}

	/**
	 * Takes the search fields provided in the message and builds an expression to use as a search filter.
	 * @param message
	 * @return
	 */
	protected ExpNode buildSearchFields(WorkflowMessage message) {
		// The fields are collected in one list, so every present field narrows the search by
		// equality on its value. If no slot has an xpath the list stays empty and is still passed
		// on.
		ExpList searchFields = new ExpList();

		// Slots are checked independently, so slot 3 is used even when slot 2 is absent; the list
		// order follows slot order, not request order.
		String field1Xpath = getMessageParameter(message, FIELD_1_XPATH);
		
		// XPATH is only required field
		if (field1Xpath != null && !field1Xpath.isEmpty()) {
			// The request xpath is translated through the metadata service before use, so the
			// predicate holds the translated path, not the one sent.
			String field1EcmfXPath = getXPath(field1Xpath);
			
			// assettype & value are optional.
			String field1AssetType = getMessageParameter(message, FIELD_1_ASSET_TYPE);
			// A missing value is still added to the list as a null entry, so the predicate
			// compares against null rather than being skipped.
			String field1Value = getMessageParameter(message, FIELD_1_VALUE);
			ExpValue field1 = getSearchField(field1EcmfXPath, field1AssetType, field1Value);
			if (field1 != null) {
				searchFields.addItem(field1);
			}
		}
		
		// Add second field
		String field2Xpath = getMessageParameter(message, FIELD_2_XPATH);
		
		// XPATH is only required field
		if (field2Xpath != null && !field2Xpath.isEmpty()) {
			String field2EcmfXPath = getXPath(field2Xpath);
			
			// assettype & value are optional.
			String field2AssetType = getMessageParameter(message, FIELD_2_ASSET_TYPE);
			String field2Value = getMessageParameter(message, FIELD_2_VALUE);
			ExpValue field2 = getSearchField(field2EcmfXPath, field2AssetType, field2Value);
			if (field2 != null) {
				searchFields.addItem(field2);
			}
		}
		
		// Add third field
		String field3Xpath = getMessageParameter(message, FIELD_3_XPATH);
		
		// XPATH is only required field
		if (field3Xpath != null && !field3Xpath.isEmpty()) {
			String field3EcmfXPath = getXPath(field3Xpath);
			
			// assettype & value are optional.
			String field3AssetType = getMessageParameter(message, FIELD_3_ASSET_TYPE);
			String field3Value = getMessageParameter(message, FIELD_3_VALUE);
			ExpValue field3 = getSearchField(field3EcmfXPath, field3AssetType, field3Value);
			if (field3 != null) {
				searchFields.addItem(field3);
			}
		}
		
		// Add fourth field
		String field4Xpath = getMessageParameter(message, FIELD_4_XPATH);
		
		// XPATH is only required field
		if (field4Xpath != null && !field4Xpath.isEmpty()) {
			String field4EcmfXPath = getXPath(field4Xpath);
			
			// assettype & value are optional.
			String field4AssetType = getMessageParameter(message, FIELD_4_ASSET_TYPE);
			String field4Value = getMessageParameter(message, FIELD_4_VALUE);
			ExpValue field4 = getSearchField(field4EcmfXPath, field4AssetType, field4Value);
			if (field4 != null) {
				searchFields.addItem(field4);
			}
		}
		
		// Add fifth field
		String field5Xpath = getMessageParameter(message, FIELD_5_XPATH);
		
		// XPATH is only required field
		if (field5Xpath != null && !field5Xpath.isEmpty()) {
			String field5EcmfXPath = getXPath(field5Xpath);
			
			// assettype & value are optional.
			String field5AssetType = getMessageParameter(message, FIELD_5_ASSET_TYPE);
			String field5Value = getMessageParameter(message, FIELD_5_VALUE);
			ExpValue field5 = getSearchField(field5EcmfXPath, field5AssetType, field5Value);
			if (field5 != null) {
				searchFields.addItem(field5);
			}
		}
		
		return searchFields;
	}

	/**
	 * Creates an ExpValue that is suitable to use in the default search filter
	 * @param fieldXpath
	 * @param fieldAssetType
	 * @param value
	 * @return
	 */
	private ExpValue getSearchField(String fieldXpath, String fieldAssetType, String value) {
		
		// Guards against the translation returning null or blank; such a slot is dropped instead
		// of producing a predicate with no path.
		if (fieldXpath == null || fieldXpath.trim().isEmpty()) {
			return null;
		}
		
		// A single-element list is needed because the predicate takes a list of values even for an
		// EQUAL comparison.
		List<String> values = new ArrayList<String>();
		values.add(value);
		PredicateRightValue prv = new PredicateRightValue(fieldXpath, fieldAssetType, FieldType.ASSET, values, LogicalOperator.EQUAL, false);
		return new ExpValue(prv);
	}

	private String getXPath(String field) {
		return this.getMetadataService().translateXPath(field);
	}

	/**
	 * Retrieves the value of a message parameter by its name.
	 * @param message
	 * @param name
	 * @return
	 */
	protected String getMessageParameter(WorkflowMessage message, String name) {
		// The cast assumes every search parameter is stored as a String; any other payload type
		// throws ClassCastException here.
		return (String)message.getPayload().getParameterValue(name);
	}
	
	/**
	 * Subclasses throw an unchecked exception to reject a request before any search runs.
	 */
	protected abstract void validateRequest(WorkflowMessage message) throws RuntimeException;
	/**
	 * Returns the response message that is sent back after processing.
	 * @param searchFields
	 * @param message
	 * @return
	 */
	protected abstract WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message);
}
