package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * A widget was detached to / from the document (it became part of the page or left it).
 */
public class DocumentDetachEvent extends GwtEvent<DocumentDetachHandler> {

    private static final Type<DocumentDetachHandler> TYPE = new Type<DocumentDetachHandler>();

    public static Type<DocumentDetachHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<DocumentDetachHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(DocumentDetachHandler handler) {
        handler.onDetach(this);
    }
}
