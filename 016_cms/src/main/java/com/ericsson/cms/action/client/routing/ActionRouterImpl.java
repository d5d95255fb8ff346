/*
 * Sends a workflow message to an HTTP SOAP service and returns the reply as a workflow message.
 * send converts the outgoing message, strips its XML declaration, places it inside a SOAP envelope
 * body and posts it through a dispatcher built fresh for each call. parseResponseForIMessage then
 * copies the first WFSMessage element of the reply into its own document, and send converts that
 * back. The router owns one namespace-aware DocumentBuilder, created in the constructor and reused
 * for every reply, and send reports any failure as CommunicationException.
 */
package com.ericsson.cms.action.client.routing;

import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.dispatcher.HTTPDispatcher;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActionRouterImpl implements IActionRouter {

	private static final Logger logger = Logger.getLogger(ActionRouterImpl.class);

	// a service of this server: the workflow HTTP dispatcher resolves the path against the setting cms.application.url
	private static final String DESTINATION = "/prepack_device_services/AHAdaptorService";
	/**
	 * Tag name looked up in the reply; only its first occurrence is kept.
	 */
	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";
	/**
	 * The WFS_MESSAGE placeholder occurs once and is replaced by the converted message text.
	 */
	private static final String ENVELOPE_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
			"<soapenv:Header/>" +
			"<soapenv:Body>WFS_MESSAGE</soapenv:Body>" +
			"</soapenv:Envelope>";

	private static final String DISPATCHER_CLASS_NAME = "com.sysavio.workflow.adaptor.dispatcher.ExtendedHTTPDispatcher";
	/**
	 * Passed as the string value of ADAPTOR_RETRY_INTERVAL; its unit is up to the dispatcher.
	 */
	private static final String RETRY_INTERVAL = "30";
	/**
	 * Passed as the string value of ADAPTOR_RETRY_MAX.
	 */
	private static final String RETRY_COUNT = "0";
	private static final String CONTENT_TYPE_XML = "text/xml";

	/**
	 * Set once by the constructor and reused by parseResponseForIMessage on each reply.
	 */
	private DocumentBuilder docBuilder = null;

	/**
	 * Throws ParserConfigurationException when no builder with namespace awareness can be created,
	 * so no router exists without a usable builder.
	 */
	public ActionRouterImpl() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		docBuilder = factory.newDocumentBuilder();

	}

	@Override
	public WorkflowMessage send(WorkflowMessage wfsMsg) throws CommunicationException {
		WorkflowMessage responseMessage = null;

		// The dispatcher configuration is bound to the caller's context class loader
		ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();

		try {

			// A new configuration and dispatcher are built on every call, so nothing carries over
			// from one send to the next.
			HTTPDispatcher dispatcher = new HTTPDispatcher(getConfiguration(origClassLoader), new HTTPDevice(DESTINATION));

			// The request is wrapped first, then sent, and the reply is then reduced to its
			// WFSMessage element.
			IMessage rspMsg = parseResponseForIMessage(dispatcher.send(getIMessage(wfsMsg)));

			logger.debug("WFS Response: " + rspMsg.getPayload().getContent());

			// Convert the response IMessage into a WorkflowMessage
			responseMessage = new WPCLConverter().convert(rspMsg);

		} catch (Exception ex) {
			// Any failure is wrapped here, including conversion errors and the OperationException
			// raised when the reply has no WFSMessage.
			throw new CommunicationException("Could not send xml from SOAP response message.", ex);
		}
		return responseMessage;
	}

	private IMessage getIMessage(WorkflowMessage wfsMsg) throws Exception {

		IMessage msg = new WPCLConverter().convert(wfsMsg);

		// For example, content "<?xml version=\"1.0\"?><WFSMessage/>" becomes "<WFSMessage/>".
		String msgContent = msg.getPayload().getContent();

		// Remove the XML header as it won't be compliant in the envelope
		msgContent = msgContent.indexOf("?>") < 0 ? msgContent : msgContent.substring(msgContent.indexOf("?>") + 2);

		// The converter output is expected to begin with an XML declaration. Only the text after
		// the first "?>" is placed inside the SOAP Body; without one, the whole content is.
		String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);

		logger.info("IMessage: " + envelopeInstance);

		// The envelope text becomes the HTTP payload that the dispatcher posts.
		return new HTTPMessage(new HTTPPayload(envelopeInstance));
	}

	private DispatcherConfigurationImpl getConfiguration(ClassLoader origClassLoader) {
		// The configuration uses the caller's class loader and an empty string as its first
		// argument.
		DispatcherConfigurationImpl configuration = new DispatcherConfigurationImpl("", origClassLoader);
		configuration.addParameter(DispatcherParameter.CLASS_NAME.toString(), DISPATCHER_CLASS_NAME);
		configuration.addParameter("ADAPTOR_RETRY_INTERVAL", RETRY_INTERVAL);
		configuration.addParameter("ADAPTOR_RETRY_MAX", RETRY_COUNT);
		configuration.addParameter(DispatcherParameter.CONTENT_TYPE.toString(), CONTENT_TYPE_XML);
		// An empty SOAP action is sent with each request.
		configuration.addParameter(DispatcherParameter.SOAP_ACTION.toString(), "");

		return configuration;
	}

	public IMessage parseResponseForIMessage(IMessage message) throws Exception {
		Document w3cDOM = XMLDocumentUtility.loadXml(message.getPayload().getContent());

		NodeList workflowList = w3cDOM.getElementsByTagName(WORKFLOW_MESSAGE_ELEMENT);

		// getElementsByTagName compares the full tag name, so an element written with a prefix,
		// such as x:WFSMessage, would not be found.
		if ((workflowList == null) || (workflowList.getLength() <= 0)) {
			final String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";
			throw new OperationException(error);
		}

		Document workflowMessageDocument = docBuilder.newDocument();
		// importNode with deep set to true copies the whole subtree, so the new document does not
		// depend on the reply document.
		Node messageNode = workflowMessageDocument.importNode(workflowList.item(0), true);
		workflowMessageDocument.appendChild(messageNode);

		// The extracted element is turned back into text because the payload carries a string.
		String wfsMsg = XmlUtils.toString(workflowMessageDocument);

		return new MessageImpl(new StringPayload(wfsMsg));
	}

}
