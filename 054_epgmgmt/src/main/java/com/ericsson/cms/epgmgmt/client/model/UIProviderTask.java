/*
 * Task preset to JobType.INGEST; the copy constructor leaves the type to UITask's copy.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;

public class UIProviderTask extends UITask {

    public UIProviderTask() {
        setType(JobType.INGEST);
    }

    public UIProviderTask(UITask task) {
        super(task);
    }

}
