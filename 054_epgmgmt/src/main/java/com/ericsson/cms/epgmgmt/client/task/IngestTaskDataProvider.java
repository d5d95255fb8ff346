package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UITask;

/**
 * The task table of a provider: its ingest tasks, each opened in the ingest task dialog.
 */
public class IngestTaskDataProvider extends AbstractTaskDataProvider {

    public IngestTaskDataProvider(UIPartner partner, AbstractTaskListViewPanel parent) {
        super(partner, parent);
    }

    @Override
    AbstractTaskDialog getTaskDialog(UITask task, UIPartner partner, AbstractTaskListViewPanel parent) {
        return new IngestTaskDialog(task, partner, parent);
    }
}
