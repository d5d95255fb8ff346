package com.sysavio.neptune.widgettoolkit.client.widget.container;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentAttachHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.event.DocumentDetachHandler;

/**
 * A box of the portal's home page. The name identifies the portlet; the display name is its
 * title. Its widgets are stacked in one column. It tells its handlers when the portal puts it on
 * the page and takes it off (so it can start and stop refreshing).
 */
public class Portlet extends VerticalPanel implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-Portlet";

    private final String name;

    private String displayName;

    public Portlet(String name) {
        this.name = name;
        this.displayName = name;
        addStyleName(STYLE_NAME);
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public HandlerRegistration addDocumentAttachHandler(DocumentAttachHandler handler) {
        return addHandler(handler, DocumentAttachEvent.getType());
    }

    public HandlerRegistration addDocumentDetachHandler(DocumentDetachHandler handler) {
        return addHandler(handler, DocumentDetachEvent.getType());
    }

    /**
     * Called by a portlet after its content changed: sizes the portlet to its content again.
     */
    public void update() {
        setHeight("");
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        fireEvent(new DocumentAttachEvent());
    }

    @Override
    protected void onUnload() {
        fireEvent(new DocumentDetachEvent());
        super.onUnload();
    }
}
