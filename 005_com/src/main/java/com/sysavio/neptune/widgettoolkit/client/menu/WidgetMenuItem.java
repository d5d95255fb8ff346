package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.History;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;

/**
 * A menu entry that shows a widget of the component itself. The part of the history anchor after
 * the entry's name is handed to the anchor change listener, so the widget can show the view the
 * anchor names. The other way round, the widget tells a changed anchor to the
 * {@link #getReverseAnchorChangeListener() reverse listener}, which puts it into the browser
 * history (without showing the page again).
 */
public class WidgetMenuItem extends MenuItemBase {

    /**
     * Told of the anchor (the history token part after the menu entry) whenever it changes.
     */
    public interface AnchorChangeListener {
        void anchorChanged(String anchor);
    }

    private transient WidgetFactory widgetFactory;

    private transient AnchorChangeListener anchorChangeListener;

    private String historyToken;

    private final transient AnchorChangeListener reverseAnchorChangeListener = new AnchorChangeListener() {
        @Override
        public void anchorChanged(String anchor) {
            History.newItem(buildToken(getHistoryToken(), anchor), false);
        }
    };

    protected WidgetMenuItem() {
    }

    public WidgetMenuItem(String name, String displayName, WidgetFactory widgetFactory) {
        this(name, displayName, widgetFactory, null);
    }

    public WidgetMenuItem(String name, String displayName, WidgetFactory widgetFactory,
            AnchorChangeListener anchorChangeListener) {
        super(name, displayName);
        this.widgetFactory = widgetFactory;
        this.anchorChangeListener = anchorChangeListener;
    }

    public WidgetFactory getWidgetFactory() {
        return widgetFactory;
    }

    public AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    public AnchorChangeListener getReverseAnchorChangeListener() {
        return reverseAnchorChangeListener;
    }

    /**
     * @return the history token that shows this entry (the portal sets it); the name by default
     */
    public String getHistoryToken() {
        return historyToken != null ? historyToken : getName();
    }

    public void setHistoryToken(String historyToken) {
        this.historyToken = historyToken;
    }

    /**
     * @return the entry's token, followed by "." and the anchor when there is one
     */
    static String buildToken(String token, String anchor) {
        if (anchor == null || anchor.length() == 0) {
            return token;
        }
        return token + "." + anchor;
    }
}
