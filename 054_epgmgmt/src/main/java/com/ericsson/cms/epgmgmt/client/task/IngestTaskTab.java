/*
 * Ingest task tab; its only special behaviour is to create an IngestTaskListViewPanel for the
 * partner, with itself as the parent.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class IngestTaskTab extends AbstractTaskTab {

    public IngestTaskTab(UIPartner model) {
        super(model);
    }

    @Override
    AbstractTaskListViewPanel getTaskPanel(UIPartner partner) {
        return new IngestTaskListViewPanel(partner, this); 
    }
}
