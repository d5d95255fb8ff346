package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Abstract base class for message handlers which involve asset update operations.
 * 
 * This class provides a framework for performing operations about a segment.
 * It has some common methods like retrieving asset etc. However, sub-classes
 * are supposed to be concerned only with operations about a segment and should
 * not concern themselves with how the assets are fetched. 
 * 
 * The sub-class should implement the template method for asset operation and
 * should even set the response back in the method. It would be helpful to
 * utilize the helper methods already provided.
 */
public abstract class AbstractAssetMessageDispatcher extends AbstractMessageHandler {
	
	protected static final String ASSET_ID = "assetId";
	/**
	 * Wrapped around a custom field name to build an XPath that selects its value attribute.
	 */
	private static final String CUSTOM_FIELD_XPATH_PREFIX = "/Fields/CustomFields/CustomField[@name=";
	private static final String CUSTOM_FIELD_XPATH_SUFFIX = "]/@value";
	
	/**
	 * Title lookup, asset lookup and the subclass operation run in one transaction.
	 */
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception{
		
		// Order matters: ids are validated before getTitle and getAsset parse them.
		validateRequiredParameters(request);
		Title title = getTitle(request);
		Asset asset = getAsset(request, title);
		// The subclass builds the whole response; the response passed in is not used.
		response = performAssetOperation(request, title, asset);
		return response;
	}
	
	/**
	 * All parameters required besides title and asset should be validated
	 * over-ridding the method.
	 * 
	 * @param request
	 */
	protected void validateRequiredParameters(WorkflowMessage request) {
		// Overrides should keep titleId and assetId required, since getTitle and getAsset always
		// read them.
		Util.validateRequired(request, "titleId", ASSET_ID);
	}
	
	/**
	 * Returns the title id
	 * 
	 * @param request
	 * @return the title id
	 */
	protected long getTitleId(WorkflowMessage request) {
		return Util.getLongValue(request, "titleId");
	}
	
	/**
	 * Returns the asset id.
	 * 
	 * @param request
	 * @return the asset id
	 */
	protected long getAssetId(WorkflowMessage request) {
		return Util.getLongValue(request, ASSET_ID);
	}
	
	/**
	 * Returns the title based on the request and sub-class can be change how
	 * title is retreived.
	 * 
	 * @param request
	 * @return the title
	 */
	protected Title getTitle(WorkflowMessage request) {
		return HandlerUtil.getTitle(getTitleId(request));
	}
	
	/**
	 * Retrieves the asset from the title.
	 * 
	 * @param request
	 * @param title
	 * @return the asset
	 */
	protected Asset getAsset(WorkflowMessage request, Title title) {
		return HandlerUtil.getAsset(title, getAssetId(request));
	}
	
	/**
	 * Template method where subclass should perform operations about an asset.
	 * The parameter asset can be a newly added asset or an existing asset
	 * depending on what is requested in the performOperation method. Title
	 * will be passed in case it is required to updated or perform any other
	 * operation about title. 
	 * 
	 * @param request
	 * @param title
	 * @param asset
	 * @return the response for the request
	 */
	protected abstract WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset);
	
	/**
	 * Returns the XPath for the field name which is used by workflow and the 
	 * name can be different from the real field name.
	 * <br>
	 * <b>Example</b>
	 * <br>
	 * In Asset list UI, you might see the column name like Segment Tags
	 * and not Tags corresponding to Segment asset type which is the
	 * real field of the Segment. In such cases, the real field is 
	 * regarded as Metadata Field here and workflow needs to send the
	 * exposed column name.
	 * <br>
	 * In other words The method will be resolving the field alias which
	 * was passed from workflow.
	 * 
	 * @param fieldName
	 * @return the ecmf xpath of the field
	 */
	protected String getFieldXPath(String fieldName) {
		
		// Resolves a workflow-facing alias to its metadata XPath; an alias that is not configured
		// gives null and is rejected.
		String xPath = HandlerUtil.getMetadataService().translateXPath(fieldName);
		if (xPath == null) {
			throw new RuntimeException("Field alias["+fieldName+"] is not configured to an ECMF XPath.");
		}
		return xPath;
	}
	
	/**
	 * Returns custom field xpath for the custom field name.
	 * 
	 * @param customFieldName
	 * @return custom fied XPath
	 */
	protected String getCustomFieldXPath(String customFieldName) {
		
		// The name is inserted as it is, with no quoting, so callers must pass a quoted name, e.g.
		// "'Rating'" gives /Fields/CustomFields/CustomField[@name='Rating']/@value.
		return CUSTOM_FIELD_XPATH_PREFIX + customFieldName + CUSTOM_FIELD_XPATH_SUFFIX;
	}
}
