package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import static com.ericsson.cms.devices.webservices.utils.ParamCommonConstants.TITLE_ID;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will return the File asset IDs for a given asset ID.
 * Asset corresponding to asset ID can be of any type.
 */
public class GetAssetFileIdMessageDispatcher extends AbstractMessageHandler {
    
    private static final String ASSET_ID = "assetId";
    private static final String FILE_ASSET_ID_LIST = "fileIdList";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage msg, WorkflowMessage ack) throws Exception {
        /* Validate required values - these should be in the message */
        Util.validateRequired(msg, TITLE_ID, ASSET_ID);

        /* Get required values */
        long titleId = Util.getLongValue(msg, TITLE_ID);
        long assetId = Util.getLongValue(msg, ASSET_ID);

        /* Get title from title ID */
        Title title = HandlerUtil.getTitle(titleId);

        /* Get associated Asset with given asset ID for the given title */
        Asset asset = HandlerUtil.getAsset(title, assetId);
        // The asset itself may be among its direct descendant files, so it is removed below to
        // list only other files.
        List<File> fileList = asset.getDirectDescendantFiles();
        /* Exclude the asset itself from the list */
        fileList.remove(asset);
        // Ids keep the order of the descendant file list; an empty list gives an empty CSV value.
        List<Long> fileAssetIds = new ArrayList<Long>();
        for (File file : fileList) {
            fileAssetIds.add(Long.valueOf(file.getId()));
        }
        // The ack passed in is replaced by a fresh one built from the request message.
        ack = WorkflowMessageFactory.createAckMessage(msg);
        // Ids are sent as one comma separated string under fileIdList.
        ack.putValue(FILE_ASSET_ID_LIST, ContentMessageHelper.getCSVString(fileAssetIds));
        return ack;
    }
}
