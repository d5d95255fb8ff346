package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Told when a widget is attached to / from the document.
 */
public interface DocumentAttachHandler extends EventHandler {

    void onAttach(DocumentAttachEvent event);
}
