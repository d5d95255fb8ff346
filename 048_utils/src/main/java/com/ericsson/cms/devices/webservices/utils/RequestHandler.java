package com.ericsson.cms.devices.webservices.utils;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPEnvelope;

import org.apache.axis.MessageContext;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility class for handling requests and parsing them.
 */
public final class RequestHandler {

    /** The local name of the workflow message. */
    private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";
    /**
     * Created on first use under the class lock in getInstance.
     */
    private static RequestHandler instance = null;

    /** The XML document builder. */
    private DocumentBuilder docBuilder = null;

    /**
     * Constructor.
     */
    private RequestHandler() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        this.docBuilder = factory.newDocumentBuilder();
    }

    /**
     * @return Instance of the request handler.
     */
    public static synchronized RequestHandler getInstance() throws ParserConfigurationException {
        // Synchronized so concurrent first calls cannot each build a separate instance.
        if (instance == null) {
            instance = new RequestHandler();
        }

        return instance;
    }

    /**
     * Parses a Request into a workflow message.
     * <p>
     * The requests are workflow messages enclosed in a SOAP envelope.
     *
     * @param request The Request containing the workflow message.
     *
     * @return the workflow message.
     *
     * @throws OperationException on error parsing the request.
     */
    public WorkflowMessage parseRequestForWorkflowMessage(String request) throws OperationException {
        // Only the first WFSMessage element of the envelope is unmarshalled.
        Document workflowMessageDocument = convertToWFSMsgDocument(request);

        try {
            return Unmarshaller.unmarshal(workflowMessageDocument);
        } catch (MarshalException me) {
            String msg = "Failed to unmarshal the Workflow Message element in the request.";
            throw new OperationException(msg, me);

        }
    }

    /**
     * Parses the SOAP request of the current Axis call into a workflow message.
     *
     * @param request The envelope of the request; its text is read from the current Axis message.
     *
     * @return the workflow message.
     *
     * @throws OperationException on error parsing the request.
     */
    public WorkflowMessage parseRequestForWorkflowMessage(SOAPEnvelope request) throws OperationException {
        String requestText;
        try {
            requestText = MessageContext.getCurrentContext().getRequestMessage().getSOAPPartAsString();
        } catch (Exception ex) {
            throw new OperationException("Failed to read the SOAP Envelope for the resource request.", ex);
        }
        return parseRequestForWorkflowMessage(requestText);
    }

    /**
     * Parses a Request into a IMessage.
     * <p>
     * The requests are workflow messages enclosed in a SOAP envelope.
     *
     * @param request The Request containing the workflow message.
     *
     * @return the IMessage.
     *
     * @throws OperationException on error parsing the request.
     */
    public IMessage parseRequestForIMessage(String request) throws OperationException {
        Document workflowMessageDocument = convertToWFSMsgDocument(request);

        // The extracted element is serialized back to XML text, so the IMessage carries the
        // workflow message without its SOAP envelope.
        String wfsMsg = XmlUtils.toString(workflowMessageDocument);
        return new MessageImpl(new StringPayload(wfsMsg));
    }

    private Document convertToWFSMsgDocument(String request) throws OperationException {
        try {
            // A new factory and builder are made on every call. A DocumentBuilder is not safe to
            // share between threads, and the single instance serves all callers.
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // SOAP requests carry no DTD; refuse them to block external entities
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            final DocumentBuilder docBuilder = factory.newDocumentBuilder();

            // The request string is encoded as UTF-8 bytes before parsing.
            final Document requestDoc = docBuilder.parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));
            // The "*" namespace matches WFSMessage in any namespace or none. Items come in
            // document order.
            NodeList nodeList = requestDoc.getElementsByTagNameNS("*", WORKFLOW_MESSAGE_ELEMENT);
            if (nodeList == null || nodeList.getLength() == 0) {
                throw new OperationException("Failed to find the Workflow Message in the SOAP request, unable to process request.");
            }

            Element workflowMessageElement = (Element) nodeList.item(0);
            if (workflowMessageElement == null) {
                String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";
                throw new OperationException(error);
            }

            // The element is copied into a new document as its root, since the Unmarshaller works
            // on a whole Document.
            Document workflowMessageDocument = docBuilder.newDocument();
            Node messageNode = workflowMessageDocument.importNode(workflowMessageElement, true);
            workflowMessageDocument.appendChild(messageNode);
            return workflowMessageDocument;
        } catch (DOMException de) {
            String msg = "Failed to import the Workflow Message element into a new XML Document.";
            throw new OperationException(msg, de);
        } catch (Exception ex) {
            String msg = "Unexpected error when parsing the SOAP Envelope containing the resource request.";
            throw new OperationException(msg, ex);
        }
    }
}
