/*
 * Resolves a file under a title's non-file asset by lookup key and returns it through getFile.
 * performOperation runs the parent operation first and then adds a SUCCESS or FAILED result based
 * on the fileId the parent wrote into the acknowledgement. The transactional getFile needs the
 * title, asset and lookup key in the request.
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

public class GetFilePropertiesByLookupKeyMessageHandler extends AbstractGetFilePropertiesMessageDispatcher {

    private static final String ASSET_ID = "assetId";
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String RESULT = "result";

    @Override
    @Transactional
    protected File getFile(WorkflowMessage msg) {
        // All three parameters must be present before any value is read; the lookup key is trimmed
        // when read.
        Util.validateRequired(msg, TITLE_ID, ASSET_ID, LOOKUP_KEY);

        /* Get required values */
        long titleId = Util.getLongValue(msg, TITLE_ID);
        long assetId = Util.getLongValue(msg, ASSET_ID);
        String lookupKey = Util.getStringValueTrimmed(msg, LOOKUP_KEY);

        /* Do the operation */

        /* Get title from title ID */
        Title title = HandlerUtil.getTitle(titleId);
        Asset asset = HandlerUtil.getAsset(title, assetId);
        // The lookup searches below the given asset, so an asset that is itself a file is rejected
        // with a message naming both ids.
        if (asset instanceof File) {
            throw new RuntimeException(new StringBuilder().append("The asset[").append(assetId).append("] in title[")
                    .append(titleId).append("] is a file, cannot get file properties by lookup key.").toString());
        }
        return HandlerUtil.getTitleManager().getFileWithLookupKey(asset, lookupKey);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage msg, WorkflowMessage ack) throws Exception {
        ack = super.performOperation(msg, ack);
        Object value = ack.getParameterValue(FileFieldNames.FILE_ID);
        // A fileId of 42 gives SUCCESS, while a missing fileId or one whose string form is empty
        // gives FAILED.
        String result = (value == null || value.toString().isEmpty()) ? "FAILED" : "SUCCESS";
        setParameter(ack, RESULT, result);
        return ack;
    }
}
