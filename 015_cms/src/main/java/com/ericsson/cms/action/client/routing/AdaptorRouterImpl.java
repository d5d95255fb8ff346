package com.ericsson.cms.action.client.routing;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.DispatcherConfigurationImpl;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.dispatcher.HTTPDispatcher;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdaptorRouterImpl implements IRouter {

	// The Tag for WFS Message.
	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";

	// The logger.
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AdaptorRouterImpl.class));

	private static final String DISPATCHER_CLASS_NAME = "com.sysavio.workflow.adaptor.dispatcher.ExtendedHTTPDispatcher";

	// SOAP envelope template.
	private static final String ENVELOPE_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Header/><soapenv:Body>WFS_MESSAGE</soapenv:Body></soapenv:Envelope>";

	// Retry Interval
	private static final String RETRY_INTERVAL = "30";

	// Retry Count
	private static final String RETRY_COUNT = "0";

	// For content Type.
	private static final String CONTENT_TYPE_XML = "text/xml";

	private DocumentBuilder docBuilder = null;

	// The url for sending the WFS messages to destination.
	private String destination;

	/**
	 * Creates router object which will route work flow messages to the destination.
	 *
	 * @param destination
	 *                        URL for routing the workflow message.
	 * @throws ParserConfigurationException
	 *                                          thrown if document builder cannot be created.
	 */
	public AdaptorRouterImpl(String destination) throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		docBuilder = factory.newDocumentBuilder();
		this.destination = destination;
	}


	/**
	 * @return the destinationURL
	 */
	public String getDestination() {
		return destination;
	}

	/**
	 * Sends the work flow message and returns the response received from endpoint.
	 *
	 * @param wfsMsg
	 *                   The work flow message.
	 * @return The response work flow message.
	 * @throws CommunicationException
	 *                                    Thrown if work flow message could not be routed.
	 */
	@Override
	public WorkflowMessage send(WorkflowMessage wfsMsg) throws CommunicationException {
		WorkflowMessage responseMessage = null;

		// The caller's context class loader is saved so the finally block can restore it even when
		// sending fails.
		ClassLoader origClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			// While dispatching, this class's own loader is the context loader. The original
			// loader is still handed to the dispatcher configuration.
			Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
			HTTPDispatcher dispatcher = new HTTPDispatcher(getConfiguration(origClassLoader),
					new HTTPDevice(this.destination));

			// The request is wrapped in a SOAP envelope, sent, and the WFSMessage element is
			// pulled out of the reply before it is converted back.
			IMessage rspMsg = parseResponseForIMessage(dispatcher.send(getIMessage(wfsMsg)));

			logger.info("WFS Response: " + rspMsg.getPayload().getContent());
			responseMessage = new WPCLConverter().convert(rspMsg);
		} catch (SOAPException ex) {
			throw new CommunicationException("Could not send SOAP message.", ex);
		} catch (Exception ex) {
			throw new CommunicationException("Could not send xml from SOAP response message.", ex);
		} finally {
			Thread.currentThread().setContextClassLoader(origClassLoader);
		}

		return responseMessage;
	}

	/**
	 * Converts work flow message in to an IMessage.
	 *
	 * @param wfsMsg
	 *                   The work flow message.
	 * @return The IMessage.
	 * @throws Exception
	 *                       Thrown if conversion fails.
	 */
	private IMessage getIMessage(WorkflowMessage wfsMsg) throws Exception {
		return new HTTPMessage(new HTTPPayload(createSoapEnvelopeContent(wfsMsg)));
	}

	/**
	 * Wraps the WPCL form of a work flow message in the SOAP envelope the adaptor services take,
	 * e.g. to publish it on the async response exchange instead of posting it.
	 *
	 * @param wfsMsg
	 *                   The work flow message.
	 * @return The SOAP envelope text.
	 * @throws Exception
	 *                       Thrown if conversion fails.
	 */
	public String createSoapEnvelopeContent(WorkflowMessage wfsMsg) throws Exception {
		IMessage msg = new WPCLConverter().convert(wfsMsg);
		String msgContent = msg.getPayload().getContent();
		// Everything up to and including the XML declaration's "?>" is dropped so the body is not
		// given a second declaration. If there is no declaration, the content is left as it is.
		msgContent = msgContent.indexOf("?>") < 0 ? msgContent : msgContent.substring(msgContent.indexOf("?>") + 2);
		// The placeholder in the template is replaced by the bare message XML to form the SOAP
		// body.
		String envelopeInstance = ENVELOPE_TEMPLATE.replace("WFS_MESSAGE", msgContent);
		logger.debug("IMessage: " + envelopeInstance);

		return envelopeInstance;
	}

	/**
	 * Creates the HTTP dispatcher configuration.
	 *
	 * @param origClassLoader
	 *                            The current context classloader.
	 * @return the HTTP dispatcher configuration.
	 */
	private DispatcherConfigurationImpl getConfiguration(ClassLoader origClassLoader) {
		// The dispatcher runs ExtendedHTTPDispatcher with a 30 retry interval, a retry maximum of
		// 0, a text/xml content type and an empty SOAP action.
		DispatcherConfigurationImpl configuration = new DispatcherConfigurationImpl("", origClassLoader);
		configuration.addParameter(DispatcherParameter.CLASS_NAME.toString(), DISPATCHER_CLASS_NAME);
		configuration.addParameter("ADAPTOR_RETRY_INTERVAL", RETRY_INTERVAL); //$NON-NLS-1$
		configuration.addParameter("ADAPTOR_RETRY_MAX", RETRY_COUNT); //$NON-NLS-1$
		configuration.addParameter(DispatcherParameter.CONTENT_TYPE.toString(), CONTENT_TYPE_XML);
		configuration.addParameter(DispatcherParameter.SOAP_ACTION.toString(), "");

		return configuration;
	}

	/**
	 * Parses the response xml to get the work flow message.
	 *
	 * @param message
	 *                    The response message.
	 * @return the work flow message
	 * @throws Exception
	 *                       Thrown if the response cannot be parsed or the work flow message could not be
	 *                       extracted.
	 */
	public IMessage parseResponseForIMessage(IMessage message)
			throws Exception {
		Document w3cDOM = XMLDocumentUtility.loadXml(message.getPayload().getContent());

		// Only the first WFSMessage element is used; any later ones are ignored.
		NodeList workflowList = w3cDOM.getElementsByTagName(WORKFLOW_MESSAGE_ELEMENT);
		if (workflowList != null && workflowList.getLength() > 0) {
			// The node is imported into a fresh document so it can be serialised on its own, apart
			// from the envelope.
			Document workflowMessageDocument = docBuilder.newDocument();
			Node messageNode = workflowMessageDocument.importNode(workflowList.item(0), true);
			workflowMessageDocument.appendChild(messageNode);

			String wfsMsg = XmlUtils.toString(workflowMessageDocument);
			return new MessageImpl(new StringPayload(wfsMsg));
		}

		String error = "Failed to find the Workflow Message in the SOAP request, unable to process request.";
		throw new OperationException(error);
	}

}
