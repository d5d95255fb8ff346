package com.sysavio.watchpoint.pmm.title.activity;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivitySortField;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.api.model.process.ProcessQueryBuilder;
import com.sysavio.workflow.api.model.process.ProcessStatus;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WFToken;
import com.sysavio.workflow.core.WFVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This implementation of the ITitleActivityService queries the workflow instances 
 * on the provider's system.
 * @see ITitleActivityService
 */
public class TitleActivityService implements ITitleActivityService {

    private static final String SERVICE_NAME = "Title Activity Service";
    private static final String PROVIDER_ID = "providerId";
    private static final String TITLE_ID = "titleId";
    private static final Logger logger = Logger.getLogger(TitleActivityService.class);

    /**
     * Gets all the activity for the title identified by the titleId.
     * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#getActivity(long)
     */
    public List<ITitleActivity> getActivity(final long titleId) {
		
        // Build the search criteria.
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
		return this.getActivity(criteria);
		
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#getActivity(long, com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType)
	 */
	public List<ITitleActivity> getActivity(final long titleId, final TitleActivityType activityType) {
		
		// The 100 becomes the criteria's record count, so at most that many processes are
		// requested.
		return this.getActivity(titleId, activityType, 100); // Limit the response to 100 work orders.

	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#getActivity(long, com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType, int)
	 */
    public List<ITitleActivity> getActivity(final long titleId, final TitleActivityType activityType,
            final int maxWorkOrderCount) {
		
        // Check the input parameters.
		if (activityType == null) {
			// Only this overload rejects a null type. Through the criteria overload, a missing or
			// empty type set means both current and historical activity.
			throw new IllegalArgumentException("The activityType cannot be null.");
		}
		
        // Build the search criteria.
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
		criteria.addActivityType(activityType);
		criteria.setRecordCount(maxWorkOrderCount);
		
		return this.getActivity(criteria);
		
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#getActivity(com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria)
	 */
	public List<ITitleActivity> getActivity(final ITitleActivitySearchCriteria criteria) {
		
        // A new API client is built for every call. The query is built before the try block, so
        // the IllegalArgumentException for null criteria reaches the caller instead of becoming an
        // empty list.
        Processes request = createRequest();
        buildQuery(criteria, request.query());
			
			try {
			
			    // Any failure in the request or in the conversion is logged and turns into an
			    // empty list. One process with a bad id, title id or status therefore empties the
			    // whole result.
			    ProcessListResponse response = request.execute();
				return this.convertToTitleActivity(response);
		
            } catch (Exception e) {
            logger.warn("Failed to get title activity", e);
				return Collections.emptyList();
			}
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#countActivity(long)
	 */
	public Long countActivity(final long titleId) {
		
        // Build the search criteria.
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
		return this.countActivity(criteria);

	}

	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#countActivity(long, com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType)
	 */
	public Long countActivity(final long titleId, final TitleActivityType activityType) {
		
        // Check the inputs.
		if (activityType == null) {
			throw new IllegalArgumentException("The activityType cannot be null.");
		}
		
        // Build the search criteria.
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
		criteria.addActivityType(activityType);

		return this.countActivity(criteria);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#countActivity(com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria)
	 */
	public Long countActivity(final ITitleActivitySearchCriteria criteria) {
		
        Processes request = createRequest();
        buildQuery(criteria, request.query());

			try {
			    
			    ProcessListResponse response = request.execute();
                // The count is the response total, not the size of the returned items. On failure
                // an IllegalStateException is thrown, so it cannot be taken for no activity.
                return new Long(response.getTotal());
			        
            } catch (Exception e) {
                logger.warn("Failed to get title activity", e);
				throw new IllegalStateException("Failed to count title activity", e);
			} 
		
	}
	
	/**
     * Fills the given <code>ProcessQueryBuilder</code> from the search criteria, so that it
     * can be used to get process instances from the provider. The request can be further specified
     * before calling the <code>execute</code>
     * method to actually retrieve the process results.
     *
     * @param criteria   The search criteria
     * @param query     The query to build.
     * @return The query that will be used to request provider's process instances.
     * @see ProcessListResponse
     */
    private ProcessQueryBuilder buildQuery(ITitleActivitySearchCriteria criteria, ProcessQueryBuilder query) {
	    if (null == criteria) {
            throw new IllegalArgumentException("The criteria cannot be null.");
        }
      
        // Set the Providers as a comma separated list, if the list is not empty.
        if (!criteria.getProviderIds().isEmpty()) {
          
          StringBuilder sb = new StringBuilder();
          
          for (String providerId : criteria.getProviderIds()) {
            // Every id is followed by a comma, so ids "a" and "b" are sent as "a,b,". The order
            // follows the iteration order of the provider id collection.
            sb = sb.append(providerId).append(",");
          }
          
          query.providerId(sb.toString());
        }
        
        // Set the first titleId in the list, if the list is not empty.
        if (criteria.getTitleIDs() != null && !criteria.getTitleIDs().isEmpty()) {
            // Only the first title id in iteration order is sent. Any other ids in the criteria do
            // not narrow the query.
            query.titleId(criteria.getTitleIDs().iterator().next().toString());
        }
        
        // Set the status flags.
	    query.status(this.getProcessStatus(criteria.getActivityTypes()));
	    
        // Set the query parameters.
        query.sortBy(this.getSortParameter(criteria));
        // Start and count are set only when present, so the provider's own paging defaults apply
        // otherwise.
        if (null != criteria.getStartRecord()) {
          query.start(criteria.getStartRecord());
        }
        if (null != criteria.getRecordCount()) {
          query.count(criteria.getRecordCount());
        }
		
        // Set the detail format. The detail format will determine which attributes are
        // populated in the response.
        query.detail("summary");
        return query;
    }
	
    /* 
     * (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#getServiceName()
     */
    @Override
    public String getServiceName() {
        return TitleActivityService.SERVICE_NAME;
    }
    
    /* 
     * (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#start()
     */
	@Override
	public void start() {
		// Nothing to initialize at this time.
	}
	
	/* 
     * (non-Javadoc)
     * @see com.sysavio.watchpoint.pmm.title.ITitleActivityService#stop()
     */
    @Override
    public void stop() {
        // Nothing to shutdown at this time.
    }
    
    /*
     * 
     * This method gets the Collection of ProcessStatus associated with
     * the TitleActivityType in the incoming query.
     */
    private ProcessStatus[] getProcessStatus(Set<TitleActivityType> activityTypes) {
    
        // no duplicates
        Set<ProcessStatus> values = new HashSet<ProcessStatus>();
        
        // A null set is replaced locally. A non-null empty set is filled in place, so the set
        // passed in holds CURRENT and HISTORICAL afterwards.
        if (activityTypes == null || activityTypes.isEmpty()){
            if (activityTypes == null) {
                activityTypes = new HashSet<TitleActivityType>();
            }
            activityTypes.add(TitleActivityType.CURRENT);
            activityTypes.add(TitleActivityType.HISTORICAL);
        }
        
        // The two status groups do not overlap and match getActivityType. CANCELLED and COMPLETED
        // are historical, and everything else is current. A type with no case here adds no
        // statuses.
        for (TitleActivityType activityType: activityTypes){
            switch (activityType){
                case CURRENT:
                    values.add(ProcessStatus.BRANCHED);
                    values.add(ProcessStatus.BUSY);
                    values.add(ProcessStatus.CREATED);
                    values.add(ProcessStatus.ERROR);
                    values.add(ProcessStatus.PAUSED);
                    values.add(ProcessStatus.QUEUED);
                    values.add(ProcessStatus.RUNNING);
                    break;
                case HISTORICAL:
                    values.add(ProcessStatus.CANCELLED);
                    values.add(ProcessStatus.COMPLETED);
                    break;
            }
        }
        
        // Statuses come from a HashSet, so their order in the array is unspecified.
        return values.toArray(new ProcessStatus[0]);
    }
    /**
     * This method return the Sort Parameter to create the Query.
     * We use the SortField of the criteria, and if null, then default to the ActivityStartTime
     *     If ActivityStartTime is used, then the appropriate sort parameter to use is "start"
     *     If ActivityEndTime is used, then the appropriate sort parameter to use is "end"
     *     Otherwise the sort parameter is "id"
     * @param criteria
     */
    private String getSortParameter(ITitleActivitySearchCriteria criteria) {
        
      // Get the current SortField for the Criteria and assign the Sort Parameter.
        
      TitleActivitySortField sortField = criteria.getSortField();
      if (null == sortField) {
        // Default to the activityStartTime.
        sortField = TitleActivitySortField.ACTIVITY_START_TIME;
      }
    
      String parameter;
    
      // A null sort field has already become ACTIVITY_START_TIME, so "start" is the default. Any
      // other field sorts by "id".
      switch (sortField) {
        case ACTIVITY_START_TIME:
            parameter = "start";
          break;
        case ACTIVITY_END_TIME:
            parameter = "end";
          break;
        default:
              parameter = "id";
      }
      return parameter;
    }

    /**
   * This method returns the List of title activities for the processes in the response.
   * @param response
   * @return
   */
    private List<ITitleActivity> convertToTitleActivity(ProcessListResponse response) {
      List<ITitleActivity> activity = new ArrayList<ITitleActivity>();
    List<com.sysavio.workflow.api.model.process.Process> list = response.getItems();
    for (com.sysavio.workflow.api.model.process.Process process : list){
        Long titleKey = null;
        // A missing or empty title id gives a null key. A non-numeric one throws
        // NumberFormatException, which getActivity catches.
        if(process.getTitleId() != null && !process.getTitleId().isEmpty()){
            titleKey = Long.valueOf(process.getTitleId());
        }
        TitleActivityType activityType = getActivityType(process);
      // convert process to WFSearchResult.
      WFSearchResult result = this.getSearchResult(process);
      activity.add(new TitleActivity(titleKey, result, activityType));  
    }
    return activity;
    }

    /**
     * Converts the process into a WFSearchResult with its token and title / provider variables.
     * @param process
     * @return
     */
    private WFSearchResult getSearchResult(com.sysavio.workflow.api.model.process.Process process) {
        WFSearchResult result = new WFSearchResult();
        // Integer.valueOf throws on a non-numeric id or one outside the int range, for example
        // "3000000000".
        result.setProcessId(Integer.valueOf(process.getId()));
        result.setProcessDefinitionName(process.getTemplate());
        WFToken token = new WFToken();
        token.setNodeName(process.getCurrent());
        token.setStartTime(process.getStartDate());
        token.setEndTime(process.getEndDate());
        token.setErrorTime(process.getErrorDate());
        token.setErrorComment(process.getErrorMessage());
        // The status is stored as its ordinal, so reordering the ProcessStatus constants changes
        // the stored values. valueOf throws for any name that is not an exact constant name.
        token.setOperationalStatus(ProcessStatus.valueOf(process.getStatus()).ordinal());
        // Variables are added only for non-empty ids, so a result may carry zero, one or both of
        // them.
        if(process.getTitleId() != null && !process.getTitleId().isEmpty()){
            WFVariable variable = new WFVariable();
            variable.setName(TitleActivityService.TITLE_ID);
            variable.addValue(process.getTitleId());
            result.addVariable(variable);
        }
        if(process.getProviderId() != null && !process.getProviderId().isEmpty()){
            WFVariable variable = new WFVariable();
            variable.setName(TitleActivityService.PROVIDER_ID);
            variable.addValue(process.getProviderId());
            result.addVariable(variable);
        }
        result.setToken(token);
        return result;
    }
    
    
    /**
     * Creates a new processes request.
     * @return
     */
    private Processes createRequest() {
        API api = new API.Builder().build();
        return api.processes();
    }
    /**
     * This method returns the corresponding TitleActivityType, Current or Historical,
     * depending upon the underlying process status.
     * @param process
     * @return
     */
    private TitleActivityType getActivityType(com.sysavio.workflow.api.model.process.Process process) {
        TitleActivityType activityType = null;
        // This throws IllegalArgumentException for an unknown status name. Callers within this
        // class catch it through getActivity.
        ProcessStatus status = ProcessStatus.valueOf(process.getStatus());
        // check that the process status is Historical or Current
        switch(status) {
            case CANCELLED:   
            case COMPLETED:
            activityType = TitleActivityType.HISTORICAL;
            break;
            default:
            activityType = TitleActivityType.CURRENT;
            break;
        }
        
        return activityType;
    }
	

}
