/*
 * Deletes the metadata enhancement request stored under the incoming message's key and replies
 * with an ack reusing the request's UID and key. A failure from the service is rethrown as a
 * RuntimeException, which the base send reports as a nack instead of the ack.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.MetadataEnhancementMessageDispatcher;
import com.ericsson.cms.me.service.IMEManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

public class MetadataEnhancementDeleteMessageDispatcher extends MetadataEnhancementMessageDispatcher {
    public MetadataEnhancementDeleteMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage message) {
        IMEManager service = InjectionUtil.injectInstance("cms/MEManager/local", IMEManager.class);
        
        try {
            // The ack is built only after the delete returns, so it confirms the removal.
            service.deleteRequest(getWorkorderRequestKey(message));
        }
        catch (Exception ex) {
            final String msg = "   : " + ex.getMessage();
            throw new RuntimeException(msg, ex);
        }

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        // Built directly from the request's UID and key with the ack type, not through
        // WorkflowMessageFactory.createAckMessage as the other dispatchers do.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        return response;
    }
}
