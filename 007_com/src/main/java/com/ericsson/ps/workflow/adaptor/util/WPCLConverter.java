package com.ericsson.ps.workflow.adaptor.util;

import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;

/**
 * The workflow message converter of the PS adaptors: the workflow server's conversions, plus the
 * adaptor response carrying one reply and the XML text of a message for the logs.
 */
public class WPCLConverter extends com.sysavio.workflow.message.util.WPCLConverter {

	private static final WPCLConverter INSTANCE = new WPCLConverter();

	public static WPCLConverter getInstance() {
		return INSTANCE;
	}

	/** The adaptor response holding the given reply. */
	public IAdaptorResponse transform(WorkflowMessage message) {
		try {
			return new AdaptorResponseImpl(convert(message));
		} catch (MarshalException e) {
			throw new AdaptorRuntimeException(e);
		}
	}

	/** The XML text of the message. */
	public String getMessageString(WorkflowMessage message) throws MarshalException {
		return XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message));
	}
}
