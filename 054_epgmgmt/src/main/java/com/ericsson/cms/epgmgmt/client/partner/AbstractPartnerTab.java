package com.ericsson.cms.epgmgmt.client.partner;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

/**
 * A tab of a partner's screen: its content in a scroll panel (as high as the screen gives it) above
 * its buttons, and the message area it reports to.
 */
public abstract class AbstractPartnerTab extends Composite implements IPartnerTab {

    protected MessageArea messageArea;

    private final ScrollPanel scrollPanel = new ScrollPanel();

    protected void initWidget(Widget content, Widget buttons) {
        VerticalPanel panel = new VerticalPanel();
        panel.setWidth("100%");
        scrollPanel.setWidget(content);
        panel.add(scrollPanel);
        if (buttons != null) {
            panel.add(buttons);
        }
        initWidget(panel);
    }

    public void setHeight(int height) {
        if (height > 0) {
            scrollPanel.setHeight(height + "px");
        }
    }

    @Override
    public void updateScrollPanelSize() {
        scrollPanel.onResize();
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            reload();
        }
    }

    @Override
    public void reload() {
    }
}
