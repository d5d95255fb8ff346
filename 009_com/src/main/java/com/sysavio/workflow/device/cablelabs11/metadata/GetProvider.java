/*
 * Handler that replies with an ack whose "provider" value is the Provider attribute read from the
 * metadata file named by the request's "url" parameter.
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

public class GetProvider extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetProvider.class));

	public GetProvider() {
		super();
	}

	public GetProvider(IHandlerConfiguration conf) {
		super(conf);
	}

    private String getProvider(String path) throws Exception {
		final Document document = DocumentUtility.newInstance().getDocument(path);
		final XPath xpath = XPathFactory.newInstance().newXPath();
        // Evaluated as a string, the expression yields the attribute of the first matching AMS
        // element in document order, or an empty string when there is none, so a file without the
        // attribute still gets an ack.
        return (String) xpath.evaluate("//AMS/@Provider", document, XPathConstants.STRING);
    }
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMessage) throws Exception {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMessage);
		// The file location comes from the message parameters, not from the handler configuration.
		final String url = (String) requestMessage.getParameterValue("url");
		logger.debug("Metadata file " + url);

        response.putValue("provider", getProvider(url));
		
		return response;
	}
}
