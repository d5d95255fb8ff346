/*
 * Answers a request naming a titleId with a comma-separated list of the URLs of the descendant
 * files of that title's asset. handleWorkflowMessage loads the title through the ITitleManager
 * from the default ServiceRegistry. It rejects a missing title or asset with
 * MessageHandlerException ERR-003, then joins the URLs into the listOfFiles value of an ack. As a
 * CMDeprecatedDispatcher subclass, its responses also carry a deprecation note naming 01CM22.
 */
package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

@Deprecated
public class GetAllFilesMessageHandler extends CMDeprecatedDispatcher {

    private static final String LIST_OF_FILES = "listOfFiles";
    private static final String TITLE_ID = "titleId";

    public GetAllFilesMessageHandler(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination, "01CM22", "Retire Title if the intention is to get all files in order to delete them. There is no replacement message for other use cases.");
    }

    @Transactional
    @Override
    public WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws Exception {
        Util.validateRequired(message, TITLE_ID);
        
        Long titleId = Util.getLongValue(message, TITLE_ID);
        
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        // Any exception from the lookup is rewrapped as ERR-003 with the original kept as cause.
        try {
            title = service.get(titleId);
        } catch (Exception e) {
            String msg = "Failed to read the Title, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }
        
        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        Asset groupAsset = title.getAsset();
        if (groupAsset == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        
        // Generate the comma separated list of file URLs
        // and compose the response.
        StringBuilder listOfFiles = new StringBuilder();
        boolean first = true;
        // Files whose URL is null are skipped without adding a separator, and the first flag keeps
        // a comma off the front: URLs a, null, b yield "a,b". No files, or only null URLs, give an
        // empty string.
        for (File file : groupAsset.getAllDescendantFiles()) {
            if (file.getURL() == null) {
                continue;
            }
            if (!first) {
                listOfFiles.append(",");
            } else {
                first = false;
            }
            listOfFiles.append(file.getURL());
        }
        
        // Create a workflow message to send back on the communication
        // subsystem.
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack carries the request's UID and key. listOfFiles is always set, even when it is
        // empty.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        
        // Add any required values to the message.
        response.putValue(LIST_OF_FILES, listOfFiles.toString());
        
        return response;
    }
}
