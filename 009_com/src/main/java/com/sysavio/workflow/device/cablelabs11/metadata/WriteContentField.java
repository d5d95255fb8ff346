/*
 * Sets the Value attribute of the Content element of the first nested asset whose AMS has the
 * configured asset class. The configuration supplies assetClass and name, which is the request
 * parameter holding the new value. The request supplies url. performOperation loads the document,
 * changes it in memory and writes it back to url before returning an ack.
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

public class WriteContentField extends AbstractMetadataParserHandler {
		
	private static final String ASSET_CLASS = "Asset_Class";
	private static final String APP_DATA_VALUE = "Value";
	
	public WriteContentField() {
		
	}

	public WriteContentField(IHandlerConfiguration conf) {
		super(conf);
	}
	
	protected void setAttributeValue(String expression, String attribute, Node node, String value) {
		if(node != null)
		{
			node.getAttributes().getNamedItem(attribute).setTextContent(value);
		}
	}
	
	/**
	 * Evaluates the configured xpath from the root of a document loaded from path and returns the
	 * string result. performOperation does not use the xpath setting.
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
		String value = (String) requestMsg.getParameterValue(name);
		String assetClass = getConfiguration().getParameterValue("assetClass");
		
		Document document = DocumentUtility.newInstance().getDocument(url);		
		XPath xpath = XPathFactory.newInstance().newXPath();	
		
		// //Asset/Asset selects only Asset elements that sit directly inside another Asset, so an
		// outer Asset is a candidate only if it is itself nested.
		NodeList nodes = (NodeList)xpath.evaluate("//Asset/Asset", document,XPathConstants.NODESET);
		
		// Only the first asset of the configured asset class is updated
		for(int i=0; i < nodes.getLength(); i++)
		{	
			Node asset = nodes.item(i);
			// The asset class comes from the AMS element in the asset's own Metadata child.
			Node ams = (Node)XPathFactory.newInstance().newXPath().evaluate("Metadata/AMS",asset,XPathConstants.NODE);
						
			if(!ams.getAttributes().getNamedItem(ASSET_CLASS).getTextContent().equals(assetClass))
				continue;
			
			// The first Content child of the matched asset receives the new Value text.
			Node content = (Node)XPathFactory.newInstance().newXPath().evaluate("Content",asset,XPathConstants.NODE);
			
			if(content != null)
			content.getAttributes().getNamedItem(APP_DATA_VALUE).setTextContent(value);		

			// The loop ends at the first asset of the class even without a Content child, so no
			// later asset of that class changes.
			break;
		}		
		
		DocumentUtility.newInstance().writeDocument(document, url);
		return WorkflowMessageFactory.createAckMessage(requestMsg);
	}
}
