/*
 * Program guide page that always ends by showing a new search panel.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.programguide.ProgramGuideSearchPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

/**
 * Base Lazy view for program Guide
 *
 */
public class LazyProgramGuideView extends EPGLazyView {

    /**
     * Constructor
     * 
     * @param title
     */
    public LazyProgramGuideView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        if (hasAnchor(anchor)) {
            // The localized message is followed by the rejected anchor in brackets, for example
            // [foo], and the search panel is still set afterwards.
            PopupBuilder.alert(messages.invalidUrl() + "[" + anchor + "]");
        }
        setBaseWidget(new ProgramGuideSearchPanel());
    }

}
