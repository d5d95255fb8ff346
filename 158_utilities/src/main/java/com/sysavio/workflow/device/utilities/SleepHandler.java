/*
 * Pauses the current thread for the number of milliseconds held in the message's "delay" value,
 * then passes the message on. postProcess returns its input untouched.
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

public class SleepHandler extends AbstractHandler{

	public SleepHandler(){
		super();
	}
	
	public SleepHandler(IHandlerConfiguration conf)
	{
		super(conf);
	}
	
	@Override
	public IMessage postProcess(IMessage arg0) throws HandlerException {
		return arg0;
	}

	@Override
	public IMessage process(IMessage arg0) throws HandlerException {
		try {
			WorkflowMessage message = new WPCLConverter()
				.convert(arg0);
			// A missing or non-numeric delay, a negative value, which Thread.sleep rejects, or an
			// interrupted sleep all end up as a HandlerException.
			long delay=Long.parseLong(message.getValue("delay"));
			Thread.sleep(delay);
		} 
		catch (Exception e)
		{
			throw new HandlerException("Could not read message", e);
		}
		// The incoming message is returned, not the converted copy, so the handler leaves the
		// message unchanged.
		return arg0;
	}

}
