package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Processes the request for the ids of all assets of a given type and generates the response.
 * <p>
 * The request contains the titleId and assetType attributes which represents
 * the Catalog Title and the Catalog Asset being referred to. 
 * </p>
 * <p>
 * The response contains the assetIdList attribute, which contains comma separated values of the 
 * ids of the Catalog assets of the specified type (if any) in the catalog title being referred. 
 * </p>
 * 
 */
public class GetAssetIdListByAssetTypeMessageDispatcher extends
		AbstractMessageHandler {

    private static final String ASSET_TYPE = "assetType";
    private static final String ASSET_ID_LIST = "assetIdList";
    

	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response)
			throws Exception {
		validateRequired(request, "titleId", ASSET_TYPE);
		long titleId = Util.getLongValue(request, "titleId");

		String  assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);
		
        // The check is case-sensitive and runs after trimming, so only the exact upper-case "FILE"
        // is refused.
        if(Item.ItemType.FILE.name().equals(assetType)) {
            throw new RuntimeException(Item.ItemType.FILE.name() + " asset type is not supported.");        	
        }
        
		Title title = HandlerUtil.getTitle(titleId);
	    List<Asset> assets = title.getAssets(assetType);
        List<Long> assetIdList = new ArrayList<Long>();
        // Ids keep the order in which getAssets returns them; no sorting or duplicate removal is
        // done here.
        for(Asset a : assets) {
            assetIdList.add(a.getId());
        } 

	    // create and init the response message
		response = WorkflowMessageFactory.createAckMessage(request);
		// With no assets of the type, the list is empty and is still passed on to build the
		// assetIdList value.
		String csv = ContentMessageHelper.getCSVString(assetIdList);
		response.putValue(ASSET_ID_LIST, csv);

		return response;
	}
}
