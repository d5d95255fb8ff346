package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import static com.ericsson.cms.devices.webservices.utils.ParamCommonConstants.TITLE_ID;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * This class gets the properties of the File particular to its type but not the properties of the associated asset. In
 * other words, this will only get the properties of the generic File asset, not any of its descendant asset types.
 */
public class GetFilePropertiesMessageDispatcher extends AbstractGetFilePropertiesMessageDispatcher {
 
    /**
     * Same message parameter name as FileFieldNames.FILE_ID.
     */
    private static final String FILE_ASSET_ID = "fileId";

    @Override
    @Transactional
    protected File getFile(WorkflowMessage msg) {
        // Both ids must be present before they are parsed as longs.
        Util.validateRequired(msg, TITLE_ID, FILE_ASSET_ID);

        /* Get required values */
        long titleId = Util.getLongValue(msg, TITLE_ID);
        long fileAssetId = Util.getLongValue(msg, FILE_ASSET_ID);

        /* Do the operation */

        /* Get title from title ID */
        Title title = HandlerUtil.getTitle(titleId);
        // Only the file asset itself is returned, so its properties are the generic file ones, not
        // those of its other asset types.
        File file = HandlerUtil.getFileAsset(title, fileAssetId);
        return file;
    }

}
