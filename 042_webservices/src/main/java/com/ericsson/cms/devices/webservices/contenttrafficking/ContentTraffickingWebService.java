/*
 * Relays SOAP requests to a messaging service instead of handling them locally. Process parses the
 * SOAP envelope into a workflow message, marshals it to XML text inside an IMessage, passes it to
 * the service's receive method and unmarshals the returned payload back into a workflow message.
 * Any failure in that path produces a nack instead. The response, ack or nack, is then marshalled
 * into the SOAP body; if that step fails, a SOAP fault is added instead.
 */
package com.ericsson.cms.devices.webservices.contenttrafficking;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.sysavio.watchpoint.pmm.communication.PMMMessageService;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class ContentTraffickingWebService extends AbstractDispatcherService
{
    private static final Logger logger = Logger.getLogger(ContentTraffickingWebService.class);

    /**
     * Constructor.
     */
    public ContentTraffickingWebService()
    {
        super();

        // Hands this class's logger to the base class.
        super.setLogger(logger);
    }

    /**
     * Process the request message.
     *
     * @param requestSE the request message.
     * @param responseSE the response message.
     */
    @Override
    public void process(SOAPEnvelope requestSE, SOAPEnvelope responseSE)
    {
        WorkflowMessage request = null;
        WorkflowMessage response = null;

        try
        {
            logger.debug("Received soap request: " + requestSE);

            // The parsing handler comes from the base class.
            request      = requestHandler.parseRequestForWorkflowMessage(requestSE);
            IMessage iMessage   = getIMessage(request);

            PMMMessageService pmmService = HandlerUtil.getPMMMessageService();

            IMessage respIMessage = pmmService.receive(iMessage);
            response = getWorkflowMessage(respIMessage);

            logger.debug("Sending response UID: " + response.getMessageUID());

        }
        catch (Exception oe)
        {
            logger.error("Failed to handle the Workflow Message.", oe);
            // If parsing itself failed, request is still null when the nack is built.
            response = generateNackMessage(request, oe);
        }


        // Kept apart from the first try so that errors while writing the response, including a
        // nack, end as a SOAP fault rather than being lost.
        try
        {
            SOAPBody body = responseSE.getBody();
            body.addDocument(marshaller.marshal(response));
        }
        catch (SOAPException ex)
        {
            logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
            addSOAPFault(responseSE, ex);
        }
        catch (MarshalException ex)
        {
            logger.error("Failed to marshal the Workflow Message response.", ex);
            addSOAPFault(responseSE, ex);
        }
        catch (Exception ex)
        {
            logger.error("Unexpected error when writing the Workflow Message response.", ex);
            addSOAPFault(responseSE, ex);
        }

    }


    @Override
    protected String getHandlerMappingFileName()
    {
        // Empty because this service's process forwards every message to the messaging service and
        // never routes through handler mappings.
        return "";
    }

    @Override
    protected String getHandlerNodeName()
    {
        return "";
    }

    private WorkflowMessage getWorkflowMessage(IMessage iMessage)throws Exception
    {
        // Inverse of getIMessage: the payload text is parsed as an XML document, then unmarshalled
        // into a workflow message.
        Document doc = XMLDocumentUtility.loadXml(iMessage.getPayload().getContent());
        return Unmarshaller.unmarshal(doc);
    }

    private IMessage getIMessage(WorkflowMessage workflowMessage) throws Exception
    {
        // The message is marshalled to a DOM document and then serialized to a string, because the
        // payload wraps plain text.
        Document document = Marshaller.newMarshaller().marshal(workflowMessage);
        String xml = XMLDocumentUtility.convertToString(document);

        return new MessageImpl(new StringPayload(xml));
    }

}
