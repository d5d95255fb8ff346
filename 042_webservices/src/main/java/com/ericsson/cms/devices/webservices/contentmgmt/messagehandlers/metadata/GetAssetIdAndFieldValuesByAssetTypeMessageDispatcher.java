package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

/**
 * Processes the GetAssetIdAndFieldValuesRequest and generates the response.
 * <p>
 * The request contains the assetType attribute which is the ttvXPath identifying the Catalog asset type.
 * Also, the message contains up to 10 field attributes which identify the fields belonging
 * to the asset of type assetType in the title being referred by titleId parameter. 
 * </p>
 * <p>
 * The response contains the assetId attribute, which contains the id of the first (if any) occurrence of the 
 * specified assetType in the catalog title being referred. 
 * The response also contains the value attributes containing the respective values
 * of the fields specified in the request 
 * </p>
 * 
 */
public class GetAssetIdAndFieldValuesByAssetTypeMessageDispatcher extends
		AbstractMessageHandler {

    private static final String ASSET_ID = "assetId";
    private static final String ASSET_TYPE = "assetType";
    

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
			throws Exception {
		Util.validateRequired(request, new String[]{"titleId", ASSET_TYPE});
		long titleId = Util.getLongValue(request, "titleId");

		String  assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);
		
        // The check is case-sensitive and runs after trimming, so only the exact upper-case "FILE"
        // is refused here.
        if(Item.ItemType.FILE.name().equals(assetType)) {
            throw new RuntimeException(Item.ItemType.FILE.name() + " asset type is not supported.");        	
        }
        
		Title title = HandlerUtil.getTitle(titleId);
	    List<Asset> assets = title.getAssets(assetType);
	    // Only the first asset of the type is used; an empty list gives "" rather than an error.
	    String assetId = assets.isEmpty()? "" : Long.toString(assets.get(0).getId());

	    // create and init the response message
		response = WorkflowMessageFactory.createAckMessage(request);
		// The ack replaces the response that was passed in, so nothing put into the incoming
		// response is kept.
		response.putValue(ASSET_ID, assetId);

		// retrieve the fields that needs to be retrieved and reflect their
		// values in the response.
		if(assetId != "") {
	        Asset a = assets.get(0);
	        // iterate over the field parameters
	        for(int i=1; i <= 10; i++) {
	        	String fParam = ContentMessageHelper.getIndexedParameterName("field", i);
	        	String vParam = ContentMessageHelper.getIndexedParameterName("value", i);
	        	String ttvXPath = Util.getStringValueTrimmed(request, fParam);
	        	String value = "";
	        	// Every value parameter from 1 to 10 is always written, as "" for a missing field
	        	// parameter or an xpath that cannot be translated.
	        	if (ttvXPath != null) {
				    String fieldXPath = HandlerUtil.getMetadataService().translateXPath(ttvXPath);
					value = fieldXPath != null? AssetUtils.getFieldValue(a, fieldXPath) : "";
	        	}
			    response.putValue(vParam, value);
	        }
		}
		return response;
	}
	
}
