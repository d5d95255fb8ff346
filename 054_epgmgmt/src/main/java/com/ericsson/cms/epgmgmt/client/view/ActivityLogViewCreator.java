/*
 * Supplies the activity log view, titled with the localized activity log text, through
 * BaseViewCreator's factory path.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyActivityLogView;

public class ActivityLogViewCreator extends BaseViewCreator {
    @Override
    public EPGLazyView getView() {
        return new LazyActivityLogView(constants.activityLog());
    }
}
