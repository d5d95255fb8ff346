/*
 * ACKs a request with the ids of a title's assets that match a lookup key of a given type, under
 * assetIdList. performOperation resolves the key type, selects the assets and formats the ids, all
 * through AssetIdHelper. The three protected methods wrap the same AssetIdHelper calls and the
 * same ACK construction, one step each.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetAssetIdsByLookupKeyMessageDispatcher extends ContentMessageDispatcher {

    private static final String LOOKUP_KEY = "lookupKey";

    @Override
    protected WorkflowMessage performOperation(
            WorkflowMessage workflowMessage, WorkflowMessage responseWorkflowMessage) throws
            Exception {

        // All three inputs are required, and validation runs before any value is parsed.
        Util.validateRequired(workflowMessage, "titleId", "lookupKeyType",
                LOOKUP_KEY);

        long titleId = Util.getLongValue(workflowMessage, "titleId");
        // The key type is read through AssetIdHelper rather than Util, while the key itself is
        // taken as a trimmed string.
        String lookupKeyType = AssetIdHelper.getLookupKeyType(workflowMessage,
                "lookupKeyType");
        String lookupKey = Util.getStringValueTrimmed(workflowMessage, LOOKUP_KEY);

        Title title = getTitle(titleId);
        List<Asset> assets = AssetIdHelper.getAssetsByLookupKey(title, lookupKeyType, lookupKey);
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(workflowMessage);
        ackResponse.putValue("assetIdList",
                AssetIdHelper.extractAssetIdsStringFromAssets(assets));
        return ackResponse;
    }

    /**
     * Passes the request and parameter name straight to AssetIdHelper.getLookupKeyType.
     */
    protected String getLookupKeyType(WorkflowMessage request, String paramName) {
        return AssetIdHelper.getLookupKeyType(request, paramName);
    }

    /**
     * Passes its arguments straight to AssetIdHelper.getAssetsByLookupKey.
     */
    protected List<Asset> getAssetsByLookupKey(Title title, String lookupKeyType, String lookupKey) {
        return AssetIdHelper.getAssetsByLookupKey(title, lookupKeyType, lookupKey);
    }

    /** An ACK of the request with the assets' ids (assetIdList). */
    protected WorkflowMessage generateResponseWithAssetList(WorkflowMessage request, List<Asset> assets, WorkflowMessage response) {
        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(request);
        ackResponse.putValue("assetIdList", AssetIdHelper.extractAssetIdsStringFromAssets(assets));
        return ackResponse;
    }
}
