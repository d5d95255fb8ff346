/*
 * Replaces the Asset_Name attribute of the package-class AMS element in a metadata XML document
 * with a name built from a base name and a suffix. performOperation reads url, suffix and baseName
 * from the request, loads the document, lets generate and update rewrite the attribute, writes the
 * document back to the same url, and returns the new name in the ack under packageName.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SetPackageNameSuffix extends AbstractMetadataParserHandler {
	
	/** The class logger */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetPackageNameSuffix.class));
	
	public SetPackageNameSuffix() {
		
	}

	public SetPackageNameSuffix(IHandlerConfiguration conf) {
		super(conf);
	}
	
	private String generate(Document document, String baseName, String suffix) throws XPathExpressionException {
		// The fixed path selects the Asset_Name attribute of the AMS element whose Asset_Class is
		// package, under any Metadata element.
		return update(document, "//Metadata/AMS[@Asset_Class='package']/@Asset_Name", baseName, suffix);
	}
	
	protected String update(Document document, String path, String baseName, String suffix) throws XPathExpressionException {
		XPath xpath = XPathFactory.newInstance().newXPath();	    
		// With NODE only the first match in document order is returned, so at most one attribute
		// changes even if several elements match.
		Node node = (Node)xpath.evaluate(path, document,XPathConstants.NODE);
		// When nothing matches, the document stays untouched and null is returned.
		if(node == null) return null;
		
		// For example, baseName "Movie" and suffix "HD" give "Movie_HD".
		String packageName = baseName + "_" + suffix;
		node.setTextContent(packageName);
		
		return packageName;
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg)
			throws Exception {
		
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMsg);
		
		String url = (String) requestMsg.getParameterValue("url");		
		String suffix = (String) requestMsg.getParameterValue("suffix");
		String baseName = (String) requestMsg.getParameterValue("baseName");
		
		logger.debug("Metadata file " + url);
		
		Document document = DocumentUtility.newInstance().getDocument(url);		
		String packageName = generate(document, baseName, suffix);
		
		// Write modified metadata back
		DocumentUtility.newInstance().writeDocument(document, url);
		// packageName is null when the document has no package AMS, and the unchanged document has
		// still been written back.
		response.putValue("packageName", packageName);
		
		return response;
	}	
}
