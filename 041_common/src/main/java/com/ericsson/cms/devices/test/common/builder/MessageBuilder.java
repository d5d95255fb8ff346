/*
 * Builds workflow messages for tests: a create call makes a control request or an ack or nack
 * response, putValue adds payload entries, and the result comes back either as the WorkflowMessage
 * itself or converted to a generic IMessage.
 */
package com.ericsson.cms.devices.test.common.builder;

import com.ericsson.cms.devices.test.common.util.MessageConvertUtil;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

public class MessageBuilder {

    private static final String MOCK_UID = "MOCK_UID";
    
    private WorkflowMessage message;
    
    public MessageBuilder createRequestMessage(String uid) {
        // Every message gets a key made from null; only request messages take a caller-chosen uid,
        // and responses always use MOCK_UID.
        message = new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl(null), WorkflowMessage.MessageType.control);
        return this;
    }
    
    public MessageBuilder createRequestMessage() {
        return createRequestMessage(MOCK_UID);
    }
    
    public MessageBuilder createAckResponseMessage() {
        message =  new WorkflowMessage(new MessageUIDImpl(MOCK_UID), new MessageKeyImpl(null), WorkflowMessage.MessageType.ack);
        return this;
    }
    
    public MessageBuilder createNackResponseMessage() {
        message =  new WorkflowMessage(new MessageUIDImpl(MOCK_UID), new MessageKeyImpl(null), WorkflowMessage.MessageType.nack);
        return this;
    }
    
    public MessageBuilder putValue(String key, Object value) {
        message.putValue(key, value);
        return this;
    }
    
    public WorkflowMessage buildWorkflowMessage() {
        // Returns the held instance, so putValue calls made afterwards still change it.
        return message;
    }
    
    public IMessage build() throws Exception {
        return MessageConvertUtil.toGenericMessage(message);
    }
}
