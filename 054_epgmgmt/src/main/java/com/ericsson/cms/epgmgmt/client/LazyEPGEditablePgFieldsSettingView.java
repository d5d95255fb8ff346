/*
 * Page for editable program guide field settings that always ends by showing a new settings panel.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.programguide.EditablePgFieldsSettingPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

/**
 * LazyView implementation for editablePgFieldsSettingViewCreator
 *
 */
public class LazyEPGEditablePgFieldsSettingView extends EPGLazyView {

    /**
     * Constructor
     * 
     * @param title
     */
    public LazyEPGEditablePgFieldsSettingView(String title) {
        super(title);
    }

    @Override
    protected void setWidgetAnchor(String anchor) {
        // A non-blank anchor raises an Invalid URL alert, but with no return the settings panel is
        // still set below.
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
        }
        setBaseWidget(new EditablePgFieldsSettingPanel());
    }
}
