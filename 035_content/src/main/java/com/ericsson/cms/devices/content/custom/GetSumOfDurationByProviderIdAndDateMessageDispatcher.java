/*
 * Answers a workflow request with the total duration recorded for a provider over a date range,
 * sent back in the ack under the key totalDurationInSeconds. generateResponse requires providerId
 * and startDate, parses both dates with DateUtils in yyyy-MM-dd form, and checks the range only
 * when endDate is given. getTotalDuration then asks the registered IElasticSearchService for the
 * sum and formats it as a whole number.
 */
package com.ericsson.cms.devices.content.custom;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.search.IElasticSearchService;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Date;

public class GetSumOfDurationByProviderIdAndDateMessageDispatcher extends ContentMessageDispatcher {
    private static final String PROVIDER_ID_PARAM = "providerId";
    private static final String START_DATE_PARAM = "startDate";
    private static final String END_DATE_PARAM = "endDate";
    private static final String TOTAL_DURATION_VARIABLE = "totalDurationInSeconds";

    public GetSumOfDurationByProviderIdAndDateMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * {@inheritDoc} Generate SUM TOTAL of Duration for the provider specified in the Workflow Message.
     * 
     */
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        Util.validateRequired(request, new String[] { PROVIDER_ID_PARAM, START_DATE_PARAM });
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID_PARAM);
        String startDateValue = Util.getStringValueTrimmed(request, START_DATE_PARAM);
        String endDateValue = Util.getStringValueTrimmed(request, END_DATE_PARAM);

        Date startDate = DateUtils.validateAndGetDate(START_DATE_PARAM, startDateValue);
        Date endDate = null;
        // endDate is optional; when absent it stays null and is passed to the service as null,
        // with no range check.
        if (endDateValue != null) {
            endDate = DateUtils.validateAndGetDate(END_DATE_PARAM, endDateValue);
            DateUtils.validateDateRange(startDate, endDate);
        }

        String totalDuration = getTotalDuration(providerId, startDate, endDate);

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

        // The value is stored as a string, not a number.
        response.putValue(TOTAL_DURATION_VARIABLE, totalDuration);

        return response;
    }

	public String getTotalDuration(String providerId, Date startDate,
			Date endDate) {
		try {
			IElasticSearchService service = ServiceRegistry
					.getDefault().lookup(IElasticSearchService.class);

			double duration = service.getTotalDuration(providerId, startDate,
					endDate);

			// Zero decimals rounds the sum, so 3599.6 becomes "3600".
			return String.format("%.0f", duration);// 0 decimal places.

		} catch (RuntimeException ex) {
			throw ex;
		} catch (Exception ex) {
			// Runtime exceptions are rethrown unchanged above; only checked ones are wrapped, so
			// the method needs no throws clause.
			throw new RuntimeException(ex);
		}

	}

}
