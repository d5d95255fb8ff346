package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.partner.IPartnerTab;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks tab of a partner: the partner's task list (ingest tasks of a provider, export tasks
 * of a receiver) in a scroll panel; selecting the tab reloads the list.
 */
public abstract class AbstractTaskTab extends Composite implements IPartnerTab {

    protected final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final ScrollPanel scrollPanel = new ScrollPanel();

    private final AbstractTaskListViewPanel taskPanel;

    protected AbstractTaskTab(UIPartner partner) {
        taskPanel = getTaskPanel(partner);
        scrollPanel.setWidget(taskPanel);
        initWidget(scrollPanel);
    }

    abstract AbstractTaskListViewPanel getTaskPanel(UIPartner partner);

    @Override
    public String getName() {
        return "taskTab";
    }

    @Override
    public String getDisplayName() {
        return constants.providerTaskTab();
    }

    /** Lets the list grow with its rows: the panel takes the height of its content. */
    @Override
    public void updateScrollPanelSize() {
        if (taskPanel != null) {
            scrollPanel.setHeight(taskPanel.getOffsetHeight() + "px");
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            reload();
        }
    }

    @Override
    public void reload() {
        taskPanel.refresh();
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        taskPanel.setMessageArea(messageArea);
    }

    /** A task list has nothing to validate. */
    @Override
    public List<String> validate() {
        return new ArrayList<String>();
    }

    public AbstractTaskListViewPanel getTaskPanel() {
        return taskPanel;
    }
}
