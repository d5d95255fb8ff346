/*
 * Handler that stamps fresh Asset_IDs onto a metadata file and writes the file back in place. One
 * IdGenerator supplies a single time-based id that differs between asset classes only by its
 * four-letter prefix. update writes each of these ids into the first Asset_ID attribute of the
 * matching AMS element, and the package id is returned under "packageAssetId".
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

public class SetAssetIds extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetAssetIds.class));

	public SetAssetIds() {
		super();
	}

	public SetAssetIds(IHandlerConfiguration conf) {
		super(conf);
	}

	private String generate(Document document) throws XPathExpressionException {
		// Created once per call so that every class shares the same base id.
		final IdGenerator generator = new IdGenerator();
		
		String id = generator.getPackageAssetId();
		
		// Classes missing from the file are skipped, and the package id is still returned even
		// when no package element exists.
		update(document, "//Metadata/AMS[@Asset_Class='package']/@Asset_ID", id);
		update(document, "//Metadata/AMS[@Asset_Class='title']/@Asset_ID", generator.getTitleAssetId());
		update(document, "//Metadata/AMS[@Asset_Class='movie']/@Asset_ID",generator.getMovieAssetId());
		update(document, "//Metadata/AMS[@Asset_Class='poster']/@Asset_ID", generator.getPosterAssetId());
		update(document, "//Metadata/AMS[@Asset_Class='preview']/@Asset_ID", generator.getPreviewAssetId());
		update(document, "//Metadata/AMS[@Asset_Class='box cover']/@Asset_ID", generator.getBoxCoverAssetId());
		
		return id;
	}
	
	protected void update(Document document, String path, String value) throws XPathExpressionException {
		final XPath xpath = XPathFactory.newInstance().newXPath();
		final Node node = (Node)xpath.evaluate(path, document, XPathConstants.NODE);

		// Only the first match for each expression is changed, since a NODE result holds a single
		// node.
		if (node != null)
			node.setTextContent(value);
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMsg);
		final String url = (String) requestMsg.getParameterValue("url");
		logger.debug("Metadata file " + url);
		final Document document = DocumentUtility.newInstance().getDocument(url);
				
		final String id = generate(document);
				
		DocumentUtility.newInstance().writeDocument(document, url);
		response.putValue("packageAssetId", id);
		
		return response;
	}
}
