/*
 * Handles a workflow request to ingest a title. It checks and reads the metadata path, provider id
 * and content class fields, then asks a PrePackAdiClient built from this dispatcher's destination
 * to ingest the title. It answers with an ack or a nack that carries a boolean result. Failures
 * inside the ingest call surface as PrePackAdiException, which the inherited send catches as a
 * RuntimeException and turns into a nack with an error message.
 */
package com.mirovio.cms.prepack.adi.adaptor;

import com.mirovio.cms.prepack.adi.exception.PrePackAdiException;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The Class IngestTitleMessageDispatcher.
 */
public class IngestTitleMessageDispatcher extends AbstractMessageDispatcher {

	/**
	 * Key names read from the request message; each is checked as required and then read with
	 * surrounding whitespace trimmed.
	 */
	private static final String METADATA_PATH = "metadataPath";

	private static final String PROVIDER_ID = "providerId";

	private static final String CONTENT_CLASS = "contentClass";

	/**
	 * Key under which the boolean ingest outcome is written into the response, for both ack and
	 * nack.
	 */
	private static final String INGEST_RESPONSE_RESULT = "result";

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(IngestTitleMessageDispatcher.class));

	/**
	 * class constructor.
	 *
	 * @param conf        the configuration.
	 * @param destination the destination.
	 */
	public IngestTitleMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/* (non-Javadoc)
	 *
	 * @see
	 * com.mirovio.cms.prepack.adi.adaptor.AbstractMessageDispatcher#performOperation(com.
	 * sysavio.workflow.message.WorkflowMessage) */
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request) {
		// validate input
		Util.validateRequired(request, new String[] { METADATA_PATH });
		Util.validateRequired(request, new String[] { PROVIDER_ID });
		Util.validateRequired(request, new String[] { CONTENT_CLASS });

		// parse input parameters
		String metadataPath = Util.getStringValueTrimmed(request, METADATA_PATH);
		String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID);
		String contentClass = Util.getStringValueTrimmed(request, CONTENT_CLASS);

		// The response starts as an ack built from the request and is downgraded to a nack below
		// only when no title id comes back.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

		try {
			logger.debug(
					String.format("Creating ingest request for provider: %s, content class: %s with metadata: %s",
							providerId, contentClass, metadataPath));

			// A new client is built for each request from the destination's current URL and name.
			String titleId = getPrePackAdiClient().ingestTitleByCMSAPI(metadataPath, providerId, contentClass);
			boolean result = true;
			// A null, empty or whitespace-only id counts as failure: " " gives a nack with result
			// false and an error message, while any non-blank id keeps the ack with result true.
			if (StringUtils.isBlank(titleId)) {
				// No title id returned: mark the response as failed.
				response.setType(WorkflowMessage.MessageType.nack);
				result = false;
				response.putValue("error-message", String.format(
						"Title with provider: [%s] content class: [%s] create failed.", providerId, contentClass));
			}
			response.putValue(INGEST_RESPONSE_RESULT, Boolean.valueOf(result));
			return response;
		} catch (Exception e) {
			String errorMsg = String.format("Failed to ingest title for provider: %s, content class: %s. Error: %s",
					providerId, contentClass, e.getMessage());
			throw new PrePackAdiException(errorMsg, e);
		}
	}
}
