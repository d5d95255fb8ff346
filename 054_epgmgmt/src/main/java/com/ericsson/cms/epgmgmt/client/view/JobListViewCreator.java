/*
 * Supplies a task monitor view, titled with the localized job management label, through
 * BaseViewCreator.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyTaskMonitorView;

public class JobListViewCreator extends BaseViewCreator {
    @Override
    protected EPGLazyView getView() {
        return new LazyTaskMonitorView(constants.jobMgmtLabel());
    }
}
