package com.ericsson.cms.test.wo;

import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessage.MessageType;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

class Dispatcher {
	private static final Logger logger = Logger.getLogger(Dispatcher.class);
	/**
	 * Sends the workflow message as a SOAP request and returns the unmarshalled reply.
	 * 
	 * @param wfsMessage
	 * @param destinationURL
	 * @return
	 * @throws Exception
	 */
	public static WorkflowMessage send(WorkflowMessage wfsMessage, String destinationURL)
			throws Exception {
		// making the workflow message into xml document
		Document doc = Marshaller.newMarshaller().marshal(wfsMessage);
		logger.debug("Making SOAP call to " + destinationURL);
		// creating soap message to put the doc into
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		// setting the SOAPAction header
		MimeHeaders headers = message.getMimeHeaders();
		// SOAP 1.1 requests need a SOAPAction header; an empty value is sent because no specific
		// action is addressed.
		headers.addHeader("SOAPAction", "");
		// adding doc to the body of the message
		SOAPBody requestBody = message.getSOAPBody();
		requestBody.addDocument(doc);
		SOAPConnection connection = null;
		SOAPMessage reply = null;
		// The connection is closed in finally, so it is released even when the call throws.
		try {
			connection = SOAPConnectionFactory.newInstance().createConnection();
			reply = connection.call(message, destinationURL);
		} finally {
			if (connection != null)
				connection.close();
		}
		// getting reply
		SOAPBody body = reply.getSOAPBody();
		// checking for SOAP Faults
		if (body.getFault() != null) {
			SOAPFault fault = body.getFault();
			throw new SOAPException("Got a soap fault in the response: "
					+ fault.getFaultString());
		}
		// getting response document
		Document responseDocument = body.extractContentAsDocument();
		// unmarshal document into workflow message
		WorkflowMessage responseMessage = Unmarshaller.unmarshal(responseDocument);
		// if NACK received, then throw exception
		if (responseMessage.getType() == MessageType.nack) {
			throw new RuntimeException("Nack response received | Response Message: " 
					+ responseMessage);
		}
		return responseMessage;
	}
}
