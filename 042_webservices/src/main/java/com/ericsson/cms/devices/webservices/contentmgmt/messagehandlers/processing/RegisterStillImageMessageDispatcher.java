package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.processing;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handler class that can handle the register still image message. The message
 * should contain information about the Title, Asset and the media file path.
 * 
 * <h3>Input parameters</h3>
 * <ul>
 * <li><b>titleId</b>: The Title id.</li>
 * <li><b>assetId</b>: The Asset id.</li>
 * <li><b>imagePath</b>: The image media file path.</li>
 * </ul>
 * 
 */
public class RegisterStillImageMessageDispatcher extends
        AbstractRegisterTitleAssetResourceMessageDispatcher {

    private static final String IMAGE_PATH = "imagePath";

    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        super.validateRequiredParameters(request);
        // The image path is checked in addition to the titleId and assetId checks made by super.
        Util.validateRequired(request, IMAGE_PATH);
    }

    @Override
    protected void registerTitleAssetResource(WorkflowMessage request,
            Title title, Asset asset) {
        long titleId = title.getId();
        long assetId = asset.getId();
        String imagePath = Util.getStringValueTrimmed(request, IMAGE_PATH);

        // As with key frames, the third argument is always null; the image path is trimmed before
        // registration.
        getTitleAssetResourceManager().registerStillImage(titleId, assetId,
                null, imagePath);
    }

}
