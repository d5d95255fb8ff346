package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.processing;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler class that can handle the register key frames message. The message
 * should contain information about the Title, Asset and the key frames folder
 * path.
 * 
 * <h3>Input parameters</h3>
 * <ul>
 * <li><b>titleId</b>: The Title id.</li>
 * <li><b>assetId</b>: The Asset id.</li>
 * <li><b>keyFramesPath</b>: The transcoder key frames folder path.</li>
 * </ul>
 * 
 */
public class RegisterKeyFramesMessageDispatcher extends
        AbstractRegisterTitleAssetResourceMessageDispatcher {

    private static final String KEY_FRAMES_FOLDER_PATH = "keyFramesPath";

    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        super.validateRequiredParameters(request);
        // The key frames path is checked in addition to the titleId and assetId checks made by
        // super.
        Util.validateRequired(request, KEY_FRAMES_FOLDER_PATH);
    }

    @Override
    protected void registerTitleAssetResource(WorkflowMessage request,
            Title title, Asset asset) {
        long titleId = title.getId();
        long assetId = asset.getId();
        String keyFramesPath =
                Util.getStringValueTrimmed(request, KEY_FRAMES_FOLDER_PATH);

        // The third argument is always passed as null by this handler; only the title, the asset
        // and the trimmed folder path come from the message.
        getTitleAssetResourceManager().registerKeyFrames(titleId, assetId, null,
                keyFramesPath);
    }

}
