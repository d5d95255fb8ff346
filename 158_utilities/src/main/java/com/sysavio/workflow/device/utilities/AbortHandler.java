/*
 * Turns every message reaching postProcess into a NACK reply, while process hands messages back
 * untouched. postProcess converts the incoming message to a workflow message, builds a NACK from
 * it and converts that NACK back to the handler message type.
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

public class AbortHandler extends AbstractHandler {

    /**
     * empty constructor.
     */
    public AbortHandler() {
	}

    /**
     * constructor.
     *
     * @param conf
     *            IHandlerConfiguration.
     */
    public AbortHandler(IHandlerConfiguration conf) {
	super(conf);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sysavio.workflow.adaptor.handler.AbstractHandler#postProcess
     * (com.sysavio.workflow.message.IMessage)
     */
    @Override
    public com.sysavio.workflow.message.IMessage postProcess(
	    IMessage msg)
	    throws HandlerException {
	IMessage reply = null;
	try {
	    com.sysavio.workflow.message.util.WPCLConverter converter = 
		    new com.sysavio.workflow.message.util.WPCLConverter();
	    // The NACK is derived from the converted incoming message, not from anything process
	    // produced.
	    WorkflowMessage nack = WorkflowMessageFactory.createNackMessage(converter.convert(msg));
	    reply = converter.convert(nack);
	} catch (Exception e) {
	    // Failures in either conversion or in building the NACK all surface as HandlerException.
	    throw new HandlerException("Error converting message", e);
	}
	return reply;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.sysavio.workflow.adaptor.handler.AbstractHandler#process(com.sysavio
     * .workflow.message.IMessage)
     */
    @Override
    public com.sysavio.workflow.message.IMessage process(IMessage msg)
	    throws HandlerException {
	// Pass-through; the abort reply comes from postProcess.
	return msg;
    }
}
