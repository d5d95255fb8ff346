package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.customfields.CustomFieldsSettingPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

/**
 * LazyView implementation for Mapping Custom Fields with ETV Specific Fields
 *
 */
public class LazyEPGCustomFieldsSettingView extends EPGLazyView {

    /**
     * Constructor
     * 
     * @param title
     */
    public LazyEPGCustomFieldsSettingView(String title) {
        super(title);
    }

    /**
     * A non-blank anchor raises an alert, but the panel is shown either way.
     */
    @Override
    protected void setWidgetAnchor(String anchor) {
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
        }
        setBaseWidget(new CustomFieldsSettingPanel());
    }
}
