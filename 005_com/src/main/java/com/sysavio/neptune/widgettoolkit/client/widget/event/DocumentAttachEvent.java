package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.GwtEvent;

/**
 * A widget was attached to / from the document (it became part of the page or left it).
 */
public class DocumentAttachEvent extends GwtEvent<DocumentAttachHandler> {

    private static final Type<DocumentAttachHandler> TYPE = new Type<DocumentAttachHandler>();

    public static Type<DocumentAttachHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<DocumentAttachHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(DocumentAttachHandler handler) {
        handler.onAttach(this);
    }
}
