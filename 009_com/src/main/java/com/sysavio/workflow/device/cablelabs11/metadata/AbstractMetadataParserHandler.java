/*
 * Base for handlers that turn an incoming IMessage into a WorkflowMessage, pass it to the
 * subclass's performOperation, and convert the returned WorkflowMessage back. Any exception from
 * the first conversion or from performOperation is logged and replaced by a nack that carries the
 * text under "error-message", so subclasses can simply throw. The thread context class loader is
 * switched to this class's loader for the conversion and the operation, and restored afterwards on
 * every path.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.message.util.WPCLConverter;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public abstract class AbstractMetadataParserHandler extends AbstractHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMetadataParserHandler.class));

	public AbstractMetadataParserHandler() {
		super();
	}

	public AbstractMetadataParserHandler(IHandlerConfiguration conf) {
		super(conf);
	}

	public IMessage postProcess(IMessage msg) throws HandlerException {
		return msg;
	}

	public IMessage process(IMessage request) throws HandlerException {
		// Saved so the finally block can put it back; without that the worker thread would keep
		// this jar's loader after the call.
		ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage requestMsg = null;
		// This can be an ack or a nack message
		WorkflowMessage responseMsg = null;
		try {
        	/*
			 * Change the TCL to our Class Loader loading this jar
			 */
			Thread.currentThread().setContextClassLoader(AbstractMetadataParserHandler.class.getClassLoader());
			// Convert the incoming message to a WorkflowMessage
			requestMsg = converter.convert(request);
			responseMsg = performOperation(requestMsg);
		} catch (Exception e) {
			String errorMessage = "Failed to perform operation, error: " + e.getMessage();
			// requestMsg is still null here if the first conversion failed, so the nack is built
			// from whatever state the request reached.
			responseMsg = generateNackMessage(requestMsg, errorMessage);
			logger.error(errorMessage, e);
		} finally {
			Thread.currentThread().setContextClassLoader(originalClassLoader);
		}
		// Kept outside the try above, so a failure to convert the response surfaces as a
		// HandlerException rather than as a nack.
		try {
			return converter.convert(responseMsg);
		} catch (Exception e) {
			throw new HandlerException("Fail to convert from WorkflowMessage to IMessage", e);
		}
	}
	
	protected WorkflowMessage generateNackMessage(WorkflowMessage request, String errorMessage) {
		WorkflowMessage response = WorkflowMessageFactory.createNackMessage(request);
		response.putValue("error-message", errorMessage);
		return response;
	}

	/**
	 * Subclasses return an ack or their own response; any exception they throw is turned into a
	 * nack by process.
	 */
	protected abstract WorkflowMessage performOperation(WorkflowMessage request) throws Exception;
}
