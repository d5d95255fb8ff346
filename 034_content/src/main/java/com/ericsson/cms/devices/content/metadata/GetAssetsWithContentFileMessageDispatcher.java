/*
 * Returns the ids of a title's original assets that have at least one direct descendant file. It
 * places them in an ack under "assetIdList", formatted by the inherited getCSVString. The
 * isIncludeEncrypted flag is passed through to PrepackCommonUtil.getOriginalAssets, which picks
 * the candidate assets. Each candidate is then kept only if its descendant file list is non-empty,
 * and the ids are collected in iteration order.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * get original assets with content file
 *
 */
public class GetAssetsWithContentFileMessageDispatcher extends ContentMessageDispatcher {

    /**
     * Optional request flag; it is not listed in validateRequired, unlike titleId.
     */
    private static final String IS_INCLUDE_ENCRYPTED = "isIncludeEncrypted";

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        Util.validateRequired(request, "titleId");
        long titleId = Util.getLongValue(request, "titleId");
        boolean isIncludeEncrypted = Util.getBooleanValue(request, IS_INCLUDE_ENCRYPTED);

        List<Asset> assetList = new ArrayList<>();
        final Title title = getTitle(titleId);
        for (Asset asset : PrepackCommonUtil.getOriginalAssets(title, isIncludeEncrypted)) {
            // An asset with an empty direct descendant file list is skipped.
            if (!asset.getDirectDescendantFiles().isEmpty()) {
                assetList.add(asset);
            }
        }
        return generateResponseWithAssetList(request, assetList);
    }

    /**
     * Converts the kept assets to their ids and places them in a new ack under "assetIdList".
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
