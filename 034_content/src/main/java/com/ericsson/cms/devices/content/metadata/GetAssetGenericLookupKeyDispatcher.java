/*
 * Answers a workflow request with a lookup key for one asset of a title, built from the asset's
 * chain of source assets. performOperation loads the title and asset by the ids in the message,
 * asks the nested handler for a key, and returns an ack carrying it under lookupKey. If no key
 * results, it returns a nack carrying an empty key instead. The nested decider is built with "-"
 * as its separator and composes the key from each asset's Platform custom field, ending at an
 * asset that has no source asset.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.AssetPlatformKeyDecider;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.ericsson.cms.prepack.common.TitleAssetsPlatformKeyHandler;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetAssetGenericLookupKeyDispatcher extends ContentMessageDispatcher {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetAssetGenericLookupKeyDispatcher.class));
	
	private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String lOOKUP_EY = "lookupKey";
     
    @Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
		Util.validateRequired(message, TITLE_ID, ASSET_ID);
        
        long titleId = Util.getLongValue(message, TITLE_ID);
        long assetId = Util.getLongValue(message, ASSET_ID);
        
        Title title = getTitle(titleId);
        Asset asset = title.getAsset(assetId);
        
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(message);
                
        //This will check the platform level of the asset
        AssetPlatformKeyHandler handler = new AssetPlatformKeyHandler();
        String lookupKey = handler.handlePlatformKeyForAsset(title, asset);
        
        // A null or empty key turns the ack into a nack, but the message still carries lookupKey
        // as an empty string.
        if (lookupKey == null || lookupKey.isEmpty()) {
        	lookupKey = "";
        	ackResponse.setType(WorkflowMessage.MessageType.nack);
        }             
        
        logger.debug("titleId=" + titleId + ", "  + "assetId=" + assetId + ", " + "lookupKey=" + lookupKey);
                
        ackResponse.putValue(lOOKUP_EY, lookupKey);
        return ackResponse;
	}
    
    private static class AssetPlatformKeyHandler extends TitleAssetsPlatformKeyHandler {
    	public String handlePlatformKeyForAsset(Title title, Asset asset) {
    		// The "-" given here becomes the keySeparator placed between the parent key and this
    		// asset's platform.
    		AssetPlatformKeyDecider decider = new CustomAssetPlatformKeyDecider("-");
    		return decider.decidePlatformKey(title, asset.getId());
    	}

    	@Override
    	protected void handleEachAsset(Title title, Asset asset, String platformKey) {
    		
    	}
    }
    
    private static class CustomAssetPlatformKeyDecider extends AssetPlatformKeyDecider {

		public CustomAssetPlatformKeyDecider(String keySeparator) {
			super(keySeparator);
		}

	    /**
	     * Generally the platform key is: 
	     * <platform key of parent asset>-<platform of current asset>
	     * An asset without source asset gets its asset type in upper case.
	     * 
	     * @param title - title object;
	     * @param asset - current asset;
	     * @return String -- a platform key
	     */
		public String decidePlatformKey(Title title, Asset asset) {
        	// The id-to-asset map is filled from the title only while it is empty, so it is built
        	// once per decider and reused across nested lookups.
        	if (assetIdMap.isEmpty()) {
    			assetIdMap = PrepackCommonUtil.getAssetIdMap(title);
    		}

	    	String xpath = "/Fields/CustomFields/CustomField[@name=Platform]/@value";
	    	Field f = asset.getFirstField(xpath);    
	    	
	    	String platform = f != null ? f.getValue() : "";
	    	
	    	xpath = "/Fields/Derived/SourceAssetId";
	    	f = asset.getFirstField(xpath);
	    	
	    	String sourceAssetId = f != null ? f.getValue() : "";	    	
	    		    	
	    	// With no source asset the key is just the upper-cased asset type; for example, type
	    	// "video" gives "VIDEO".
	    	if (sourceAssetId.isEmpty()) {
	    		//No parent asset (like video and audio asset);
	    		return asset.getAssetType().toUpperCase();
	    	} else {
	        	String parentAssetPlatformKey;
		    	Asset sourceAsset = assetIdMap.get(sourceAssetId);
		    	if (sourceAsset != null) {
		    		parentAssetPlatformKey  = decidePlatformKey(title, sourceAsset.getId());
		    	} else {
			    	// A source id that names no asset in the title still produces a key, with
			    	// "NONE" standing in for the parent part.
			    	parentAssetPlatformKey = "NONE";
		    	}
		    		    	
		    	// If the parent key is "VIDEO", a Platform of "HLS" gives "VIDEO-HLS", an empty
		    	// Platform gives "VIDEO-ENCRYPT", and "a-b" is wrapped as "VIDEO-{a-b}". An empty
		    	// parent key drops both the key and the separator.
		    	return (parentAssetPlatformKey.isEmpty() ? "" : parentAssetPlatformKey + keySeparator) 
		    			+ (platform.isEmpty() ? "ENCRYPT" : platform.contains("-") ? "{" + platform + "}" : platform);
	    	}
	    }
	}
}
