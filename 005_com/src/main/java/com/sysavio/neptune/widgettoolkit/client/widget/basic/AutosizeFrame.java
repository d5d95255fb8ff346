package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

/**
 * A frame showing a component's page, as wide as its place; after each load it takes the height of
 * the page it shows (when the page comes from the portal's own server). It is its own widget
 * factory, so a menu entry can show it.
 */
public class AutosizeFrame extends Frame implements WidgetFactory {

    private static final int MIN_HEIGHT = 400;

    public AutosizeFrame() {
        setWidth("100%");
        setHeight(MIN_HEIGHT + "px");
        getElement().setAttribute("frameBorder", "0");
        addLoadHandler(new LoadHandler() {
            @Override
            public void onLoad(LoadEvent event) {
                setHeight(MIN_HEIGHT + "px");
                int height = contentHeight(IFrameElement.as(getElement()));
                setHeight(Math.max(height, MIN_HEIGHT) + "px");
            }
        });
    }

    /**
     * Shows the page at url; when the frame shows that page already (another anchor), it is loaded again
     * at the new anchor, as a component's page routes by the anchor it starts with.
     */
    @Override
    public void setUrl(String url) {
        if (!reloadAt(IFrameElement.as(getElement()), url)) {
            super.setUrl(url);
        }
    }

    /**
     * @return true when the frame showed the page of url (of the portal's own server) and now loads it at url
     */
    private static native boolean reloadAt(IFrameElement frame, String url) /*-{
        try {
            var w = frame.contentWindow;
            var a = $doc.createElement('a');
            a.href = url;
            if (!w || w.location.href.split('#')[0] != a.href.split('#')[0]) {
                return false;
            }
            w.location.replace(a.href);
            w.location.reload();
            return true;
        } catch (e) {
            return false;
        }
    }-*/;

    /**
     * @return the height of the document the frame shows, or 0 when it cannot be read (another origin)
     */
    private static native int contentHeight(IFrameElement frame) /*-{
        try {
            var doc = frame.contentWindow.document;
            return doc.documentElement.scrollHeight || doc.body.scrollHeight || 0;
        } catch (e) {
            return 0;
        }
    }-*/;

    @Override
    public Widget getInstance() {
        return this;
    }

    @Override
    public void release(Widget widget) {
        // the frame is kept for the next showing
    }
}
