package com.ericsson.cms.devices.content.custom;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.titlefilter.CriteriaMode;
import com.sysavio.cms.titlefilter.TitleFilter;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.Date;

/**
 * Answers with an ack whose only value is the number of titles for a provider whose create date
 * falls within the requested range.
 */
public class GetTitleCountByProviderIdAndDateMessageDispatcher extends ContentMessageDispatcher {
    private static final String PROVIDER_ID_PARAM = "providerId";
    private static final String START_DATE_PARAM = "startDate";
    private static final String END_DATE_PARAM = "endDate";
    private static final String COUNT_VARIABLE = "count";

    public GetTitleCountByProviderIdAndDateMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * {@inheritDoc} Generate Title count for the provider specified in the Workflow Message. The Count value is the only parameter sent back
     * in the Ack message.
     * 
     */
    @Override
    protected WorkflowMessage generateResponse(WorkflowMessage request) {
        // endDate is optional. Without it only the lower bound on createDate applies, which gives
        // an open-ended count from startDate onward.
        Util.validateRequired(request, new String[] { PROVIDER_ID_PARAM, START_DATE_PARAM });
        String providerId = Util.getStringValueTrimmed(request, PROVIDER_ID_PARAM);
        String startDateValue = Util.getStringValueTrimmed(request, START_DATE_PARAM);
        String endDateValue = Util.getStringValueTrimmed(request, END_DATE_PARAM);

        // The dates are parsed only to validate their format and order; the search criteria use
        // the original trimmed strings.
        Date startDate = DateUtils.validateAndGetDate(START_DATE_PARAM, startDateValue);
        Date endDate = null;
        if (endDateValue != null) {
            endDate = DateUtils.validateAndGetDate(END_DATE_PARAM, endDateValue);
            DateUtils.validateDateRange(startDate, endDate);
        }

        // The raw strings are passed instead of the parsed Dates, so the search service parses
        // dates that are already known to be in yyyy-MM-dd form.
        Long count = getTitleCount(providerId, startDateValue, endDateValue);

        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

        response.putValue(COUNT_VARIABLE, count);

        return response;
    }

    /**
     * Get the title count (from CMS Title Search Service) for a given ProviderId and Date Range criteria. If the endDate is not specified only
     * the startDate will be considered.
     * 
     * @param providerId
     * @param startDate
     * @param endDate
     * @return title count
     */
    public long getTitleCount(String providerId, String startDate, String endDate) {
        ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
        
        ExpList criteria = createCriteria(providerId, startDate, endDate);
        TitleFilter titleFilter = new TitleFilter(criteria);
        // Criteria mode is set to MASTER on the filter before counting.
        titleFilter.setCriteriaMode(CriteriaMode.MASTER);

        // No second argument is passed to the count call.
        final long count = service.getTitleCount(titleFilter, null);

        return count;
    }

    /**
     * Create criteria to filter provider and created date in the desired date range.
     * 
     * @param providerId
     * @param startDate
     * @param endDate
     * @return Criteria built for CMS Title Search service
     */
    public static ExpList createCriteria(String providerId, String startDate, String endDate) {
        // The items are added to a single list: the provider match, then createDate >= startDate,
        // then createDate <= endDate when an end date is present. Both date bounds are inclusive.
        ExpList root = new ExpList();

        //Providerid
        PredicateRightValue predicate = new PredicateRightValue();
        // The provider id is matched as a string against an asset field in the PACKAGE section,
        // while the date bounds apply to the title's createDate field.
        predicate.setFieldLeft("/Fields/ProviderInfo/Identifier/Id");
        predicate.setFieldLeftSectionType("PACKAGE");
        predicate.setFieldTypeLhs(FieldType.ASSET);
        predicate.setDataType("string");
        predicate.setOperator(LogicalOperator.EQUAL);
        predicate.setValue(providerId);
        root.addItem(new ExpValue(predicate));

        //start date
        predicate = new PredicateRightValue();
        predicate.setFieldLeft("createDate"); //PMM title field
        predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
        predicate.setDataType("date");
        predicate.setOperator(LogicalOperator.GREATERTHANEQUAL);
        predicate.setValue(startDate);
        root.addItem(new ExpValue(predicate));

        //The value for end date is optional, apply criteria to filter date range only if it is provided
        if (endDate != null) {
            //end date
            predicate = new PredicateRightValue();
            predicate.setFieldLeft("createDate"); //PMM title field
            predicate.setFieldTypeLhs(FieldType.PMM_TITLE);
            predicate.setDataType("date");
            predicate.setOperator(LogicalOperator.LESSTHANEQUAL);
            predicate.setValue(endDate);
            root.addItem(new ExpValue(predicate));
        }
        return root;
    }
}
