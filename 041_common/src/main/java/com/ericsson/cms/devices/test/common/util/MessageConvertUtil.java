/*
 * Converts between workflow messages and generic messages. A workflow message is marshalled to an
 * XML DOM, and the XML text becomes a string payload. The attachment is carried across in both
 * directions.
 */
package com.ericsson.cms.devices.test.common.util;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

public class MessageConvertUtil {
    public static MessageImpl toGenericMessage(WorkflowMessage message) throws Exception {
        org.w3c.dom.Document doc = Marshaller.newMarshaller().marshal(message);
        StringPayload payload = new StringPayload(XMLDocumentUtility.convertToString(doc));
        return new MessageImpl(payload, message.getAttachment());
    }

    public static WorkflowMessage toWorkflowMessage(IMessage msg) throws Exception {
        org.w3c.dom.Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
        // Reverses toGenericMessage: the payload content is parsed back into a DOM, then
        // unmarshalled.
        WorkflowMessage message = Unmarshaller.unmarshal(doc);
        message.addAttachment(msg.getAttachment());
        return message;
    }
}
