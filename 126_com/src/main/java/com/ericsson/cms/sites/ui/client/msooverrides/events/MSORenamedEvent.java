/*
 * Defines a GWT event announcing that an MSO's name has changed. It carries the renamed UIMSO, and
 * after dispatch calls msoRenamed, handlers read that object through getUiMSO.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;

/**
 * This event signals to indicate that the name associated with a specific MSO has changed
 * 
 */
public class MSORenamedEvent extends GwtEvent<MSORenamedEventHandler>
{
    public static final Type<MSORenamedEventHandler> TYPE = new Type<MSORenamedEventHandler>();
    /**
     * Final and set only in the constructor, so every handler sees the same object; the
     * constructor does not reject null.
     */
    private final UIMSO uiMSO;

    public MSORenamedEvent(UIMSO uiMSO)
    {
        this.uiMSO = uiMSO;
    }

    @Override
    public Type<MSORenamedEventHandler> getAssociatedType()
    {
        return TYPE;
    }

    @Override
    protected void dispatch(MSORenamedEventHandler handler)
    {
        handler.msoRenamed(this);
    }

    public UIMSO getUiMSO()
    {
        return uiMSO;
    }
}
