/*
 * Workflow handler that reads one named metadata field from the file given by the message's url
 * parameter and stores the value in the message under that same name. getFieldValueFromMetadata
 * parses the file, gets its specification's field-to-XPath map from MetaDataSpecFactory, resolves
 * the configured name through MetaDataFieldName, and evaluates the XPath as a string, with extra
 * trimming for ADI3 documents. Success replies with an ack; exceptions produce a nack carrying the
 * error text.
 */
package com.sysavio.workflow.device.generic.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.adaptor.handler.AbstractHandler;
import com.sysavio.workflow.adaptor.handler.HandlerException;
import com.sysavio.workflow.device.generic.meta.spec.MetaDataFieldName;
import com.sysavio.workflow.device.generic.meta.spec.MetaDataSpecFactory;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class ReadMetadataField extends AbstractHandler {

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(ReadMetadataField.class));

	public ReadMetadataField() {
		super();
	}

	public ReadMetadataField(IHandlerConfiguration conf) {
		super(conf);
	}

	public IMessage postProcess(IMessage imessage) throws HandlerException {
		return imessage;
	}

	public IMessage process(IMessage request) throws HandlerException {
		ClassLoader originalClassLoader = Thread.currentThread()
				.getContextClassLoader();
		IMessage emptyResponse = new MessageImpl(new StringPayload());
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage message = null;
		try {

			// Conversion runs before the context class loader is switched; finally restores the
			// original loader in either case.
			message = converter.convert(request);
			Thread.currentThread().setContextClassLoader(
					ReadMetadataField.class.getClassLoader());

			String url = (String) message
					.getParameterValue("url");
			logger.debug("Metadata file " + url);
			// remove the url parameter from the payload
			message.getPayload().remove("url");

			String name = this.getConfiguration().getParameterValue(
					"name");
			// The value may be null when name is not a known field name, and putValue then
			// receives null.
			String value = getFieldValueFromMetadata(url, name);
			message.putValue(name, value);

			message.setType(WorkflowMessage.MessageType.ack);
			return converter.convert(message);
		} catch (Exception e) {

			if (message != null) {
				logger.error("Error occur when reading metadata fields", e);

				message.setType(WorkflowMessage.MessageType.nack);
				message.putValue("error-message",
						e.getMessage());

				try {
					return converter.convert(message);
				} catch (Exception e1) {
					logger.error(
							"Error occurs when converting the nack message.",
							e1);
					return emptyResponse;
				}
			} else {
				logger.error("The response message is null");
				return emptyResponse;
			}
		} finally {
			Thread.currentThread().setContextClassLoader(originalClassLoader);
		}
	}

	protected String getFieldValueFromMetadata(String path, String name) throws Exception {

		Document document = DocumentUtility.newInstance().getDocument(path);

		Map<MetaDataFieldName, String> metadataSpecMap = MetaDataSpecFactory
				.findMetadataSpec(document);

		// Field names match case-sensitively here, while the ADI3 checks below compare names
		// ignoring case.
		MetaDataFieldName fieldName = MetaDataFieldName.findWithFieldName(name);
		if (fieldName == null) {
			logger.error("Can not find Metadata Field Name: " + name);
			return null;
		}

		XPath xpath = XPathFactory.newInstance().newXPath();
		xpath.setNamespaceContext(new NamespaceResolver(document));
		String fieldXpath = metadataSpecMap.get(fieldName);
		// A field the spec leaves unset yields an empty string rather than an error.
		if (StringUtils.isBlank(fieldXpath)) {
			return "";
		}

		// The root element is compared ignoring case, so adi3 also takes this branch.
		if (document.getDocumentElement().getNodeName()
				.equalsIgnoreCase("ADI3")) {
			// For ADI3 format
			if (name.equalsIgnoreCase("packageVerb")) {
				// ADI3 has no field of Verb
				return "";
			}

			String value = (String) xpath.evaluate(fieldXpath, document,
					XPathConstants.STRING);
			if (name.equalsIgnoreCase("providerId")) {
				// The provider id is the text before the first slash: "prov/asset/42" gives
				// "prov"; with no slash, the whole value is kept.
				value = StringUtils.substringBefore(value, "/");
			} else if (name.equalsIgnoreCase("packageAssetId")) {
				// The asset id is the text after the last slash: "prov/asset/42" gives "42"; with
				// no slash, lastIndexOf is -1, so the whole value is kept.
				value = value.substring(value.lastIndexOf('/') + 1);
			}
			return value;
		} else {
			return (String) xpath.evaluate(fieldXpath, document,
					XPathConstants.STRING);
		}
	}
}
