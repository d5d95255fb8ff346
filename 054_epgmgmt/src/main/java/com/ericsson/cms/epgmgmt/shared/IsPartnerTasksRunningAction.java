package com.ericsson.cms.epgmgmt.shared;

/**
 * Does any task of a certain partner is still running
 */
public class IsPartnerTasksRunningAction implements Action<BooleanResult> {
    /**
     * The id of the partner whose tasks are checked; 0 if never set.
     */
    private long id;
    
    public IsPartnerTasksRunningAction() {}

    public IsPartnerTasksRunningAction(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public IsPartnerTasksRunningAction setId(long id) {
        this.id = id;
        return this;
    }
}
