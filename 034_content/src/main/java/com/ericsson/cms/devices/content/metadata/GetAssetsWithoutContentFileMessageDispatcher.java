/*
 * Returns the ids of a title's original assets that have no direct descendant files. It is the
 * complement of the with-content-file lookup over the same candidate set from
 * PrepackCommonUtil.getOriginalAssets. The isIncludeEncrypted flag decides which candidates are
 * considered. The ids go into an ack under "assetIdList" via getCSVString, and unlike the
 * with-content-file lookup, performOperation carries the Transactional annotation.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * get original assets without content file
 *
 */
public class GetAssetsWithoutContentFileMessageDispatcher extends ContentMessageDispatcher {

    /**
     * Optional request flag; only titleId is validated as required.
     */
    private static final String IS_INCLUDE_ENCRYPTED = "isIncludeEncrypted";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, "titleId");
        long titleId = Util.getLongValue(request, "titleId");
        boolean isIncludeEncrypted = Util.getBooleanValue(request, IS_INCLUDE_ENCRYPTED);

        List<Asset> assetList = new ArrayList<>();
        final Title title = getTitle(titleId);
        for (Asset asset : PrepackCommonUtil.getOriginalAssets(title, isIncludeEncrypted)) {
            // Only assets whose direct descendant file list is empty are kept.
            if (asset.getDirectDescendantFiles().isEmpty()) {
                assetList.add(asset);
            }
        }
        return generateResponseWithAssetList(request, assetList);
    }

    /**
     * Maps the kept assets to their ids in iteration order and puts them in a new ack under
     * "assetIdList".
     */
    private WorkflowMessage generateResponseWithAssetList(WorkflowMessage request, List<Asset> assetList) {
        List<Long> assetIds = new ArrayList<>();
        for (Asset asset : assetList) {
            assetIds.add(asset.getId());
        }
        WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(request);
        resp.putValue("assetIdList", getCSVString(assetIds));
        return resp;
    }
}
