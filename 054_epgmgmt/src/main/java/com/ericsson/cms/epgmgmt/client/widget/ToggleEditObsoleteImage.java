/*
 * An image button that flips between an edit icon and an abort-edit icon on each click, with a
 * matching tooltip. It then forwards the click to an optional handler. isEdit starts false, so the
 * first click shows the abort-edit icon and leaves isEdit true.
 */
package com.ericsson.cms.epgmgmt.client.widget;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class ToggleEditObsoleteImage extends ToggleImage<Object>
{
    private static final EPGComponentConstantsWrapper CONSTANTS = new EPGComponentConstantsWrapper();
    private static final String OBSOLETE_ICON = "cms_epgmgmt_ui/resources/16px/obsolete_16px.svg";
    private boolean isEdit = false;
    private ClickHandler clickHandler;

    public ToggleEditObsoleteImage()
    {
        super("cms_epgmgmt_ui/images/modify.png", CONSTANTS.editZoneTips());
        setStyleName("epg-pg-detail-editor-button");
        addClickHandler(new ClickHandler()
        {
            @Override
            public void onClick(ClickEvent event)
            {
                // The toggle runs before the forwarded handler, so that handler reads the new
                // isEdit value.
                toggleEdit();
                if (clickHandler != null)
                {
                    clickHandler.onClick(event);
                }
            }
        });
    }

    public void toggleEdit()
    {
        if (isEdit)
        {
            setUrl("cms_epgmgmt_ui/images/modify.png");
            setTitle(CONSTANTS.editZoneTips());
        }
        else
        {
            setUrl(OBSOLETE_ICON);
            setTitle(CONSTANTS.abortEditTips());
        }
        isEdit = !isEdit;
    }

    public boolean isEdit()
    {
        return isEdit;
    }

    /**
     * Only one handler is kept, and a later call replaces it. Passing null stops the forwarding.
     */
    public void setClickHandler(ClickHandler clickHandler)
    {
        this.clickHandler = clickHandler;
    }

}
