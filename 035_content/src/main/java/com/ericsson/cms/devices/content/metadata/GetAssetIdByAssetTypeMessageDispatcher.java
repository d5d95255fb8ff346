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

/**
 * <p>
 * This Content Devices dispatcher takes as input a title ID and an asset type. It finds the first asset of the given type in the title and returns its asset id.
 * </p>
 * 
 * <p>
 * If no asset is found, then the response returns the asset id as an empty string.
 */
public class GetAssetIdByAssetTypeMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";

    private static final String ASSET_TYPE = "assetType";

    private static final String ASSET_ID = "assetId";

    /**
     * Constructs a new dispatcher instance.
     * 
     * @param configuration Configuration for this dispatcher instance.
     * @param destination The destination to be associated with this dispatcher instance.
     * 
     */
    public GetAssetIdByAssetTypeMessageDispatcher(IDispatcherConfiguration configuration,
            IDestination destination) {
        super(configuration,
                destination);
    }

    /**
     * Generate a response to the request message.
     * 
     * @param request Actionable message that caused the dispatch of this message.
     * @return Response to the message
     */
    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        Util.validateRequired(request,
                new String[]{ TITLE_ID,ASSET_TYPE });
        long titleId = Util.getLongValue(request,
                TITLE_ID);
        String assetType = Util.getStringValueTrimmed(request,
                ASSET_TYPE);

        // Assets of type "FILE" are not supported.
        String prohibitedAssetType = Item.ItemType.FILE.name();
        // The comparison is exact and case-sensitive, so only "FILE" in upper case is refused
        // here.
        if (prohibitedAssetType.equals(assetType)) {
            throw new RuntimeException(prohibitedAssetType + " asset type is not supported.");
        }

        // Get the title first
        Title title = getTitle(titleId);

        // Get the asset given asset type
        List<Asset> list = title.getAssets(assetType);
        // If several assets have the type, only the first one's id is returned; with none, the id
        // is an empty string.
        String assetId = list.isEmpty() ? "" : Long.toString(list.get(0).getId());
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(ASSET_ID,
                assetId);
        return response;
    }
}
