/*
 * Workflow handler that reads up to ten XPath expressions from an incoming message, evaluates each
 * against the metadata file named by the message's url parameter, and writes the results back into
 * the same message. process converts the request to a WorkflowMessage, fills value1..value10 from
 * xpath1..xpath10, and replies with an ack; any exception turns the message into a nack carrying
 * the error text. The thread's context class loader is set to this class's loader for the call and
 * restored in finally.
 */
package com.sysavio.workflow.device.generic.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class GetMetadataValuesByXpath extends AbstractHandler {
	
	private static final Logger logger = new TitleWoContextLogger (Logger.getLogger(GetMetadataValuesByXpath.class));
	
	/**
	 * Number of xpathN/valueN pairs scanned; indices run from 1 to 10 inclusive.
	 */
	private static final int PARAMETER_COUNT = 10;
	
	protected static final String XPATH_PREFIX = "xpath";
	
	protected static final String FIELD_VALUE_PREFIX = "value";
	
	public GetMetadataValuesByXpath() {
		super();
	}

	public GetMetadataValuesByXpath(IHandlerConfiguration config) {
		super(config);
	}

	public IMessage postProcess(IMessage imessage) throws HandlerException {
		return imessage;
	}

	public IMessage process(IMessage request) throws HandlerException {
		ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
    	// Returned when no message could be built or when a nack itself fails to convert.
    	IMessage emptyResponse = new MessageImpl(new StringPayload());
    	WPCLConverter converter = new WPCLConverter();
    	WorkflowMessage message = null;
        try {
        	Thread.currentThread().setContextClassLoader(GetMetadataValuesByXpath.class.getClassLoader());
            message  = converter.convert(request);
       
            String metadataPath = (String)message.getParameterValue("url");
            logger.debug("Metadata file " + metadataPath);
            // remove the received url parameter from the payload
            message.getPayload().remove("url");
            
            String fieldXpathParameter = null;
            String fieldValueParameter = null;
            String fieldXpath = null;
            String fieldValue = null;
            // Every index produces an output: with only xpath1 and xpath3 set, value1 and value3
            // hold results, while value2 and value4..value10 hold empty strings.
            for(int index = 1; index <= PARAMETER_COUNT; ++index) {
            	fieldXpathParameter = getIndexedParameterName(XPATH_PREFIX, index);
            	fieldValueParameter =  getIndexedParameterName(FIELD_VALUE_PREFIX, index);
        
            	fieldXpath = (String)message.getParameterValue(fieldXpathParameter);
            	fieldValue = null;
            		
            	if(fieldXpath != null && !fieldXpath.isEmpty()) {
            		// getValueByXpath parses the file again on each call, so each non-empty
            		// expression costs a full read and parse.
            		fieldValue = getValueByXpath(metadataPath, fieldXpath);
            	} else {
            		fieldValue = "";
            	}
            	
            	message.putValue(fieldValueParameter, fieldValue);	
            }
            	
        	message.setType(WorkflowMessage.MessageType.ack);
        	return converter.convert(message);
        } catch (Exception e) {
        	// message is null only when the initial conversion failed, so there is nothing to mark
        	// as a nack.
        	if (message != null) {
                logger.error("Error occur when getting metadata values by path.", e);
            	message.setType(WorkflowMessage.MessageType.nack);
                message.putValue("error-message", e.getMessage());
                try {
                    return converter.convert(message);
                } catch (Exception e1) {
                    logger.error("Error occurs when converting the nack message." , e1);
                    return emptyResponse;
                }
            } else {
            	logger.error("The response message is null");
                return emptyResponse;
            }
        } finally {
        	Thread.currentThread().setContextClassLoader(originalClassLoader);
        }
	}
	
	private String getIndexedParameterName(String parameterNamePrefix, int index) {
		return parameterNamePrefix + Integer.toString(index);
    }

	/**
	 * Evaluates as STRING, so a missing node gives an empty string and a node set gives the text
	 * of its first node in document order.
	 */
	private String getValueByXpath(String filePath, String fieldPath) throws Exception {
		Document document = DocumentUtility.newInstance().getDocument(filePath);
		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceResolver(document));
		return (String)xpath.evaluate(fieldPath, document, XPathConstants.STRING);
	}
}
