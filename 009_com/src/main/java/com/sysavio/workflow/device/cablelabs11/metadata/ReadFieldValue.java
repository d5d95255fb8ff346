/*
 * Handler that returns, under "fieldValue", the Value attribute of a named App_Data element that
 * belongs to one asset class. getValue finds the first AMS element with the given Asset_Class,
 * then searches every descendant of that element's parent for an App_Data whose Name matches. Both
 * the class and the field name come from the request message, not from the configuration.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This handler will read the value for a field in a given CableLabs 1.1
 * metadata file.
 * 
 *  Parameters:
 *   url : The URL of the file containing the metadata
 *   assetClass : The asset class to which the field value belong
 *   fieldName : The name of the App_Data element to get data from
 * 
 */
public class ReadFieldValue extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ReadFieldValue.class));

	public ReadFieldValue() {
		super();
	}

	public ReadFieldValue(IHandlerConfiguration conf) {
		super(conf);
	}

	protected String getValue(String path, String asset, String field) throws Exception {
		final Document document 	  = DocumentUtility.newInstance().getDocument(path);
		final XPath xpath      		  = XPathFactory.newInstance().newXPath();
				
		final Node assetNode 		  = (Node)xpath.evaluate("//AMS[@Asset_Class='" + asset + "']", document, XPathConstants.NODE);
				
		// A missing asset class yields null, while a missing field yields an empty string below;
		// performOperation passes either one on unchanged.
		if (assetNode == null)
			return null;
		
		logger.debug("assetNode=" + assetNode.getTextContent());
		
		// The search starts from the parent rather than from the AMS element itself, so App_Data
		// elements that are siblings of the AMS element are found.
		final Node metadataNode		  = assetNode.getParentNode();
		final Element appDataNode 	  = (Element) xpath.evaluate(".//App_Data[@Name='" + field + "']", metadataNode, XPathConstants.NODE);
								
		if (appDataNode != null) {
						
			logger.debug("appData value = " + appDataNode.getAttribute("Value"));
			
			// DOM getAttribute returns an empty string when the element has no Value attribute, so
			// an existing field without a value also reads as empty.
			return appDataNode.getAttribute("Value");
		}
		
		logger.debug("appData value = ");
		return "";
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMsg);
		final String url = (String) requestMsg.getParameterValue("url");
		final String assetClassValue = (String) requestMsg.getParameterValue("assetClass");
		final String fieldValue = (String) requestMsg.getParameterValue("fieldName");
		logger.debug("Metadata file: " + url);
		logger.debug("assetClass: " + assetClassValue);
		logger.debug("fieldName: " + fieldValue);
						
		response.putValue("fieldValue", getValue(url, assetClassValue, fieldValue));
		
		return response;
	}
}
