/*
 * Looks up, for up to eight requested asset types, the id of one asset of each type on a title.
 * Only titleId and the first asset type are required; all eight type slots are checked for FILE
 * before the title is loaded. The reply is an acknowledgement of the input with exactly eight
 * asset id entries, one per slot. An entry is empty where the slot names no type or the title has
 * no asset of that type.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetAssetIdsMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_TYPE_PREFIX = "assetType";
    private static final String ASSET_ID_PREFIX = "assetId";

    public GetAssetIdsMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage input) {

        // Only the first slot and the title id are mandatory; slots 2 to 8 may be absent.
        String firstAssetType = ASSET_TYPE_PREFIX + "1";
        Util.validateRequired(input, new String[] { TITLE_ID, firstAssetType });

        String fileType = Item.ItemType.FILE.name();
        // This pass runs before any lookup, so a FILE type in any slot fails the whole request
        // with a RuntimeException naming that parameter, and no partial reply is built.
        for(int i = 1; i <= 8; ++i) {        	
        	String assetTypeVariable = getIndexedParameterName(ASSET_TYPE_PREFIX, i);
        	
        	String assetType = Util.getStringValueTrimmed(input, assetTypeVariable);
        	if (fileType.equals(assetType)) {
            	throw new RuntimeException(fileType + " asset type is not supported for " + assetTypeVariable);
            }
        	
        }
        
        long titleId = Util.getLongValue(input, TITLE_ID);
        Title title = getTitle(titleId);
        
        WorkflowMessage output = WorkflowMessageFactory.createAckMessage(input);

        // Slot i reads asset type i and writes asset id i, so every slot gets an output entry
        // whether or not it was filled in.
        for(int i = 1; i <= 8; ++i)
        {
        	String assetTypeVariable = getIndexedParameterName(ASSET_TYPE_PREFIX, i);
        	String assetIdVariable = getIndexedParameterName(ASSET_ID_PREFIX, i);
        	
        	String assetType = Util.getStringValueTrimmed(input, assetTypeVariable);
        	String assetId = null;
        	if (assetType != null) {
        		@SuppressWarnings({ "unchecked", "rawtypes" })
    			List<Asset> assets = (List<Asset>) (List) title.getAssets(assetType);
        		// Only the first asset is reported: a title with three assets of the type yields
        		// the id of element 0, and one with none yields an empty string rather than no
        		// entry.
        		assetId = (assets.isEmpty() ? "" : Long.toString(assets.get(0).getId()));
        	} else {
        		assetId = "";
        	}

        	output.putValue(assetIdVariable, assetId);
        }

        return output;
    }
}
