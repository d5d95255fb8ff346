/*
 * Asks the metadata enhancement service whether the request stored under the message key needs
 * conflict resolution. On success it returns an ack, adding a conflictResolutionUrl value built
 * from the stored request's title id only when resolution is required. Any service failure is
 * rethrown as a RuntimeException, which the base send turns into a nack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.MetadataEnhancementMessageDispatcher;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.Request;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class MetadataEnhancementConflictResolutionUrlMessageDispatcher extends MetadataEnhancementMessageDispatcher {
    
    public MetadataEnhancementConflictResolutionUrlMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage message) {
        // The service is looked up by its injection name on every call rather than held in a
        // field.
        IMEManager service = InjectionUtil.injectInstance("cms/MEManager/local", IMEManager.class);
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
        
        try {
        	String workorderRequestKey = getWorkorderRequestKey(message);
        	// Fetched before the check, so a failure here produces a nack even when no conflict
        	// exists; its title id is read only when the URL is needed.
        	Request meRequest = service.getRequest(workorderRequestKey);
        	boolean conflictResolutionRequired = service.requiresConflictResolution(workorderRequestKey);
            if (conflictResolutionRequired) {
                response.putValue(CONFLICT_RESOLUTION_URL,
                		getConflictResolutionUrl(meRequest.getTitle().getId().toString()));
            }
            return response;
        }
        catch (Exception ex) {
            final String msg = "   : " + ex.getMessage();
            throw new RuntimeException(msg, ex);
        }
    }
}
