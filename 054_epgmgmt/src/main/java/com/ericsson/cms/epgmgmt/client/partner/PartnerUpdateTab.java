/*
 * Builds a partner's screen as a tab panel holding a basic-settings tab, a task tab obtained from
 * the container, and a log tab, and keeps a list of those tabs in the same order as the panel.
 * init must run before setHeight, populatePartner, saveSuccess, disableButtons or the getters are
 * used, since those read the tab fields it fills; refreshPartner runs it again for another
 * partner. The container supplies the task tab and receives the save requests from the basic tab.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.task.AbstractTaskTab;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TabPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of a stored partner: its basic settings, its tasks and its job log as tabs; a tab is
 * reloaded when it is selected.
 */
public class PartnerUpdateTab extends Composite {

    private final AbstractPartnerTabContainer container;

    private final TabPanel tabPanel = new TabPanel();

    private final List<IPartnerTab> tabs = new ArrayList<IPartnerTab>();

    private UIPartner partner;

    private PartnerBasicTab basicTab;

    private AbstractTaskTab taskTab;

    private PartnerLogTab logTab;

    private MessageArea messageArea;

    /**
     * Kept so that a later init removes the old selection handler instead of stacking a second one
     * on the panel.
     */
    private HandlerRegistration selectionRegistration;

    public PartnerUpdateTab(AbstractPartnerTabContainer container, UIPartner partner) {
        this.container = container;
        this.partner = partner;
        tabPanel.setWidth("100%");
        initWidget(tabPanel);
    }

    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
        for (IPartnerTab tab : tabs) {
            tab.setMessageArea(messageArea);
        }
    }

    /** Builds the tabs for the partner held (the empty one until refreshPartner). */
    public void init() {
        // Both are cleared together so that panel index i and tabs.get(i) keep naming the same
        // tab.
        tabPanel.clear();
        tabs.clear();
        basicTab = new PartnerBasicTab(container, partner);
        taskTab = container.getTaskTab(partner);
        logTab = new PartnerLogTab(partner);
        add(basicTab, basicTab.getDisplayName());
        add(taskTab, taskTab.getDisplayName());
        add(logTab, logTab.getDisplayName());
        if (selectionRegistration != null) {
            selectionRegistration.removeHandler();
        }
        selectionRegistration = tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                for (int i = 0; i < tabs.size(); i++) {
                    // Tells every tab whether it is the one now selected; a tab built on
                    // AbstractPartnerTab reloads on true, which for the log tab means a fresh
                    // request.
                    tabs.get(i).setSelected(i == event.getSelectedItem().intValue());
                }
            }
        });
        // The new tabs start without a message area, so the one already set is passed on to them
        // again.
        if (messageArea != null) {
            setMessageArea(messageArea);
        }
        tabPanel.selectTab(0);
    }

    private void add(IPartnerTab tab, String label) {
        tabs.add(tab);
        // The cast throws ClassCastException for a tab that is not a widget.
        tabPanel.add((com.google.gwt.user.client.ui.Widget) tab, label);
    }

    public void setHeight(int height) {
        basicTab.setHeight(height);
        logTab.setHeight(height);
    }

    /** Shows another stored partner: the tabs are built anew for it. */
    public void refreshPartner(UIPartner partner) {
        this.partner = partner;
        init();
    }

    public UIPartner populatePartner() {
        return basicTab.getBasicForm().populateModel();
    }

    /** After a save the form shows the stored partner again and may be saved anew. */
    public void saveSuccess() {
        // Reads the partner field, the one from the constructor or the last refreshPartner, not
        // the value populatePartner returned.
        basicTab.getBasicForm().loadModel(partner);
        basicTab.setSaveEnabled(true);
    }

    public void disableButtons() {
        basicTab.setSaveEnabled(false);
    }

    public PartnerBasicTab getBasicTab() {
        return basicTab;
    }

    public AbstractTaskTab getTaskTab() {
        return taskTab;
    }

    public PartnerLogTab getLogTab() {
        return logTab;
    }
}
