/*
 * Bridges the transport message and the workflow message. Incoming XML text is parsed and
 * unmarshalled, outgoing messages are marshalled and serialised to text, and the attachment is
 * passed along both ways. The converter holds no state, so the instance from getInstance can be
 * shared between callers.
 */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Converts between a generic message, whose payload is the XML text of a workflow message, and the
 * workflow message itself. Attachments are carried across.
 */
public class WPCLConverter {

	private static final WPCLConverter INSTANCE = new WPCLConverter();

	public WPCLConverter() {
	}

	public static WPCLConverter getInstance() {
		return INSTANCE;
	}

	public WorkflowMessage convert(IMessage message) throws MarshalException {
		if (message == null || message.getPayload() == null) {
			throw new MarshalException("The message has no payload");
		}
		try {
			WorkflowMessage result = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(message.getPayload().getContent()));
			result.addAttachment(message.getAttachment());
			return result;
		} catch (MarshalException e) {
			throw e;
		} catch (Exception e) {
			throw new MarshalException("The payload is not a workflow message: " + e.getMessage(), e);
		}
	}

	public IMessage convert(WorkflowMessage message) throws MarshalException {
		String xml = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message));
		return new MessageImpl(new StringPayload(xml), message.getAttachment());
	}
}
