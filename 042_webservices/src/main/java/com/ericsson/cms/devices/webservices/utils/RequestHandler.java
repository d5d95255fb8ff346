/*
 * Finds the WFSMessage element in the body of the SOAP message held by the current Axis message
 * context and returns it either as an unmarshalled WorkflowMessage or as an IMessage wrapping its
 * XML text. Both public parse methods go through convertToWFSMsgDocument. It copies the found
 * element into a fresh DOM Document made by the single DocumentBuilder held by the shared
 * instance. Callers get that instance through getInstance, and failures are reported as
 * OperationException.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RequestHandler {

	/**
	 * Local name looked for among the SOAP body's children.
	 */
	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";

	private static RequestHandler instance = null;
	private DocumentBuilder docBuilder = null;

	/**
	 * Lazily creates one shared instance; the single DocumentBuilder it holds is not guaranteed
	 * thread-safe, so concurrent calls synchronize on it.
	 */
	public static synchronized RequestHandler getInstance() throws ParserConfigurationException
	{
		if(instance == null) {
			instance = new RequestHandler();
		}
		return instance;
	}

	private RequestHandler() throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// The builder is created once here and reused for every request handled by the shared
		// instance.
		docBuilder = factory.newDocumentBuilder();
	}

	public WorkflowMessage parseRequestForWorkflowMessage(SOAPEnvelope request) throws OperationException
	{
		Document workflowMessageDocument = convertToWFSMsgDocument(request);
		try {
			// Unmarshalling failures are rethrown as OperationException with the original cause
			// attached.
			WorkflowMessage message = Unmarshaller.unmarshal(workflowMessageDocument);
			return message;
		}
		catch(MarshalException me) {
			String msg = "Failed to unmarshal the Workflow Message element in the request.";
			throw new OperationException(msg, me);
		}
	}

	public IMessage parseRequestForIMessage(SOAPEnvelope request) throws OperationException
	{
		Document workflowMessageDocument = convertToWFSMsgDocument(request);
		// The document is serialized back to text, so the message carries a string payload rather
		// than a DOM tree.
		String wfsMsg = XmlUtils.toString(workflowMessageDocument);
		IMessage message = new MessageImpl(new StringPayload(wfsMsg));
		return message;
	}

	private Document convertToWFSMsgDocument(SOAPEnvelope request) throws OperationException
	{
		try {
			// The body is taken from the current Axis message context rather than from the
			// envelope argument, so this only works while Axis is processing a call on this
			// thread.
			SOAPMessage soapMessage = MessageContext.getCurrentContext().getMessage();
			SOAPBody body = soapMessage.getSOAPBody();

			Element workflowMessageElement = null;

			Iterator iterator = body.getChildElements();
			while(iterator.hasNext()) {
				// Children of the body that are not DOM Elements, such as text nodes, are skipped.
				Object child = iterator.next();
				if(!(child instanceof Element)) {
					continue;
				}
				Element element = (Element)child;
				// Matches the node name with any prefix removed, so a prefixed element such as
				// ns:WFSMessage is found; only the first match is used.
				String nodeName = element.getNodeName();
				if(nodeName.substring(nodeName.indexOf(':') + 1).equals(WORKFLOW_MESSAGE_ELEMENT)) {
					workflowMessageElement = element;
					break;
				}
			}
			// Reached when the body is empty or no child has the wanted local name.
			if(workflowMessageElement == null) {
				String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";
				throw new OperationException(error);
			}

			Document workflowMessageDocument;
			// Only document creation is locked; the new document then belongs to this call alone.
			synchronized(docBuilder) {
				workflowMessageDocument = docBuilder.newDocument();
			}
			// The deep import copies the element with all its descendants, because a node owned by
			// the SOAP message cannot be appended to another document directly.
			Node messageNode = workflowMessageDocument.importNode(workflowMessageElement, true);
			workflowMessageDocument.appendChild(messageNode);
			return workflowMessageDocument;
		}
		catch(SOAPException se) {
			String msg = "Failed to read the SOAP Envelope for the resource request.";
			throw new OperationException(msg, se);
		}
		catch(DOMException de) {
			String msg = "Failed to import the Workflow Message element into a new XML Document.";
			throw new OperationException(msg, de);
		}
		catch(Exception ex) {
			String msg = "Unexpected error when parsing the SOAP Envelope containing the resource request.";
			throw new OperationException(msg, ex);
		}
	}
}
