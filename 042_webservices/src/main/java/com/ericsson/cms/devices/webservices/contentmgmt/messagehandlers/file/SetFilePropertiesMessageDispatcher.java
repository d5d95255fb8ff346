package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Set File Properties
 * 
 * Required parameters
 * <ul>
 * <li>{@code titleId} - the asset ID</li>
 * <li>{@code fileId} - the asset file ID</li>
 * </ul>
 * 
 * Return parameters
 * <ul>
 * <li>{@code result} - indicating SUCCESS</li>
 * </ul>
 */
public class SetFilePropertiesMessageDispatcher extends AbstractSetFilePropertiesMessageDispatcher {

    // input parameter names
    private static final String FILE_ID = "fileId";

    // return parameter names
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateRequiredParameters(WorkflowMessage request) {
        Util.validateRequired(request, new String[] { "titleId", FILE_ID });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected long getTitleId(WorkflowMessage request) {
        return Util.getLongValue(request, "titleId");
    }

    @Override
    protected File getFile(WorkflowMessage request, Title title) {
        // The file must already be registered to the title. Unlike the derived-file dispatcher, no
        // new file is created here, and the ID is not checked further before lookup.
        final Long fileAssetId = Util.getLongValue(request, FILE_ID);
        return HandlerUtil.getFileAsset(title, fileAssetId);
    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, Title title, File file,
            ISavedTitle savedTitle) {
        // Only a result flag is returned; the file's own ID is already known to the caller, so
        // nothing else is echoed back.
        response.putValue(RESULT, SUCCESS);
    }
}
