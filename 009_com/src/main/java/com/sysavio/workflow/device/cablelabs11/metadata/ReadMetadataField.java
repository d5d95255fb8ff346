/*
 * Handler whose expression and output key both come from its configuration. It evaluates the
 * configured "xpath" against the file named by the request's "url" and puts the string result
 * under the key configured as "name".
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

public class ReadMetadataField extends AbstractMetadataParserHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ReadMetadataField.class));

	public ReadMetadataField() {
		super();
	}

	public ReadMetadataField(IHandlerConfiguration conf) {
		super(conf);
	}

	protected String getValue(String path) throws Exception {
		final Document document = DocumentUtility.newInstance().getDocument(path);
		final XPath xpath = XPathFactory.newInstance().newXPath();
        // The string value of a node-set result is its first node's text, and an empty string when
        // nothing matches.
        return (String) xpath.evaluate(getXPath(), document, XPathConstants.STRING);
    }

	protected String getXPath() {
		return getConfiguration().getParameterValue("xpath");
	}
	
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage requestMsg) throws Exception {
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(requestMsg);
		final String url = (String) requestMsg.getParameterValue("url");
		logger.debug("Metadata file " + url);

        // Each configured instance reads a different field through configuration alone; the
        // request only supplies the file.
        response.putValue(getConfiguration().getParameterValue("name"), getValue(url));
		
		return response;
	}
}
