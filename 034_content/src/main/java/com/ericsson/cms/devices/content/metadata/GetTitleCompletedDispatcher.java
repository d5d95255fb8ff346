/*
 * Reports whether a title's assets all have files: it loads the title, takes either all prepack
 * assets or only the original ones, and checks that each has at least one direct descendant file.
 * The answer goes back on an ack as the string "true" or "false".
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.prepack.common.PrepackCommonUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetTitleCompletedDispatcher extends ContentMessageDispatcher {

    private static final String TITLE_ID = "titleId";
    /**
     * Optional flag; when true all prepack assets are checked, otherwise only the original assets.
     */
    private static final String VALIDATE_ALL_ASSETS = "includeAllAssets";
    private static final String IS_COMPLETED = "isCompleted";
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception
    {
        Util.validateRequired(request, TITLE_ID);
        long titleId = Util.getLongValue(request, TITLE_ID);
        boolean validateAllAssets = Util.getBooleanValue(request, VALIDATE_ALL_ASSETS);

        Title title = getTitle(titleId);
        List<Asset> assetToHandle = validateAllAssets ?
                PrepackCommonUtil.getAllPrepackAssets(title): PrepackCommonUtil.getOriginalAssets(title);
        // Starts true, so an empty asset list counts as completed.
        boolean isCompleted = true;
        for (Asset asset: assetToHandle) {
            // The first asset with no direct descendant files settles the answer as false and
            // stops the loop.
            if (asset.getDirectDescendantFiles().isEmpty()) {
                isCompleted = false;
                break;
            }
        }
        WorkflowMessage workflowMessage = WorkflowMessageFactory.createAckMessage(request);
        // Sent as a string, not a Boolean.
        workflowMessage.putValue(IS_COMPLETED, String.valueOf(isCompleted));
        return workflowMessage;
    }
}
