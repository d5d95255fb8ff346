/*
 * Answers a workflow request with the ids of the assets generated for one platform under a parent
 * asset of a title. It reads the title id, parent asset id and platform from the incoming message
 * and builds a platform key from the parent's key and the platform. It then looks up the matching
 * assets through AssetIdHelper and returns their ids in an acknowledgement under assetIdList.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.util.AssetIdHelper;
import com.ericsson.cms.prepack.common.AssetPlatformKeyDecider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class GetGeneratedAssetByPlatformMessageDispatcher extends ContentMessageDispatcher {
    private static final String PARENT_ASSET_ID = "parentAssetId";
    private static final String PLATFORM = "platform";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetGeneratedAssetByPlatformMessageDispatcher.class));

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage incoming, WorkflowMessage outgoing) throws Exception {
        Util.validateRequired(incoming, new String[]{"titleId", PLATFORM});
        long titleId = Util.getLongValue(incoming, "titleId");
        long assetId = Util.getLongValue(incoming, PARENT_ASSET_ID);
        String platform = Util.getStringValueTrimmed(incoming, PLATFORM);
        Title title = getTitle(titleId);
        // The key is the parent's platform key, a dash, then the platform with each of its own
        // dashes replaced by ##@##, so the joining dash stays the only plain one; parent key P and
        // platform hd-tv give P-hd##@##tv.
        AssetPlatformKeyDecider platformKeyDecider = new AssetPlatformKeyDecider("-");
        String parentPlatform = platformKeyDecider.decidePlatformKey(title, assetId);
        String assetPlatform = platform.replace("-", "##@##");
        String assetPlatformKey = parentPlatform + "-" + assetPlatform;
        List<Asset> generatedAssets = AssetIdHelper.getAssetsByPlatformKey(title, assetPlatformKey);
        // A null lookup result becomes an empty list, so the reply still carries an assetIdList
        // entry.
        if (generatedAssets == null) {
            generatedAssets = new ArrayList<>();
        }
        outgoing = WorkflowMessageFactory.createAckMessage(incoming);
        outgoing.putValue("assetIdList", AssetIdHelper.extractAssetIdsStringFromAssets(generatedAssets));
        return outgoing;
    }
}
