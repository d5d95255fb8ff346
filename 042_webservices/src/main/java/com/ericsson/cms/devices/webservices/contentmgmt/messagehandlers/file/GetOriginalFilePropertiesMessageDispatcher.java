/*
 * Finds the original file among the direct descendant files of a title's non-file asset and hands
 * it to the parent dispatcher as the file whose properties are reported. The transactional getFile
 * validates and reads the title and asset ids, then delegates the lookup to a private helper.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import static com.ericsson.cms.devices.webservices.utils.ParamCommonConstants.TITLE_ID;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

public class GetOriginalFilePropertiesMessageDispatcher extends AbstractGetFilePropertiesMessageDispatcher {

    private static final String ASSET_ID = "assetId";

    @Override
    @Transactional
    protected File getFile(WorkflowMessage msg) {
        // Both ids must be present in the request before they are read as longs.
        Util.validateRequired(msg, TITLE_ID, ASSET_ID);

        /* Get required values */
        long titleId = Util.getLongValue(msg, TITLE_ID);
        long assetId = Util.getLongValue(msg, ASSET_ID);

        /* Do the operation */

        return getOriginalFileForTitle(titleId, assetId);
    }

    private File getOriginalFileForTitle(long titleId, long assetId) {
        Title title = HandlerUtil.getTitle(titleId);
        Asset targetAsset = HandlerUtil.getAsset(title, assetId);

        // A file asset has no original file beneath it, so passing one fails with a message naming
        // both ids.
        if (targetAsset instanceof File) {
            throw new RuntimeException(new StringBuilder().append("The asset[").append(assetId).append("] in title[")
                    .append(titleId).append("] is a file, cannot get original file properties.").toString());
        }

        // This stays null and is returned as null when no direct descendant reports isOriginal().
        File originalFile = null;
        for (File file : targetAsset.getDirectDescendantFiles()) {
            // Only the first original file found is used; the break ignores any later ones.
            if (file.isOriginal()) {
                originalFile = file;
                break;
            }
        }

        return originalFile;
    }
}
