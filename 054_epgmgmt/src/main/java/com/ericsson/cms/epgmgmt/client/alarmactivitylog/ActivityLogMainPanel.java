/*
 * Builds the activity-log page for users with view permission by stacking a message area, a
 * captioned search panel and an empty result panel in one container; the search panel fills the
 * result panel when a search runs. Both panels share the single messageArea, so search validation
 * errors appear at the top of the page. Without permission, only an alert and an empty panel are
 * shown.
 */
package com.ericsson.cms.epgmgmt.client.alarmactivitylog;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

public class ActivityLogMainPanel extends Composite
{
    /**
     * Shared with the search panel, which resets it and writes its validation errors into it.
     */
    private final MessageArea messageArea = new MessageArea();
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public ActivityLogMainPanel()
    {
        // Without view permission, the constructor wraps an empty panel and returns, so none of the page
        // content is built.
        if(AuthManager.isAuthorized("EPGManager_View") == false)
        {
            PopupBuilder.alert("You do not have permissions to view this page...");
            initWidget(new SimplePanel());
            return;
        }
        final Panel messagePanel = new VerticalPanel();
        messagePanel.setWidth("100%");
        messagePanel.add(messageArea);

        final VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.setStyleName("content-EPGPanel");
        
        final SimplePanel resultPanel = new SimplePanel();
        final Widget searchPanel = WidgetUtils.createCaptionWidget(constants.buttonLabelSearch(), 
                new ActivityLogSearchPanel(resultPanel, messageArea));
        // Called before the search and result panels are added, so the message area becomes the
        // container's first child.
        initMessageArea(mainContainer);
        mainContainer.add(searchPanel);
        mainContainer.add(resultPanel);
        initWidget(mainContainer);
    }
    /**
     * Clears any old messages and wraps the area in a styled horizontal container with a 6px left
     * margin before adding it to the given container.
     */
    private void initMessageArea(final VerticalContainer vc)
    {
        messageArea.reset();
        final HorizontalContainer hc = new HorizontalContainer();
        hc.addStyleName("epg-task-error-panel");
        hc.getElement().getStyle().setProperty("marginLeft", "6px");
        hc.add(messageArea);
        vc.add(hc);
    }
}
