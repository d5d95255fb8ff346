/*
 * Handler that deletes one asset class, configured as "asset", from a metadata file and writes the
 * file back in place. removeAsset finds the first AMS element with that Asset_Class and removes
 * the node two levels above it from that node's own parent, which takes the whole enclosing branch
 * with it.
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

public class RemoveAsset extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RemoveAsset.class));

	public RemoveAsset() {
		super();
	}

	public RemoveAsset(IHandlerConfiguration conf) {
		super(conf);
	}

	protected void removeAsset(Document document) throws XPathException {
		final XPath xpath = XPathFactory.newInstance().newXPath();
		final String asset = getAsset();
		
		final Node node = (Node)xpath.evaluate("//AMS[@Asset_Class='" + asset + "']", document, XPathConstants.NODE);

		// With no match the document is left unchanged, yet performOperation still rewrites it and
		// replies with an ack.
		if (node == null)
			return;

		// Only the first match is removed; any later AMS element with the same class stays.
		final Node disappear = node.getParentNode().getParentNode();
		disappear.getParentNode().removeChild(disappear);
	}
	
	protected String getAsset() {
		return getConfiguration().getParameterValue("asset");
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage response;
		final String url = (String) requestMsg.getParameterValue("url");
		logger.debug("Metadata file " + url);
		final Document document = DocumentUtility.newInstance().getDocument(url);
		
		removeAsset(document);
		
		DocumentUtility.newInstance().writeDocument(document, url);
		response = WorkflowMessageFactory.createAckMessage(requestMsg);
		
		return response;
	}
}
