/*
 * GWT event carrying one UIMSO that is fixed at construction; dispatch hands the event to each
 * handler's msoRenamed, which reads the object through getUiMSO.
 */
package com.ericsson.cms.sites.ui.client.msooverrides.events;

import com.google.gwt.event.shared.GwtEvent;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSO;

public class MSORenamedEvent extends GwtEvent<MSORenamedEventHandler> {

    public static final Type<MSORenamedEventHandler> TYPE = new GwtEvent.Type<MSORenamedEventHandler>();

    /**
     * Final, so every handler reached by one firing sees the same reference.
     */
    private final UIMSO uiMSO;

    public MSORenamedEvent(UIMSO uiMSO) {
        this.uiMSO = uiMSO;
    }

    @Override
    public Type<MSORenamedEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(MSORenamedEventHandler handler) {
        handler.msoRenamed(this);
    }

    public UIMSO getUiMSO() {
        return uiMSO;
    }

}
