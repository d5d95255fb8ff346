/*
 * Flags whether a partner of a given PartnerType has a running task and an enabled task, as a GWT
 * serializable value.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.google.gwt.user.client.rpc.IsSerializable;

public class PartnerTaskStatus implements IsSerializable {

    private PartnerType type;

    private boolean hasTaskRunning;

    private boolean hasEnabledTask;

    public boolean isHasTaskRunning() {
        return hasTaskRunning;
    }

    /**
     * The flag setters return this for chaining, but setType returns void, so call it on its own,
     * e.g. after new PartnerTaskStatus().setHasTaskRunning(true).setHasEnabledTask(false).
     */
    public PartnerTaskStatus setHasTaskRunning(boolean hasTaskRunning) {
        this.hasTaskRunning = hasTaskRunning;
        return this;
    }

    public boolean isHasEnabledTask() {
        return hasEnabledTask;
    }

    public PartnerTaskStatus setHasEnabledTask(boolean hasEnabledTask) {
        this.hasEnabledTask = hasEnabledTask;
        return this;
    }

    public PartnerType getType() {
        return type;
    }

    public void setType(PartnerType type) {
        this.type = type;
    }

}
