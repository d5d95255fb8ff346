/*
 * Handler that finds the content location for one asset class, configured as "asset", in a
 * metadata file and replies with an ack that holds it under "content". getContent locates the
 * first AMS element whose Asset_Class matches, steps up two levels, and reads the Value attribute
 * of a Content child there. performOperation then keeps absolute URLs as they are and resolves
 * anything else against the metadata file's directory.
 */
package com.sysavio.workflow.device.cablelabs11.metadata;

import com.sysavio.workflow.device.generic.metadata.DocumentUtility;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GetContent extends AbstractMetadataParserHandler {
	private static final String KEY_CONTENT = "content";
	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetContent.class));

	public GetContent() {
		super();
	}

	public GetContent(IHandlerConfiguration conf) {
		super(conf);
	}

	@Override
	public IMessage postProcess(IMessage msg) throws HandlerException {
		return msg;
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage responseMsg = WorkflowMessageFactory.createAckMessage(requestMsg);
		String url = (String) requestMsg.getParameterValue("url");
		logger.debug("Metadata file " + url);
		final String contenturl = getContent(url, this.getAsset());
	    // A missing asset class (null) and a missing Content element (empty string from the STRING
	    // evaluation) both end up as an empty "content" value.
	    if (contenturl != null && !contenturl.isEmpty()) {
	    	// Relative example: url "/data/pkg/meta.xml" and content "movie.ts" give "/data/pkg/"
	    	// + "movie.ts" = "/data/pkg/movie.ts" through FilenameUtils.getFullPath.
	    	if (isURL(contenturl))
	    		responseMsg.putValue(KEY_CONTENT, contenturl);
	    	else
	    		responseMsg.putValue(KEY_CONTENT, (FilenameUtils.getFullPath(url) + contenturl));
			logger.debug("URL " + responseMsg.getParameterValue(KEY_CONTENT));
	    } else
	    	responseMsg.putValue(KEY_CONTENT, "");
        return responseMsg;
	}

	/**
	 * A string counts as a URL when java.net.URL accepts it, which needs a known scheme such as
	 * http or file; a plain path fails and is logged at warn level.
	 */
	private boolean isURL(String location) {
		boolean isurl = false;
		
		try {
			new URL(location);
			isurl = true;
		} catch (MalformedURLException e) {
			logger.warn(e.getMessage(), e);
		}
		
		return isurl;
	}
	
	protected String getAsset() {
		return getConfiguration().getParameterValue("asset");
	}
	
	protected String getContent(String path, String asset) throws Exception {
		final Document document = DocumentUtility.newInstance().getDocument(path);
		final XPath xpath = XPathFactory.newInstance().newXPath();
		final Node node = (Node)xpath.evaluate("//AMS[@Asset_Class='" + asset + "']", document, XPathConstants.NODE);
		
		if (node == null)
			return null;
		
		// Two levels up from the AMS element is the node that holds the Content element read
		// below.
		final Node assetNode = node.getParentNode().getParentNode();
		
        return (String) xpath.evaluate("Content/@Value", assetNode, XPathConstants.STRING);
    }

}
