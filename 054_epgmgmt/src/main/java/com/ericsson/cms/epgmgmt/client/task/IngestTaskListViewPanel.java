/*
 * Ingest version of the task list panel: for a given partner it creates the ingest dialog and the
 * ingest data provider, and it names its table with a fixed id.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class IngestTaskListViewPanel extends AbstractTaskListViewPanel {

    public IngestTaskListViewPanel(UIPartner partner, AbstractTaskTab parent) {
        super(partner, parent);
    }

    @Override
    AbstractTaskDialog getDialog(UIPartner partner, AbstractTaskListViewPanel parent) {
        return new IngestTaskDialog(partner, parent);
    }

    @Override
    IngestTaskDataProvider getDataProvider(UIPartner partner, AbstractTaskListViewPanel parent) {
        return new IngestTaskDataProvider(partner, parent);
    }

    @Override
    String getId() {
        return "epgTaskListTable";
    }

}
