/*
 * Requests the tasks of one partner identified by a String uuid rather than a numeric id, answered
 * with the same TasksResult type as GetTasksAction.
 */
package com.ericsson.cms.epgmgmt.shared;

public class GetTasksByPartnerUuidAction implements Action<TasksResult> {

    private String partnerUuid;
    
    /**
     * partnerUuid stays null.
     */
    public GetTasksByPartnerUuidAction() {
        // Intentionally here, dont delete
    }
    
    public GetTasksByPartnerUuidAction(String partnerUuid) {
        this.partnerUuid = partnerUuid;
    }

    public String getPartnerUuid() {
        return partnerUuid;
    }

    public GetTasksByPartnerUuidAction setPartnerUuid(String partnerUuid) {
        this.partnerUuid = partnerUuid;
        return this;
    }
}
