/*
 * Axis handler that logs the content description of the current SOAP message at info level. It
 * then serializes the SOAP part's document element into an in-memory string with an identity
 * transform. Any failure during serialization is logged and swallowed, so invoke raises no
 * AxisFault because of it.
 */
package com.ericsson.cms.devices.webservices;

import java.io.StringWriter;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.log4j.Logger;

public class LogHandler extends BasicHandler {
	private static Logger logger = Logger.getLogger(LogHandler.class);
	
	/**
	 * Serial Number
	 */
	private static final long serialVersionUID = 3295835594658908444L;

	public LogHandler(){
		logger.info("LogHandler Initialized...");
	}

	@Override
	public void invoke(MessageContext msgContext) throws AxisFault {
		SOAPMessage message = msgContext.getCurrentMessage();
		logger.info("Received SOAP message : "+message.getContentDescription());
		try {
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(message.getSOAPPart().getDocumentElement()),new StreamResult(w));
		}catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}
}
