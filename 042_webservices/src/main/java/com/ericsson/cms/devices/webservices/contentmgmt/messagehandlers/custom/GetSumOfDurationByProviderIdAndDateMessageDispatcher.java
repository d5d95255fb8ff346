package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Date;

/**
 * Returns the total asset duration for a provider from startDate onwards, optionally bounded by
 * endDate, as an ack parameter.
 */
public class GetSumOfDurationByProviderIdAndDateMessageDispatcher extends AbstractMessageHandler {

	private static final String PROVIDER_ID_PARAM = "providerId";

	private static final String START_DATE_PARAM = "startDate";

	private static final String END_DATE_PARAM = "endDate";

	private static final String TOTAL_DURATION_VARIABLE = "totalDurationInSeconds";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		// Validate required parameters
		Util.validateRequired(request, new String[] { PROVIDER_ID_PARAM,
				START_DATE_PARAM });

		// Get parameters
		String providerId = Util.getStringValueTrimmed(request,
				PROVIDER_ID_PARAM);
		String startDateValue = Util.getStringValueTrimmed(request,
				START_DATE_PARAM);
		String endDateValue = Util.getStringValueTrimmed(request,
				END_DATE_PARAM);

		// Validate startDate message parameter and get its date value
		Date startDate = DateUtils.validateAndGetDate(START_DATE_PARAM,
				startDateValue);

		// Validate endDate message parameter and get its date value
		// (if has been provided)
		Date endDate = null;
		// endDate is optional. When it is absent, the range is left open-ended and null is passed
		// to the search service.
		if (endDateValue != null) {
			endDate = DateUtils.validateAndGetDate(END_DATE_PARAM,
					endDateValue);

			// Validate date range
			DateUtils.validateDateRange(startDate, endDate);
		}

		// Get sum of duration
		String totalDurationInSeconds = getTotalDuration(providerId, startDate, endDate);

		// Create response message
		response = WorkflowMessageFactory.createAckMessage(request);

		// Add the totalDurationInSeconds as a parameter of the response
		response.putValue(TOTAL_DURATION_VARIABLE, totalDurationInSeconds);

		return response;
	}

	/**
	 * Returns the sum of the duration of the assets of the given provider
	 * within the given date range, as computed by the Elastic Search Service.
	 * 
	 * @param providerId
	 *            A String with the providerId to search
	 * @param startDate
	 *            The beginning of the search time interval
	 * @param endDate
	 *            The end of the search time interval, may be null.
	 * @return A String with the sum of the assets duration, without decimals.
	 */
	public String getTotalDuration(String providerId, Date startDate,
			Date endDate) {

		try {
			// Get the Elastic Search Service object from the registry.
			IElasticSearchService service = ServiceRegistry
					.getDefault().lookup(IElasticSearchService.class);

			// Invoke the corresponding method that will call the service.
			double duration = service.getTotalDuration(providerId, startDate,
					endDate);
			// The duration is rounded to a whole number with no decimals, for example 3599.6
			// becomes "3600".
			return String.format("%.0f", duration);
		}
		// If the exception is a RuntimeException, rethrow it.
		catch (RuntimeException ex) {
			// RuntimeExceptions pass through unchanged, so that only checked exceptions get
			// wrapped.
			throw ex;
		}
		// Otherwise, rethrow a new RuntimeException with the inner exception.
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
