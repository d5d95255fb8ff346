/*
 * Answers a request for the ids of every asset of one type attached to a title. It first requires
 * titleId and assetType and rejects the FILE item type, and only then loads the title through the
 * inherited getTitle. It then collects the id of each asset the title returns for that type. The
 * reply is an acknowledgement of the input carrying those ids as one CSV string under assetIdList.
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

import java.util.ArrayList;
import java.util.List;

public class GetAssetIdListByAssetTypeMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    private static final String ASSET_TYPE = "assetType";
    private static final String ASSET_ID_LIST = "assetIdList";

    public GetAssetIdListByAssetTypeMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage input) {        
        Util.validateRequired(input, new String[] { TITLE_ID, ASSET_TYPE });

        long titleId = Util.getLongValue(input, TITLE_ID);
        String assetType = Util.getStringValueTrimmed(input, ASSET_TYPE);

		// The FILE check comes before the title lookup, so such a request fails with a
		// RuntimeException without loading anything; the match is an exact, case-sensitive
		// comparison with the enum name.
		String fileType = Item.ItemType.FILE.name();
        if (fileType.equals(assetType)) {
        	throw new RuntimeException(fileType + " asset type is not supported.");
        }
        
        Title title = getTitle(titleId);

        // getAssets returns an untyped list, so each element is cast to Asset below; an element of
        // any other type would throw ClassCastException.
        List<?> assetList = title.getAssets(assetType);
        List<Long> assetIds = new ArrayList<Long>();
        for (Object o : assetList) {
            Asset asset = (Asset) o;
            long assetId = asset.getId();
            assetIds.add(assetId);
        }

        WorkflowMessage output = WorkflowMessageFactory.createAckMessage(input);
        // A title with no assets of the type still gets a reply, built from an empty id list.
        String assetIdListStr = getCSVString(assetIds);
        output.putValue(ASSET_ID_LIST, assetIdListStr);
        return output;
    }
}
