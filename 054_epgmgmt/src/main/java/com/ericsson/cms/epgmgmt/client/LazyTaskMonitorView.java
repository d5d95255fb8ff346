/*
 * Task monitor page that always shows a new task monitor panel; a non-blank anchor only adds an
 * Invalid URL alert first.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.task.EPGTaskMonitorViewPanel;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;

public class LazyTaskMonitorView extends EPGLazyView {

    public LazyTaskMonitorView(String title) {
        super(title);
    }
    
    @Override
    protected void setWidgetAnchor(String anchor) {
        if (hasAnchor(anchor)) {
            PopupBuilder.alert("Invalid URL");
        }
        setBaseWidget(new EPGTaskMonitorViewPanel());
    }

}
