/*
 * Overwrites the Product attribute of every AMS element in a metadata XML document with the
 * product given in the request. performOperation loads the document named by url, and setProduct
 * rewrites all matches in memory. Only then is the document written back to the same url and an
 * ack returned.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SetProduct extends AbstractMetadataParserHandler {
	
	/** The class logger */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetProduct.class));
	
	public SetProduct() {
		
	}

	public SetProduct(IHandlerConfiguration conf) {
		super(conf);
	}
	
	private void setProduct(Document document, String product) throws XPathException {
		XPath xpath = XPathFactory.newInstance().newXPath();	    
		// //AMS/@Product matches the attribute at any depth, and AMS elements without a Product
		// attribute are left as they are.
		NodeList nodes = (NodeList)xpath.evaluate("//AMS/@Product", document,XPathConstants.NODESET);
		
		// An empty node set changes nothing, but the document is still written back.
		for(int i=0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			node.setTextContent(product);
		}
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {	
		
		String url = (String) requestMsg.getParameterValue("url");		
		String product = (String) requestMsg.getParameterValue("product");
		
		logger.debug("Metadata file " + url);
		
		Document document = DocumentUtility.newInstance().getDocument(url);		
		setProduct(document, product);
		
		// Write modified metadata back
		DocumentUtility.newInstance().writeDocument(document, url);
		
		return WorkflowMessageFactory.createAckMessage(requestMsg);
	}	
}
