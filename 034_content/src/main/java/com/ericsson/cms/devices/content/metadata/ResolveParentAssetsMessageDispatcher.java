/*
 * Reduces a list of asset ids to the ones with no ancestor in the same list and returns them under
 * parentAssetIds. The title is loaded with getTitle, and PrepackCommonUtil.getParentInHierarchy
 * gives each asset's ancestor ids. Any asset with an ancestor in the list is marked as a child.
 * The children are then removed from the list, duplicates are dropped, and the result goes into an
 * ack message.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class ResolveParentAssetsMessageDispatcher extends ContentMessageDispatcher {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResolveParentAssetsMessageDispatcher.class));
    private static final String CONST_TITLE_ID = "titleId";
    private static final String CONST_ASSET_IDS = "assetIds";
    private static final String CONST_PARENT_ASSET_IDS = "parentAssetIds";

    @SuppressWarnings("unchecked")
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        Util.validateRequired(message, CONST_TITLE_ID);
        // titleId is checked by Util, but assetIds needs its own null check because it is read as
        // a list, not as a single value.
        if (message.getParameterValue(CONST_ASSET_IDS) == null)
            throw new CMAdditionalException("Sorry, Parameter " + CONST_ASSET_IDS + " is not found or does not have value");
        long titleId = Util.getLongValue(message, CONST_TITLE_ID);
        List<String> assetIds = (List<String>) message.getParameterValue(CONST_ASSET_IDS);
        Title title = getTitle(titleId);
        List<String> childAssets = new ArrayList<>();
        response = WorkflowMessageFactory.createAckMessage(message);
        // A single id is returned as given, without looking up the asset or its hierarchy.
        if (assetIds.size() == 1) {
            response.putValue(CONST_PARENT_ASSET_IDS, assetIds);
            return response;
        }
        // Mark every asset that has one of its parents in the hierarchy in the list as a child asset
        for (String assetId : assetIds) {
            // No need to get hierarchy of this asset since it's already been marked as a child
            if (childAssets.contains(assetId)) {
                continue;
            }
            Asset curAsset = title.getAsset(Long.valueOf(assetId));
            List<String> parents = PrepackCommonUtil.getParentInHierarchy(title, curAsset);
            for (String pid : parents) {
                // For example, with ids [10, 20, 30] where 10 is among the ancestors of 20, only
                // 20 is marked, and the result holds 10 and 30.
                if (assetIds.contains(pid) && !childAssets.contains(assetId)) {
                    childAssets.add(assetId);
                    logger.debug("Asset " + curAsset.getFirstField("/Fields/Identifier/Id").getValue() + " is child asset.");
                }
            }
        }
        logger.debug("All Assets: " + assetIds);
        logger.debug("Child Asset: " + childAssets);
        // removeAll drops every copy of a child id, including duplicates in the input.
        assetIds.removeAll(childAssets);
        // Passing through a HashSet means the order of the returned ids is not guaranteed to match
        // the input.
        assetIds = removeDuplicateAssetId(assetIds);
        logger.debug("Parent Assets: " + assetIds);
        response.putValue(CONST_PARENT_ASSET_IDS, assetIds);
        return response;
    }

    private List<String> removeDuplicateAssetId(List<String> assetIds) {

        // A null or empty list gives a new empty list instead of an error.
        if (assetIds == null || assetIds.isEmpty()) {
            return new ArrayList<String>();
        }
        Set<String> uniqueAssetIds = new HashSet<String>(assetIds);

        return new ArrayList<String>(uniqueAssetIds);
    }

}
