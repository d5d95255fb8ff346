package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This is a simple adapter so that we don't have to repetitively read the
 * asset and title out of the message.
 */
public abstract class AbstractReadOnlyAssetMessageDispatcher extends AbstractMessageHandler {
    
    /** Parameter: the title id */
    protected static final String TITLE_ID = "titleId";
    
    /** Parameter: the asset id */
    protected static final String ASSET_ID = "assetId";

    /** Prefix for a custom field's XPATH */
    private static final String CUSTOM_FIELD_XPATH_PREFIX = "/Fields/CustomFields/CustomField[@name=";

    /** Suffix for a custom field's XPATH */
    private static final String CUSTOM_FIELD_XPATH_SUFFIX = "]/@value";
    
    /**
     * Validation runs before lookups so a missing id fails before any title or asset is loaded.
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequiredParameters(message);
        Title title = getTitle(message);
        Asset asset = getAsset(message, title);
        return performAssetOperation(message, title, asset);
    }

    protected void validateRequiredParameters(WorkflowMessage request) {
        Util.validateRequired(request, new String[] { TITLE_ID, ASSET_ID });
    }

    protected long getTitleId(WorkflowMessage request) {
        return Util.getLongValue(request, TITLE_ID);
    }
    
    protected long getAssetId(WorkflowMessage request) {
        return Util.getLongValue(request, ASSET_ID);
    }
    
    protected Title getTitle(WorkflowMessage request) {
        return HandlerUtil.getTitle(getTitleId(request));
    }
    
    protected Asset getAsset(WorkflowMessage request, Title title) {
        return HandlerUtil.getAsset(title, getAssetId(request));
    }
    
    protected abstract WorkflowMessage performAssetOperation(WorkflowMessage request, Title title, Asset asset);

    /**
     * Translates the field alias into the corresponding ECMF XPath.
     * 
     * @param fieldName the field alias
     * @return the ECMF XPath of the field
     * @throws CMAdditionalException if the alias is not configured to an XPath
     */
    protected String getFieldXPath(String fieldName) {
    	String xpath = HandlerUtil.getMetadataService().translateXPath(fieldName);
    	// A null translation means the alias is not configured, reported here instead of returning
    	// a null XPath.
    	if(xpath == null){
    		throw new CMAdditionalException("Field alias["
    				+ fieldName + "] is not configured to an ECMF XPath.");
    	}
        return xpath;
    }

    /**
     * The name is inserted as given, so the caller must supply any quoting the XPath predicate
     * needs.
     */
    protected String getCustomFieldXPath(String customFieldName) {
    	return CUSTOM_FIELD_XPATH_PREFIX + customFieldName + CUSTOM_FIELD_XPATH_SUFFIX;
    }
}
