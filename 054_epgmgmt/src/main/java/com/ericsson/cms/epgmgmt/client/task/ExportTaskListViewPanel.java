/*
 * Gives the task list panel its export behaviour. New tasks open an ExportTaskDialog with no task
 * passed in, and rows are served by an ExportTaskDataProvider. The table is identified by the id
 * returned from getId.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;

public class ExportTaskListViewPanel extends AbstractTaskListViewPanel {

    /**
     * constructor
     * 
     * @param partner
     * @param parent
     */
    public ExportTaskListViewPanel(UIPartner partner, AbstractTaskTab parent) {
        super(partner, parent);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel#getDialog(com.ericsson.cms.epgmgmt.client.model.UIPartner, com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel)
     */
    @Override
    AbstractTaskDialog getDialog(UIPartner partner, AbstractTaskListViewPanel parent) {
        // No task is passed, so this dialog creates a new task.
        return new ExportTaskDialog(partner, parent);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel#getDataProvider(com.ericsson.cms.epgmgmt.client.model.UIPartner, com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel)
     */
    @Override
    AbstractTaskDataProvider getDataProvider(UIPartner partner, AbstractTaskListViewPanel parent) {
        return new ExportTaskDataProvider(partner, parent);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.client.task.AbstractTaskListViewPanel#getId()
     */
    @Override
    String getId() {
        // Element id of the export task table.
        return "epgExpotTaskListTable";
    }

}
