package com.sysavio.neptune.widgettoolkit.client.widget.event;

import com.google.gwt.event.shared.EventHandler;

/**
 * Told when a widget is detached to / from the document.
 */
public interface DocumentDetachHandler extends EventHandler {

    void onDetach(DocumentDetachEvent event);
}
