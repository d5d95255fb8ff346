/*
 * Workflow handler that writes a value into one named metadata field of the file at the message's
 * url, as element text or as an attribute, then saves and rereads the file to confirm the write.
 * setValue finds the field's XPath through MetaDataSpecFactory and MetaDataFieldName, updates the
 * DOM, writes it with DocumentUtility, parses it again, and returns the stored value only if it
 * equals the requested one, otherwise null. process places that outcome under result and acks;
 * exceptions give a nack with the error text.
 */
package com.sysavio.workflow.device.generic.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.device.generic.meta.spec.MetaDataFieldName;
import com.sysavio.workflow.device.generic.meta.spec.MetaDataSpecFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WriteMetadataField extends AbstractHandler {
	private static final Logger logger = new TitleWoContextLogger (Logger.getLogger(WriteMetadataField.class));
	
	public WriteMetadataField() {
		super();
	}
	
	public WriteMetadataField(IHandlerConfiguration conf) {
		super(conf);
	}
	
	public IMessage postProcess(IMessage imessage) throws HandlerException {
		return imessage;
	}

	public IMessage process(IMessage request) throws HandlerException {
		ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
    	IMessage emptyResponse = new MessageImpl(new StringPayload());
    	WPCLConverter converter = new WPCLConverter();
    	WorkflowMessage message = null;
        try {
        	Thread.currentThread().setContextClassLoader(WriteMetadataField.class.getClassLoader());
            
            message  = converter.convert(request);

            
            String url = (String)message.getParameterValue("url");
            
            String value = (String)message.getParameterValue("value");
            
            logger.debug("Metadata file " + url);
            // remove the url and value parameters from the payload
            message.getPayload().remove("url");
            // Both inputs are removed so the reply does not echo them back.
            message.getPayload().remove("value");
            
            String name = this.getConfiguration().getParameterValue("name");
            // Boolean.parseBoolean treats null or anything other than "true" (in any case) as
            // false, so a missing isAttribute means the value is written as element text.
            String isAttribute = this.getConfiguration().getParameterValue("isAttribute");
            
            String result = setValue(url, name, value, Boolean.parseBoolean(isAttribute));
            // result is null when the reread value differs from the one written.
            message.putValue("result", result);
           
        	message.setType(WorkflowMessage.MessageType.ack);
        	return converter.convert(message);
        	
        } catch (Exception e) {
        	if (message != null) {
                logger.error("Error occur when writing metadata fields", e);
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

	protected String setValue(String path, String name, String value, boolean isAttribute) throws Exception {
		
		Document document = DocumentUtility.newInstance().getDocument(path);
		
		Map<MetaDataFieldName, String> metadataSpecMap = MetaDataSpecFactory.findMetadataSpec(document);
		
		MetaDataFieldName fieldName = MetaDataFieldName.findWithFieldName(name);
		// Unlike the read handler, an unknown name is an error here and produces a nack.
		if(fieldName == null) {
			logger.error("Can not find Meta Data Field Name: " + name);
			throw new Exception("Can not find Meta Data Field Name: " + name);
		}
		
		XPath xpathObj = XPathFactory.newInstance().newXPath();
		xpathObj.setNamespaceContext(new NamespaceResolver(document));
		
		String xpath = metadataSpecMap.get(fieldName);
		
		if (isAttribute) {
			// Attribute writes need an XPath ending in /@attr; without '@' nothing is changed, yet
			// the file is still rewritten below.
			int lastIndex = xpath.lastIndexOf('@');
			if (lastIndex > -1) {
				// parent element path without the trailing '/' before '@'
				String parentElementXpath = xpath.substring(0, lastIndex-1);
				Element node = (Element)xpathObj.evaluate(parentElementXpath, document, XPathConstants.NODE);
				node.setAttribute(xpath.substring(lastIndex+1), value);
			}
		} else {
			Element node = ((Element)xpathObj.evaluate(xpath, document, XPathConstants.NODE));
			node.setTextContent(value);
		}
		
		
		DocumentUtility.newInstance().writeDocument(document, path);
		// Parsing the written file again checks what storage actually holds, not the in-memory
		// DOM.
		document = DocumentUtility.newInstance().getDocument(path);
		
		// The same XPath, including any @attr step, is evaluated as a string, so the comparison
		// checks the stored text or attribute value against the input.
		String result = (String)xpathObj.evaluate(xpath, document, XPathConstants.STRING);
		if (result.equals(value)) {
			return result;
		}
		
		return null;
		
	}
	
}
