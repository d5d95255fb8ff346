package com.sysavio.workflow.adaptor.messageidentifier;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.util.WPCLConverter;

/**
 * Identifies messages whose payload is a workflow message: the UID is the message's UID.
 */
public class WPCLMessageIdentifier implements IMessageIdentifier {

	public IMessageUID identify(IMessage message) throws Exception {
		return new WPCLConverter().convert(message).getMessageUID();
	}
}
