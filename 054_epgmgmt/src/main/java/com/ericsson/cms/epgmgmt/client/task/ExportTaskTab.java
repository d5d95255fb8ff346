/*
 * Adds the export task tab, whose content is an ExportTaskListViewPanel for the given partner.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class ExportTaskTab extends AbstractTaskTab {

    /**
     * constructor
     * 
     * @param partner
     */
    public ExportTaskTab(UIPartner partner) {
        super(partner);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskTab#getTaskPanel(com.ericsson.cms.epgmgmt.client.model.UIPartner)
     */
    @Override
    AbstractTaskListViewPanel getTaskPanel(UIPartner partner) {
        // Passes this tab as the list panel's parent.
        return new ExportTaskListViewPanel(partner, this);
    }

}
