/*
 * Finds the parent of an asset in a title, which is the asset whose Identifier/Id field equals the
 * given asset's Derived/SourceAssetId field. performOperation reads the source id from the given
 * asset and scans the title's assets in the order getAllAssets(false) returns them. It
 * acknowledges with the first match's id as parentAssetId. A missing asset or no match yields a
 * negative acknowledgement.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetParentAssetIdDispatcher extends ContentMessageDispatcher {
    private static final String TITLE_ID = "titleId";
    private static final String ASSET_ID = "assetId";
    private static final String PARENT_ASSET_ID = "parentAssetId";
    private static final String XPATH_ASSET_ID = "/Fields/Identifier/Id";
    private static final String XPATH_SOURCE_ASSET_ID = "/Fields/Derived/SourceAssetId";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetParentAssetIdDispatcher.class));

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage incoming, WorkflowMessage outgoing) throws Exception {
        Util.validateRequired(incoming, new String[]{TITLE_ID, ASSET_ID});
        long titleId = Util.getLongValue(incoming, TITLE_ID);
        long assetId = Util.getLongValue(incoming, ASSET_ID);
        // Zero marks that no parent was found and selects the negative reply at the end.
        long parentAssetId = 0;

        // Stays empty when the asset has no SourceAssetId field, in which case no asset is
        // matched.
        String sourceAssetId = StringUtils.EMPTY;

        Title title = this.getTitle(titleId);
        Asset asset = title.getAsset(assetId);
        Field field = null;

        // A missing asset is reported by a negative acknowledgement instead of an exception.
        if (asset == null) {
            return this.generateNackMessage(incoming, "try to call this message for none-existing asset, id: " + assetId);
        }

        // find source asset id of current asset
        if ((field = asset.getFirstField(XPATH_SOURCE_ASSET_ID)) != null) {
            sourceAssetId = field.getValue();
        }

        logger.debug("Asset#" + assetId + " source asset id: " + sourceAssetId );

        // loop for all assets to see if there is an asset id match the source asset id of current asset
        for (final Asset tmpAsset : title.getAllAssets(false)) {
            String assetIdValue = StringUtils.EMPTY;

            if ((field = tmpAsset.getFirstField(XPATH_ASSET_ID)) != null) {
                assetIdValue = field.getValue();
            }

            logger.debug("Asset#" + tmpAsset.getId() + " asset id: " + assetIdValue);

            // The emptiness check stops an asset without an Identifier/Id field, whose value stays
            // empty, from matching when the current asset also has no source id.
            if (StringUtils.isNotEmpty(sourceAssetId) && sourceAssetId.equals(assetIdValue)) {
                logger.debug("parent asset found!");
                parentAssetId = tmpAsset.getId();
                // Only the first matching asset is used; the loop stops there.
                break;
            }
        }

        if (parentAssetId != 0) {
            outgoing = WorkflowMessageFactory.createAckMessage(incoming);
            // The parent id is sent as a string, not as a number.
            outgoing.putValue(PARENT_ASSET_ID, String.valueOf(parentAssetId));
            return outgoing;
        }
        else {
            return this.generateNackMessage(incoming, "parent asset does not found on title: " + titleId);
        }
    }
}
