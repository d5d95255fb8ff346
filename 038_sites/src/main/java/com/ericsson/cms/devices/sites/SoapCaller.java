/*
 * Sends workflow control messages to a SOAP endpoint and returns the reply's parameters as a map.
 * The endpoint URL is either passed in or read from the "url" property of a properties file under
 * the product directory. invokeApi builds a WorkflowMessage through prepareMessage. send then
 * marshals it to DOM, places it in a SOAP body, posts it synchronously and unmarshals the reply
 * body. A SOAP fault becomes a SOAPException, but a nack reply is only logged, so callers must
 * look in the returned map for errors.
 */
package com.ericsson.cms.devices.sites;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;
import java.util.Properties;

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

public class SoapCaller {

	private String destinationUrl;
	/**
	 * Static, so every instance shares it: only the first caller built from the properties file
	 * logs the URL.
	 */
	private static int urlSet = 0;
	private Logger logger = Logger.getLogger(SoapCaller.class);

	public SoapCaller(String destinationUrl) {
		this.destinationUrl = destinationUrl;
	}

	public SoapCaller() throws IOException {
		Properties prop = new Properties();
		// The product directory comes from the com.sysavio.cms.product.dir system property and
		// defaults to /opt/sysavio/cms. If the file is missing, the constructor throws
		// FileNotFoundException.
		String filePath = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/workflow/lib/site-manager-template/SiteManagerTest.properties";
		FileInputStream in = new FileInputStream(filePath);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		this.destinationUrl = prop.getProperty("url");

		if (urlSet == 0) {
			logger.debug("SoapCaller : Adapater Services URL -> "
					+ destinationUrl);
			urlSet = 1;
		}
	}

	public String getUrl() {
		return this.destinationUrl;
	}

	/**
	 * The same key fills both sender arguments of the message, and it is null when the
	 * two-argument invokeApi is used. params must be non-null because its entries are iterated,
	 * and an empty map gives a message with an empty payload.
	 */
	private WorkflowMessage prepareMessage(String UID, IMessageKey from,
			Map<String, String> params) throws InvalidPropertiesFormatException,
			IOException {
		WorkflowMessage message = null;
		IMessageUID messageUID = new MessageUIDImpl(UID);
		message = new WorkflowMessage(messageUID, from, from,
				WorkflowMessage.MessageType.control);

		message.setPayload(new WorkflowPayload());
		for (Map.Entry<String, String> paramEntry : params.entrySet()) {
			message.putValue(paramEntry.getKey(), paramEntry.getValue());
		}
		return message;
	}

	private Map<String, Object> send(WorkflowMessage wfsMessage)
			throws Exception {
		// Marshal the request message
		Document doc = Marshaller.newMarshaller().marshal(wfsMessage);

		// Create message
		SOAPMessage message = MessageFactory.newInstance().createMessage();

		// Add documents
		MimeHeaders headers = message.getMimeHeaders();
		headers.addHeader("SOAPAction", "");
		SOAPBody requestBody = message.getSOAPBody();
		// SAAJ takes namespace-aware nodes only: the marshalled message is read back as such
		requestBody.addDocument(com.ericsson.cms.devices.webservices.utils.XmlUtils.parseXmlString(
				com.sysavio.workflow.adaptor.util.XMLDocumentUtility.convertToString(doc)));

		// Send message
		SOAPConnection connection = null;
		SOAPMessage reply = null;
		// The connection is closed whether the call returns or throws, and a failed call
		// propagates before reply is read.
		try {
			connection = SOAPConnectionFactory.newInstance()
					.createConnection();
			reply = connection.call(message, this.destinationUrl);
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
		SOAPBody body = reply.getSOAPBody();

		// Faults are checked before extraction, so a fault reply never reaches the unmarshaller.
		if (body.getFault() != null) {
			SOAPFault fault = body.getFault();
			throw new SOAPException(
					"SoapCaller : Got a soap fault in the response: "
							+ fault.getFaultString());
		}
		// SAAJ requires the body to hold exactly one child element here, and throws SOAPException
		// otherwise.
		Document responseDocument = body.extractContentAsDocument();

		WorkflowMessage responseMessage = Unmarshaller
				.unmarshal(responseDocument);

		// A nack does not raise an exception, and its parameters are returned like those of any
		// other reply.
		if (responseMessage.getType() == WorkflowMessage.MessageType.nack) {
			logger.debug("SoapCaller : Nack response received | Response Message: "
					+ responseMessage.toString());
		}
		// The parameters are copied into a new HashMap, so changes the caller makes do not reach
		// the unmarshalled message.
		return new HashMap<String, Object>(responseMessage.getParameters());
	}

	public Map<String, Object> invokeApi(String UID, IMessageKey from,
			Map<String, String> params) throws Exception {

		WorkflowMessage wMsg = prepareMessage(UID, from, params);
		return send(wMsg);
	}

	public Map<String, Object> invokeApi(String UID, Map<String, String> params)
			throws Exception {

		WorkflowMessage wMsg = prepareMessage(UID, null, params);
		return send(wMsg);
	}
}
