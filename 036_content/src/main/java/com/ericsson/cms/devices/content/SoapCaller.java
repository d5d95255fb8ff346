package com.ericsson.cms.devices.content;

import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.FileInputStream;
import java.io.IOException;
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

/**
 * Sends a workflow message as a SOAP request to one endpoint and returns the parameters of the
 * workflow message in the reply.
 */
public class SoapCaller
{
	private String destinationUrl;

	/**
	 * Shared by all instances, so the endpoint URL is logged by the first default-constructed
	 * caller only; the check and set are not synchronized.
	 */
	private static int urlSet = 0;
	
	private static Logger logger=Logger.getLogger(SoapCaller.class);
	
	/***
	 * 
	 * @param destinationUrl - URL to call.
	 */
	public SoapCaller(String destinationUrl)
	{
		this.destinationUrl = destinationUrl;
	}
	
	/***
	 * 
	 * Default constructor to read endpoint URL from properties file.
	 * @throws IOException 
	 */
	public SoapCaller() throws IOException
	{
		Properties prop = new Properties();

		String filePath = System.getProperty("com.sysavio.cms.product.dir", "/opt/sysavio/cms") + "/workflow/lib/content-management-template/ContentManagementTest.properties";

		// The stream is closed once loaded; a missing file fails the constructor with an
		// IOException before any URL is set.
		FileInputStream in = new FileInputStream(filePath);
		try
		{
			prop.load(in);
		}
		finally
		{
			in.close();
		}
	
		// Null when the file has no "url" key; the failure then shows up only at call time.
		this.destinationUrl = prop.getProperty("url");
		
		if(this.urlSet == 0) {
			logger.debug("SoapCaller : Adapater Services URL -> " + this.destinationUrl);
	        this.urlSet = 1; 
		}
	}
	
	public String getUrl()
	{
		return this.destinationUrl;
	}

	/**
	 * Prepare workflow message to make API call
	 * @param UID
	 * @param messageOrigin
	 * @param params
	 * @return WorkflowMessage
	 * @throws InvalidPropertiesFormatException
	 * @throws IOException
	 */
	private WorkflowMessage prepareMessage(String UID, IMessageKey messageOrigin, Map<String, String> params)
			throws InvalidPropertiesFormatException, IOException
	{

		WorkflowMessage message = null;

		IMessageUID messageUID = new MessageUIDImpl(UID);

		// The same key is passed as both source and destination; it is null when the two-argument
		// invokeApi is used.
		message = new WorkflowMessage(messageUID, messageOrigin, messageOrigin,
				WorkflowMessage.MessageType.control);

		message.setPayload(new WorkflowPayload());

		// Every value is added as a string; an empty map yields a message with an empty payload,
		// and a null map throws here.
		for (Map.Entry<String, String> paramEntry : params.entrySet())
		{
			message.putValue(paramEntry.getKey(), paramEntry.getValue());
		}

		return message;
	}

	/**
	 * Send WorkflowMessage to url location by invoking specified service
	 * @param wfsMessage
	 * @return Workflow Response
	 * @throws Exception
	 */
	private Map<String, Object> send(WorkflowMessage wfsMessage) throws Exception
	{
		// Create message
		Document doc = Marshaller.newMarshaller().marshal(wfsMessage);
		SOAPMessage message = MessageFactory.newInstance().createMessage();
		MimeHeaders headers = message.getMimeHeaders();
		// An empty SOAPAction header is added explicitly, since some SOAP 1.1 servers reject a
		// request that lacks the header.
		headers.addHeader("SOAPAction", "");
		SOAPBody requestBody = message.getSOAPBody();
		// SAAJ takes namespace-aware nodes only: the marshalled message is read back as such
		requestBody.addDocument(com.ericsson.cms.devices.webservices.utils.XmlUtils.parseXmlString(
				com.sysavio.workflow.adaptor.util.XMLDocumentUtility.convertToString(doc)));

		// Send message
		SOAPConnection connection = null;
		SOAPMessage reply = null;
		try
		{
			connection = SOAPConnectionFactory.newInstance().createConnection();
			// Blocks until the endpoint answers; the connection is closed in the finally block
			// whether or not the call throws.
			reply = connection.call(message, destinationUrl);
		}
		finally
		{
			if (connection != null)
				connection.close();
		}

		// Handle reply
		SOAPBody body = reply.getSOAPBody();
		// A fault is turned into a SOAPException carrying the fault string, so callers never get a
		// parameter map for a faulted reply.
		if (body.getFault() != null)
		{
			SOAPFault fault = body.getFault();
			throw new SOAPException("SoapCaller : Got a soap fault in the response: "+ fault.getFaultString());
		}

		// Unwrap the resp
		Document responseDocument = body.extractContentAsDocument();
		WorkflowMessage responseMessage = Unmarshaller.unmarshal(responseDocument);

		// A nack is only logged and its parameters are still returned, so callers must inspect the
		// map, e.g. for "error-message".
		if(responseMessage.getType()==WorkflowMessage.MessageType.nack){
			logger.debug("SoapCaller : Nack response received | Response Message: " + responseMessage.toString());
		}
		

		return responseMessage.getPayload().getAll();
	}
	
	/**
	 * Service to invoke Content Mgmt API which needs source info in message key
	 * @param UID
	 * @param messageOrigin
	 * @param params
	 * @return response
	 * @throws Exception
	 */
	public Map<String, Object> invokeApi(String UID,  IMessageKey messageOrigin, Map<String, String> params ) throws Exception
	{
		// Errors from building, sending or decoding all propagate to the caller unchanged.
		WorkflowMessage wMsg = this.prepareMessage(UID, messageOrigin, params);
		
		return this.send(wMsg);
	}
	
	/**
	 * Service to invoke the API
	 * @param UID
	 * @param params
	 * @return response
	 * @throws Exception
	 */
	public Map<String, Object> invokeApi(String UID, Map<String, String> params ) throws Exception
	{
		// No message key is set, for services that do not need the source in the key.
		WorkflowMessage wMsg = this.prepareMessage(UID, null, params);
		
		return this.send(wMsg);
	}
}
