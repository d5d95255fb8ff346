package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;

/**
 * Widget factory of a menu entry showing a {@link LazyView}: the view's widget is built when the
 * entry is first shown and kept for later showings; anchor changes go to the view.
 */
public class LazyViewWidgetFactory implements WidgetFactory {

    private final LazyView lazyView;

    private final WidgetMenuItem.AnchorChangeListener anchorChangeListener = new WidgetMenuItem.AnchorChangeListener() {
        @Override
        public void anchorChanged(String anchor) {
            lazyView.changeAnchor(anchor);
        }
    };

    public LazyViewWidgetFactory(LazyView lazyView) {
        this.lazyView = lazyView;
    }

    @Override
    public Widget getInstance() {
        return lazyView.getWidget();
    }

    @Override
    public void release(Widget widget) {
        // the widget is kept for the next showing
    }

    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }
}
