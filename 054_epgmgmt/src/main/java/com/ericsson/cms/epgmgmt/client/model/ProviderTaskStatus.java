package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

/**
 * this class is responsible for wrap partners's runtime status.
 */
public class ProviderTaskStatus implements IsSerializable {
    
    /**
     * Defaults to false, and registedPublisherTasks defaults to null, until set; callers must
     * handle a null task list.
     */
    private boolean hasTaskRunning;
    
    private List<UITask> registedPublisherTasks;

    /**
     * @return the hasTaskRunning
     */
    public boolean isHasTaskRunning() {
        return hasTaskRunning;
    }

    /**
     * @param hasTaskRunning the hasTaskRunning to set
     */
    public void setHasTaskRunning(boolean hasTaskRunning) {
        this.hasTaskRunning = hasTaskRunning;
    }

    /**
     * @return the registedPublisherTasks
     */
    public List<UITask> getRegistedPublisherTasks() {
        return registedPublisherTasks;
    }

    /**
     * @param registedPublisherTasks the registedPublisherTasks to set
     */
    public void setRegistedPublisherTasks(List<UITask> registedPublisherTasks) {
        this.registedPublisherTasks = registedPublisherTasks;
    }
    
}
