package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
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
 * This Content Devices dispatcher takes as input a title ID and an asset type. It finds the requested asset, given the title and asset type, and obtains the metadata for the provided fields from this asset and returns
 * them.
 * </p>
 * 
 * <p>
 * If no value exists for a requested field, then it is returned with an empty value.
 * </p>
 * 
 * <p>
 * If no asset is found, then the response returns the asset id as an empty string and no field values.
 */
public class GetAssetIdAndFieldValuesByAssetTypeMessageDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";

    private static final String ASSET_ID = "assetId";

    private static final String ASSET_TYPE = "assetType";

    private static final String FIELD_PREFIX = "field";

    private static final String FIELD_VALUE_PREFIX = "value";

    /**
     * Constructs a new dispatcher instance.
     * 
     * @param configuration Configuration for this dispatcher instance.
     * @param destination The destination to be associated with this dispatcher instance.
     * 
     */
    public GetAssetIdAndFieldValuesByAssetTypeMessageDispatcher(IDispatcherConfiguration configuration,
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
        // Only the first asset of the type is used; an empty string stands for no match.
        String assetId = list.isEmpty() ? "" : Long.toString(list.get(0).getId());
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(ASSET_ID,
                assetId);

        // Comparing with != tests identity, not content. It works because the same "" literal from
        // line 555 is the only way to get an empty id here.
        if (assetId != "") {
            // Look up to ten indexed field names in the request and return
            // the value of each under the matching indexed value parameter
            Asset asset = list.get(0);

            // Slots 1 to 10 are always answered when an asset is found: a missing field name or an
            // untranslatable xpath gives an empty value for that slot.
            for (int i = 1; i <= 10; i++) {
                String field = getIndexedParameterName(FIELD_PREFIX,
                        i);
                String fieldValue = getIndexedParameterName(FIELD_VALUE_PREFIX,
                        i);
                String name = Util.getStringValueTrimmed(request,
                        field);
                String value = "";

                if (name != null) {
                    String xpath = getMetadataService().translateXPath(name);
                    if (xpath != null) {
                        value = AssetUtils.getFieldValue(asset,
                                xpath);
                    }
                }
                response.putValue(fieldValue,
                        value);
            }
        }
        return response;
    }
}
