/*
 * Sets the Value attribute of one element inside the Metadata block whose AMS has the configured
 * asset class. The handler configuration supplies assetClass, the element's xpath, and name, which
 * is the request parameter that holds the new value. The request supplies url. performOperation
 * loads the document, changes it in memory and writes it back to url before acknowledging.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WriteAppDataField extends AbstractMetadataParserHandler {
		
	private static final String ASSET_CLASS = "Asset_Class";
	private static final String APP_DATA_VALUE = "Value";
	
	public WriteAppDataField() {
		
	}

	public WriteAppDataField(IHandlerConfiguration conf) {
		super(conf);
	}
	
	/**
	 * expression is not read; the named attribute is set only when node is non-null.
	 */
	protected void setAttributeValue(String expression, String attribute, Node node, String value) {
		if(node != null)
		{
			node.getAttributes().getNamedItem(attribute).setTextContent(value);
		}
	}
	
	/**
	 * Evaluates the configured xpath from the root of a document loaded from path and returns the
	 * string result, which is empty when nothing matches.
	 */
	protected String getValue(String path) throws Exception {
		Document document = DocumentUtility.newInstance().getDocument(path);
		XPath xpath = XPathFactory.newInstance().newXPath();
		return (String) xpath.evaluate(getXPath(),document,XPathConstants.STRING);		
	}
	
	protected String getXPath()
	{
		return getConfiguration().getParameterValue("xpath");
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		String url = (String) requestMsg.getParameterValue("url");		
		String name = getConfiguration().getParameterValue("name");
		// The value is found indirectly: if name is configured as rating, the request parameter
		// rating supplies the text.
		String value = (String) requestMsg.getParameterValue(name);
		String assetClass = getConfiguration().getParameterValue("assetClass");
		
		Document document = DocumentUtility.newInstance().getDocument(url);		
		XPath xpath = XPathFactory.newInstance().newXPath();	
		
		NodeList nodes = (NodeList)xpath.evaluate("//Metadata", document,XPathConstants.NODESET);
		
		// Only the first metadata block of the configured asset class is updated
		for(int i=0; i < nodes.getLength(); i++)
		{	
			Node metadata = nodes.item(i);
			Node ams = (Node)XPathFactory.newInstance().newXPath().evaluate("AMS",metadata,XPathConstants.NODE);
						
			if(!ams.getAttributes().getNamedItem(ASSET_CLASS).getTextContent().equals(assetClass))
				continue;
			
			// The configured xpath is resolved relative to the matching Metadata element, so
			// App_Data[@Name='X'] would select a child of that block only.
			Node appData = (Node)XPathFactory.newInstance().newXPath().evaluate(getXPath(),metadata,XPathConstants.NODE);
			
			if(appData != null)
			appData.getAttributes().getNamedItem(APP_DATA_VALUE).setTextContent(value);		

			// The loop stops at the first block of the class even when the xpath matched nothing,
			// so later blocks of that class are never tried.
			break;
		}		
		
		DocumentUtility.newInstance().writeDocument(document, url);
		return WorkflowMessageFactory.createAckMessage(requestMsg);
	}
}
