/*
 * Workflow handler that identifies which configured metadata specification a file follows and
 * stores that specification's alias in the message. It loads the file named by the url parameter,
 * lets MetaDataSpecFactory match its root element, and puts the alias under the key given by the
 * handler's name configuration parameter. Failures become a nack with the exception text, and the
 * context class loader is restored in finally.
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

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GetSpecAlias extends AbstractHandler {
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(GetSpecAlias.class));

	public GetSpecAlias() {
		super();
	}

	public GetSpecAlias(IHandlerConfiguration conf) {
		super(conf);
	}

	public IMessage postProcess(IMessage imessage) throws HandlerException {
		return imessage;
	}

	public IMessage process(IMessage request) throws HandlerException {
		// Saved so the finally block can restore the caller's loader after it is replaced with
		// this class's loader.
		ClassLoader originalClassLoader = Thread.currentThread()
				.getContextClassLoader();
		IMessage emptyResponse = new MessageImpl(new StringPayload());
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage message = null;
		try {
			Thread.currentThread().setContextClassLoader(
					GetSpecAlias.class.getClassLoader());

			message = converter.convert(request);

			String url = (String) message
					.getParameterValue("url");
			logger.debug("Metadata file " + url);
			// remove the url parameter from the payload
			message.getPayload().remove("url");

			// The name comes from handler configuration, not from the message, and selects the
			// output key.
			String name = this.getConfiguration().getParameterValue(
					"name");

			Map<MetaDataFieldName, String> metadataSpecMap = MetaDataSpecFactory
					.findMetadataSpec(DocumentUtility.newInstance().getDocument(url));
			String specificationAlias = metadataSpecMap.get(MetaDataFieldName.SPECIFICATION_ALIAS);
			// The factory always stores the alias, so this check fails only when the configured
			// specification name itself is blank.
			if (StringUtils.isBlank(specificationAlias)) {
				throw new IllegalStateException("Can't get the proper specification alias.");
			}
			
			message.putValue(name, specificationAlias);
			message.setType(WorkflowMessage.MessageType.ack);
			return converter.convert(message);
		} catch (Exception e) {

			// A null message means the request never converted, so only the empty payload can be
			// returned.
			if (message != null) {
				logger.error("Error occur when getting specification alias.", e);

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
}
