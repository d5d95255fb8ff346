/*
 * Lists the file URLs under a title as one comma-separated string. performOperation requires
 * titleId, loads the title through the title manager from the default service registry, and takes
 * the title's asset. It walks every descendant file of that asset, skipping null URLs and URLs
 * already listed. The result is returned in a new ack under the listOfFiles key. Lookup failures,
 * a missing title or a missing asset raise a MessageHandlerException with code ERR-003.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @deprecated Use 01CM22 (Retire Title) instead if the intention is to get all files in order to delete them.
 */
@Deprecated
public class GetAllFilesMessageHandler extends CMDeprecatedDispatcher {
	/**
	 * Response key holding the comma-separated URL string.
	 */
	private static final String LIST_OF_FILES = "listOfFiles";

	public GetAllFilesMessageHandler() {
		// The replacement text covers only the case of gathering files in order to delete them.
		super("01CM22", "Retire Title if the intention is to get all files in order to delete them. There is no replacement message for other use cases.");
	}

    @Override
    @Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception 
	{
		validateRequired(request, "titleId");
    	Long titleId = Util.getLongValue(request, "titleId");
        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        try {
           title = service.get(titleId);
        }catch(Exception e) {
        	// Any exception from the lookup is wrapped with ERR-003, keeping the original as the
        	// cause.
        	throw new MessageHandlerException("ERR-003", "Failed to read the Title, error: " + e.getMessage(), e);
        }
        if (title == null) {
        	throw new MessageHandlerException("ERR-003", "Did not get a Title from the persistence service.");
        }
        
        Asset groupAsset = title.getAsset();
        if (groupAsset == null) {
        	throw new MessageHandlerException("ERR-003", "Did not get a group object for a given title.");
        }
        StringBuilder listOfFiles = new StringBuilder();
        // Holds URLs already written, so each distinct URL appears once; contains scans the list,
        // so the check grows with the number of files kept.
        List<Object> listFiles = new ArrayList<Object>();
        // Lets the comma go before every URL except the first, so the output has no leading or
        // trailing comma.
        boolean first=true;
        for(File file : groupAsset.getAllDescendantFiles()){
        	// For URLs a, null, b, a in walk order the output is "a,b". An asset with no files
        	// gives an empty string.
        	if (file.getURL() != null && !listFiles.contains(file.getURL()) )
        	{
        		if (!first)
        			listOfFiles.append(",");
        		else
        			first=false;
        		listOfFiles.append(file.getURL());
        		listFiles.add(file.getURL());
        	}
        }
        
        //all done, write out the result
        IMessageUID uid = request.getMessageUID();
        IMessageKey key = request.getKey();
        // The response passed in is replaced by a new ack that reuses the request's UID and key.
        response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        response.putValue(LIST_OF_FILES, listOfFiles.toString());
        return response;
	}

}
