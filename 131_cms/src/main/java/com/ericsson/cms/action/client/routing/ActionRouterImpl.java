/*
 * Sends a workflow message as a SOAP request to one fixed endpoint and turns the reply back into a
 * workflow message. In send, WPCLConverter turns the message into a payload whose text, minus any
 * XML declaration, goes into the body of a fixed envelope; the call then waits for the reply. The
 * reply body is searched for the WFSMessage element, which is copied into its own document,
 * written out as a string payload and converted back. The namespace-aware builder made in the
 * constructor is reused for every reply.
 */
package com.ericsson.cms.action.client.routing;

import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.StringReader;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActionRouterImpl implements IActionRouter {
	/**
	 * Every send posts here; the endpoint has no setting and cannot be changed per call.
	 */
	private static final String DESTINATION = "http://app:8080/prepack_device_services/ContentMgtAdditionalAdaptorService";
	/**
	 * Compared against the qualified node name of each body child, so it matches only an
	 * unprefixed element.
	 */
	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";
	private static final Logger logger = Logger.getLogger(ActionRouterImpl.class);
	
	/**
	 * WFS_MESSAGE stands in for the request payload. The payload is inserted as raw text, so it
	 * must be a well-formed XML fragment or the SOAP part cannot parse the envelope.
	 */
	private static final String ENVELOPE_TEMPLATE =
	"<soapenv:Envelope " +
	"xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
	"<soapenv:Header/>" +
	"<soapenv:Body>" +
	"WFS_MESSAGE" +
	"</soapenv:Body>" +
    "</soapenv:Envelope>";
	
	private DocumentBuilder docBuilder = null;
	
	public ActionRouterImpl() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps namespace data on the elements imported from the reply.
		factory.setNamespaceAware(true);

		docBuilder = factory.newDocumentBuilder();
	}
	
	@Override
	public WorkflowMessage send(WorkflowMessage wfsMsg) throws CommunicationException {
		WorkflowMessage responseMessage = null;
		try {
			IMessage msg = new WPCLConverter().convert(wfsMsg);
			
            // A SOAP 1.1 HTTP request carries a SOAPAction header even when it is empty.
            SOAPMessage message = MessageFactory.newInstance().createMessage();
            message.getMimeHeaders().addHeader("SOAPAction", "");
            
            String msgContent = msg.getPayload().getContent();
            // Strips the XML declaration so it does not land inside the envelope body. If there is
            // no "?>", the content is left as it is.
            msgContent = msgContent.indexOf("?>") < 0 ? msgContent : msgContent.substring(msgContent.indexOf("?>") + 2);
            // With content "<?xml version=\"1.0\"?><WFSMessage>...</WFSMessage>", only
            // "<WFSMessage>...</WFSMessage>" ends up between the Body tags.
            String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);
            
        	SOAPPart soapPart = message.getSOAPPart();
			soapPart.setContent(new StreamSource(new StringReader(envelopeInstance)));
			
			logger.debug("WFS Request: " + msg.getPayload().getContent());
			logger.debug("Making SOAP call to "+ DESTINATION);
			
			SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
			// Blocks until the endpoint answers; the connection is closed only when the call
			// returns normally.
			SOAPMessage reply = connection.call(message, DESTINATION);
			connection.close();
			SOAPBody body = reply.getSOAPBody();
			// A fault is only logged. Processing goes on, and a fault body with no WFSMessage then
			// fails in the lookup below.
			if (body.getFault() != null) {
				SOAPFault fault = body.getFault();
				logger.warn(fault.getFaultString());				
			}
			
			IMessage rspMsg = parseRequestForIMessage(reply);
			logger.debug("WFS Response: " + rspMsg.getPayload().getContent());
			// The returned message carries only the WFSMessage element from the reply, not the
			// envelope.
			responseMessage = new WPCLConverter().convert(rspMsg); 
			
			return responseMessage;

		} catch (SOAPException ex) {
			throw new CommunicationException("Could not send SOAP message.", ex);
		} catch(Exception ex) {
			throw new CommunicationException("Could not send xml from SOAP response message.", ex);
		}
	}
	
	/**
	 * Public, so a caller can also turn any SOAP message whose body holds a WFSMessage into a
	 * payload.
	 */
	public IMessage parseRequestForIMessage(SOAPMessage soapMessage) throws OperationException {		
		IMessage message = null;
		Document workflowMessageDocument = convertToWFSMsgDocument(soapMessage);
		String wfsMsg = XmlUtils.toString(workflowMessageDocument);
		message = new MessageImpl(new StringPayload(wfsMsg));
		return message;
	}
	
	private Document convertToWFSMsgDocument(SOAPMessage soapMessage) throws OperationException {		
		try {		    
            SOAPBody body = soapMessage.getSOAPBody();

            // Find the WorkflowMessage element.
            Element workflowMessageElement = null;
            Iterator iterator = body.getChildElements();
            while (iterator.hasNext()) {
                Node node = (Node)iterator.next();
                // Text nodes are skipped. Matches on the qualified node name, so a prefixed element
                // such as ns:WFSMessage is not found.
                if (node instanceof Element && node.getNodeName().equals(WORKFLOW_MESSAGE_ELEMENT)) {
                	workflowMessageElement = (Element)node;
                	break;
                }
            }

            // Get the WorkflowMessage element and transfer it to a new XML
            // document so we have a standard XML document containing the
            // WorkflowMessage.
            if (workflowMessageElement != null) {
                Document workflowMessageDocument = docBuilder.newDocument();
                // A deep import copies the element and its subtree into the new document; a node
                // owned by another document could not be appended here.
                Node messageNode = workflowMessageDocument.importNode(workflowMessageElement, true);
                workflowMessageDocument.appendChild(messageNode);
                return workflowMessageDocument;
            } else {
                // We cannot process this request since it has no Workflow Message.
                String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";
                // Thrown inside the try, so one of the catch blocks below wraps it a second time.
                throw new OperationException(error);
            }
        } catch (SOAPException se) {
            String msg = "Failed to read the SOAP Envelope for the resource request.";
            throw new OperationException(msg, se);
        } catch (DOMException de) {
            String msg = "Failed to import the Workflow Message element into a new XML Document.";
            throw new OperationException(msg, de);
        } catch (Exception ex) {
            String msg = "Unexpected error when parsing the SOAP Envelope containing the resource request.";
            throw new OperationException(msg, ex);
        }
	}
}
