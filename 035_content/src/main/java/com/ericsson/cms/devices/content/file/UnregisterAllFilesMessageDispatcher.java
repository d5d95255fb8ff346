/*
 * Handles an unregister-all request by reading the required titleId, loading that title for
 * update, removing every file asset from it and saving it with the request's action source, then
 * answering with an ACK. The save is skipped when the title has no files, and a validation failure
 * during the save surfaces as a RuntimeException.
 */
package com.ericsson.cms.devices.content.file;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Collection;

public class UnregisterAllFilesMessageDispatcher extends ContentMessageDispatcher {
    
    /**
     * Request key that must hold the numeric ID of the title to clear.
     */
    protected static final String TITLE_ID = "titleId";
    
    public UnregisterAllFilesMessageDispatcher(final IDispatcherConfiguration conf, final IDestination destination) {
        super(conf, destination);
    }

    /**
     * Removes all files from the title and saves it.
     *
     * @param request   Incoming workflow message.
     * @return ACK message for the request.
     */
    @Transactional
    @Override
    protected WorkflowMessage generateResponse(final WorkflowMessage request) {
        // Fails before any title lookup if titleId is absent from the request.
        Util.validateRequired(request, new String[] { TITLE_ID });
        long titleId = Util.getLongValue(request, TITLE_ID);
        ITitleManager titleManager = getTitleManager();
        Title title = getTitleForUpdate(titleId);
        Collection<File> files = title.getAllFiles();
        // With no files nothing changes, so the title is not saved but an ACK is still returned.
        if (files.size() > 0) {
            // remove files.
            for (File file : files) {
                title.removeAsset(file);
            }
            // save title.
            ITitleActionSource source = getActionSource(request);
            // getActionSource is overridden by the deprecated subclass, which builds the source
            // from three required request fields.
            try {
                titleManager.save(title, source);
            } catch (TitleValidationException e) {
                String msg = "Failed to save the title after removing files because of validation errors. Error: "
                    + e.getMessage();
                // Only the validation message is carried into the unchecked exception, not the
                // original exception object.
                throw new RuntimeException(msg);
            }
        }
        return WorkflowMessageFactory.createAckMessage(request);
    }
}
