package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;

/**
 * Unregister All Files from a title. 
 * This message handler will remove all of the files currently registered to a 
 * title asset. This is functionally equivalent to removing the assets 
 * individually (unregister file)
 * 
 * <ul>
 * 	<li>titleId</li>
 * </ul>
 * Returns an acknowledgement message.
 */
public class UnregisterAllFilesMessageDispatcher extends AbstractMessageHandler {

	
	public UnregisterAllFilesMessageDispatcher() {};
	
	@Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message,
            WorkflowMessage response) throws Exception {

        validateRequired(message, "titleId");
        long titleId = Util.getLongValue(message, "titleId");

        ITitleManager titleManager = HandlerUtil.getTitleManager();
        // Loaded for update because the files are removed and the title is saved in the same
        // transaction.
        Title title = HandlerUtil.getTitleForUpdate(titleId);
        Collection<File> files = title.getAllFiles();
        // A title with no files skips the save entirely, yet still receives an acknowledgement.
        if (files.size() > 0) {
            // Each file is removed from the title in memory; nothing is stored until the single
            // save below.
            for (File file : files) {
                title.removeAsset(file);
            }

            ITitleActionSource actionSource = HandlerUtil
                    .getActionSource(message);

            try {
                // the method below can throw TitleValidationException.
                titleManager.save(title, actionSource);
            } catch (TitleValidationException e) {
                String msg = new StringBuilder(
                        "Failed to save the title after removing files because of validation errors. Error: ")
                        .append(e.getMessage()).toString();
                // Validation failures are rethrown unchecked so the transactional operation fails
                // as a whole, with the validator's message kept in the text.
                throw new RuntimeException(msg);
            }
        }
        // The acknowledgement is built from the request, not from the response passed in.
        return WorkflowMessageFactory.createAckMessage(message);
    }
}
