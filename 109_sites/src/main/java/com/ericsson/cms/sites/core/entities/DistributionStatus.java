/*
 * Lists the stages of a title's distribution to a site and groups them into fixed arrays that
 * answer four questions: which statuses allow a direct update, which are ignored for one, which
 * allow a direct update to IN_PROGRESS, and which allow a distribute request. The instance checks
 * scan an array with equals. The static getters turn the same arrays into name strings, in array
 * order.
 */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus 
{
	TARGETED,
	
	READY_FOR_DISTRIBUTION,

	//Distribution process in progress
	IN_PROGRESS,

    //Distribution process is successfully completed
    DISTRIBUTED,

    //Distribution process is Failed
    FAILED,
    
    //DependentSite Status 
    WAITING_FOR_DEPENDENCY;
    
    /**
     * These arrays feed both the instance checks and the name-string getters, so an edit here
     * changes both; WAITING_FOR_DEPENDENCY is in neither direct-update list.
     */
    private static final DistributionStatus[] STATUSES_ALLOW_DIRECT_UPDATE = {
    	FAILED, IN_PROGRESS, DISTRIBUTED
    };

    private static final DistributionStatus[] STATUSES_IGNORED_FOR_DIRECT_UPDATE = {
    	TARGETED, READY_FOR_DISTRIBUTION
    };
    
    private static final DistributionStatus[] STATUSES_ALLOW_DIRECT_UPDATE_TO_IN_PROGRESS = {
    	FAILED
    };
    
    private static final DistributionStatus[] STATUSES_ALLOW_DISTRIBUTE_REQUEST = {
    	TARGETED, WAITING_FOR_DEPENDENCY
    };

    public boolean isWaitingForDependency(){
        return this.equals(WAITING_FOR_DEPENDENCY);
    }
    
    public boolean isFailed() {
        return this == FAILED;
    }

    public boolean allowDirectUpdate() {
    	return containedInArray(STATUSES_ALLOW_DIRECT_UPDATE);
    }

    public boolean shouldIgnoreDirectUpdate() {
    	return containedInArray(STATUSES_IGNORED_FOR_DIRECT_UPDATE);
    }

    public boolean allowDirectUpdateToInProgress() {
    	return containedInArray(STATUSES_ALLOW_DIRECT_UPDATE_TO_IN_PROGRESS);
    }
    
    public boolean allowDistributeRequest() {
    	return containedInArray(STATUSES_ALLOW_DISTRIBUTE_REQUEST);
    }

    /**
     * Builds a new array on each call, e.g. {"FAILED", "IN_PROGRESS", "DISTRIBUTED"}, so callers
     * cannot alter the private arrays.
     */
    public static String[] getStatusesAllowDirectUpdate() {
    	return getStringsFromDistributionStatuses(STATUSES_ALLOW_DIRECT_UPDATE);
    }

    public static String[] getStatusesAllowDirectUpdateToInProgress() {
    	return getStringsFromDistributionStatuses(STATUSES_ALLOW_DIRECT_UPDATE_TO_IN_PROGRESS);
    }

    public static String[] getStatusesAllowDistributionRequest() {
    	return getStringsFromDistributionStatuses(STATUSES_ALLOW_DISTRIBUTE_REQUEST);
    }

    /**
     * Linear scan; each array has at most three entries.
     */
    private boolean containedInArray(DistributionStatus[] statuses) {
    	for (DistributionStatus status : statuses) {
    		if (this.equals(status))
    			return true;
    	}
    	
    	return false;
    }
    
    private static String[] getStringsFromDistributionStatuses(DistributionStatus[] statuses) {
    	String[] statusStrings = new String[statuses.length];
    	for(int i = 0; i < statuses.length; i++) {
    		statusStrings[i] = statuses[i].name();
    	}
    	
    	return statusStrings;
    }
}
