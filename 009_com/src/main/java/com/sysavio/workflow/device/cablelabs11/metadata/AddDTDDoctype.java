/*
 * Handler that parses the metadata file named by the message's "url" value and writes the parsed
 * document back to the same location. It then replies with the request message marked as ack,
 * minus its "url" entry. Unlike the subclasses of AbstractMetadataParserHandler, it does its own
 * conversion and error handling and does not switch the context class loader.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class AddDTDDoctype extends AbstractHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AddDTDDoctype.class));

	public AddDTDDoctype() {
		super();
	}

	public AddDTDDoctype(IHandlerConfiguration conf) {
		super(conf);
	}

	
	public IMessage postProcess(IMessage msg) throws HandlerException {
		return msg;
	}

	@Override
	public IMessage process(IMessage request) throws HandlerException {
		
		// Default reply, returned as it is if even the nack cannot be converted.
		IMessage response = new MessageImpl(new StringPayload());
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage message = null;

		try {
			message = converter.convert(request);
			
			String url = message.getPayload().getValue("url");
			logger.debug("Metadata file: " + url);
			final Document document = DocumentUtility.newInstance().getDocument(url);			
			
			// Removed so the echoed ack does not carry the url entry; the local variable still
			// holds it for the write below.
			message.getPayload().remove("url");
			
			DocumentUtility.newInstance().writeDocument(document, url);
			
				
			message.setType(WorkflowMessage.MessageType.ack);
			response = converter.convert(message);
			
			} catch (Exception ex) {
			logger.error("Failed: " + ex.getMessage(), ex);
			WorkflowMessage nackMessage = null;
			
			// The nack is built fresh with a placeholder UID because the failure may have happened
			// before the request was converted.
			nackMessage = new WorkflowMessage(new MessageUIDImpl("Unknown UID"));

			nackMessage.setType(WorkflowMessage.MessageType.nack);
			nackMessage.putValue("error-message", ex.getMessage());
			
			try {
				response = converter.convert(nackMessage);
		    } catch(Exception e) {
		        logger.error("Convert exception response failed: " + e.getMessage(), e);
			}
			
		}

		return response;
	}
}
