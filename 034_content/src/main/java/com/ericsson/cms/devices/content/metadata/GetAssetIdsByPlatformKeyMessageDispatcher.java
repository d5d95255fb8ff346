/*
 * ACKs a request with the ids of a title's assets found by a platform key, under assetIdList. Both
 * titleId and platformKey are required. The assets come from AssetIdHelper.getAssetsByPlatformKey,
 * and their ids are formatted by AssetIdHelper.extractAssetIdsStringFromAssets.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetAssetIdsByPlatformKeyMessageDispatcher extends ContentMessageDispatcher {

    private static final String PLATFORM_KEY = "platformKey";

    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(GetAssetIdsByPlatformKeyMessageDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(
            WorkflowMessage workflowMessage, WorkflowMessage responseWorkflowMessage) throws
            Exception {

        Util.validateRequired(workflowMessage, "titleId", PLATFORM_KEY);

        long titleId = Util.getLongValue(workflowMessage, "titleId");
        String platformKey = Util.getStringValueTrimmed(workflowMessage, PLATFORM_KEY);

        // The title is passed to the helper as returned by getTitle, without a check here.
        Title title = getTitle(titleId);
        List<Asset> assets = AssetIdHelper.getAssetsByPlatformKey(title, platformKey);
        // When the helper returns null, the list is replaced by an empty one and the miss is
        // logged at warn level with the key. Id extraction therefore gets a list and the reply is
        // still an ACK.
        if (assets == null) {
            assets = new ArrayList<>();
            logger.warn("Could not find the assets by platform key: " + platformKey);
        }

        WorkflowMessage ackResponse = WorkflowMessageFactory.createAckMessage(workflowMessage);
        ackResponse.putValue("assetIdList",
                AssetIdHelper.extractAssetIdsStringFromAssets(assets));
        return ackResponse;
    }
}
