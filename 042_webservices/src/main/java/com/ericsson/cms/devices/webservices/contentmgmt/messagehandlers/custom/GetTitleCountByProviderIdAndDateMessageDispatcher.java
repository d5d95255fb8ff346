package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.custom;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Date;

/**
 * Returns the number of master titles for a provider, created from startDate onwards and
 * optionally up to endDate.
 */
public class GetTitleCountByProviderIdAndDateMessageDispatcher extends
		AbstractMessageHandler {

	private static final String PROVIDER_ID_PARAM = "providerId";

	private static final String START_DATE_PARAM = "startDate";

	private static final String END_DATE_PARAM = "endDate";

	private static final String COUNT_VARIABLE = "count";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage response) throws Exception {

		// Validate required parameters
		Util.validateRequired(request, new String[] { PROVIDER_ID_PARAM,
				START_DATE_PARAM });

		// Get parameters
		String providerId = Util.getStringValueTrimmed(request,
				PROVIDER_ID_PARAM);
		// The raw strings are kept because the search criteria take the date text, not the parsed
		// Date values.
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
		// The end date is checked only when supplied, and then it must not fall before the start
		// date.
		if (endDateValue != null) {
			endDate = DateUtils
					.validateAndGetDate(END_DATE_PARAM, endDateValue);

			// Validate date range
			DateUtils.validateDateRange(startDate, endDate);
		}

		// Get title count
		Long count = getTitleCount(providerId, startDateValue, endDateValue);

		// Create response message
		response = WorkflowMessageFactory.createAckMessage(request);

		// Add the count as a parameter of the response
		response.putValue(COUNT_VARIABLE, count);

		return response;
	}

	/**
	 * Counts the master titles matching the given provider id and creation
	 * date range.
	 */
	public long getTitleCount(String providerId, String startDate,
			String endDate) {
		// NOTE: a validation is made for providerId, startDate and endDate
		// prior to invoking this method

		// Get the TitleSearchService object from the registry
		ITitleSearchService service = ServiceRegistry
				.getDefault().lookup(ITitleSearchService.class);

		// Create the titles' searching criteria
		ExpList criteria = createCriteria(providerId, startDate,
				endDate);

		// Create the TitleFilter setting the ExpList object as criteria
		TitleFilter titleFilter = new TitleFilter(criteria);
		// MASTER mode counts master titles only.
		titleFilter.setCriteriaMode(CriteriaMode.MASTER);

		// Call the search service using the filter created above
		long count = service.getTitleCount(titleFilter, null);

		return count;
	}

	/**
	 * Creates an {@link ExpList} object to set the PredicateRigthValues of a
	 * TitleFilter object.
	 * 
	 * @return A new ExpList object containing the PredicateRigthValues that
	 *         represent the searching criteria.
	 */
	public static ExpList createCriteria(String providerId, String startDate,
			String endDate) {

		// The predicates added to root form the search criteria: the provider id must match, and
		// createDate must be on or after startDate.
		PredicateRightValue predicate;

		ExpList root = new ExpList();

		predicate = new PredicateRightValue();
		predicate.setFieldLeft("/Fields/ProviderInfo/Identifier/Id");
		predicate.setFieldLeftSectionType("PACKAGE");
		predicate.setFieldTypeLhs(FieldType.ASSET);
		predicate.setDataType("string");
		predicate.setOperator(LogicalOperator.EQUAL);
		predicate.setValue(providerId);
		root.addItem(new ExpValue(predicate));

		predicate = new PredicateRightValue();
		predicate.setFieldLeft("createDate");
		predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
		predicate.setDataType("date");
		predicate.setOperator(LogicalOperator.GREATERTHANEQUAL);
		predicate.setValue(startDate);
		root.addItem(new ExpValue(predicate));

		// With no endDate, no upper createDate bound is added, so the count runs to the present.
		if (endDate != null) {
			predicate = new PredicateRightValue();
			predicate.setFieldLeft("createDate");
			predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
			predicate.setDataType("date");
			predicate.setOperator(LogicalOperator.LESSTHANEQUAL);
			predicate.setValue(endDate);
			root.addItem(new ExpValue(predicate));
		}

		return root;
	}

}
