/*
 * Handler that overwrites the leading characters of each Asset_ID in a metadata file with a prefix
 * of up to four characters taken from the request. generate applies update to a fixed list of
 * asset classes but reports only the package result. performOperation writes the file and returns
 * that package id as "packageAssetId", or leaves the file untouched and puts an "error-message" on
 * the ack instead.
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

public class SetAssetIdPrefix extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetAssetIdPrefix.class));

	public SetAssetIdPrefix() {
		super();
	}

	public SetAssetIdPrefix(IHandlerConfiguration conf) {
		super(conf);
	}

	private String generate(Document document, String prefix) throws XPathExpressionException {
		// Only the package result decides success; the other classes are updated or skipped
		// without any report.
		String id = update(document, "//Metadata/AMS[@Asset_Class='package']/@Asset_ID", prefix);
		
		update(document, "//Metadata/AMS[@Asset_Class='title']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='movie']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='poster']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='preview']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='box cover']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='barker']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='encrypted']/@Asset_ID", prefix);
		update(document, "//Metadata/AMS[@Asset_Class='trickfile']/@Asset_ID", prefix);
		
		return id;
	}
	
	protected String update(Document document, String path, String value) throws XPathExpressionException {
		final XPath xpath = XPathFactory.newInstance().newXPath();
		final Node node = (Node)xpath.evaluate(path, document, XPathConstants.NODE);
		String id = "";

		if (node == null)
			return null;
		// Ids of four characters or fewer are left alone and signalled with an empty string, while
		// a missing attribute gives null. Example: Asset_ID "ABCD00000001" with prefix "XYZ"
		// becomes "XYZ" + "D00000001" = "XYZD00000001", which keeps the length.
		if (!node.getTextContent().isEmpty() && node.getTextContent().length() > 4) {
			// performOperation only allows prefixes of at most four characters, and the text here
			// is longer than four, so substring never runs past the end.
			id = value + node.getTextContent().substring(value.length());
		} else
			return "";
		
		node.setTextContent(id);
				
		return id;
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMsg);
		final String url = (String) requestMsg.getParameterValue("url");
		final String prefix = (String) requestMsg.getParameterValue("prefix");
		logger.debug("Metadata file " + url);
		final Document document = DocumentUtility.newInstance().getDocument(url);
		// Both error cases still return an ack, so callers must check for "error-message" rather
		// than for the message type.
		if (prefix.length() > 4)
			response.putValue("error-message", "Prefix cannot be longer than 4 characters");
		else {
			final String id = generate(document, prefix);
			if (id == null || id.isEmpty())
				response.putValue("error-message", "Asset id cannot be prefixed as it is empty or less then 4 characters");
			else {
				DocumentUtility.newInstance().writeDocument(document, url);
				response.putValue("packageAssetId", id);
			}
		}

		return response;
	}
}
