/*
 * Shows tabs whose pages each hold a ScrollPanel above the page's own button bar, and sets the
 * selected page's scroller height from the window. Resizing runs when a tab is selected, and while
 * the container is attached also on every window resize. The window handler is registered in
 * onLoad and removed in onUnload. Tabs are tracked by position in tabNames and scrollers and by
 * name in buttonBars.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Tabs whose content fills the window's height: the window height less the heights of the widgets
 * registered as offsetting (headers, message areas above it) and a fixed offset; the content
 * scrolls inside. Each tab has its own row of buttons below the content.
 */
public class ResizableContainer extends Composite implements INeptuneWidget {

    private static final String STYLE_NAME = "nwt-ResizableContainer";

    private final TabPanel tabs = new TabPanel();

    private final List<String> tabNames = new ArrayList<String>();

    private final List<ScrollPanel> scrollers = new ArrayList<ScrollPanel>();

    private final Map<String, HorizontalPanel> buttonBars = new HashMap<String, HorizontalPanel>();

    private final List<Widget> heightOffsettingWidgets = new ArrayList<Widget>();

    private int offsetHeight;

    private HandlerRegistration resizeRegistration;

    /**
     * @param content the first tab's content
     * @param tabName the first tab's name
     * @param buttons the first tab's buttons, or null
     */
    public ResizableContainer(Widget content, String tabName, List<Widget> buttons) {
        initWidget(tabs);
        setStyleName(STYLE_NAME);
        // Registered before the first tab, so selectTab(0) below already calls resize, which
        // returns early until the container is attached.
        tabs.addSelectionHandler(new SelectionHandler<Integer>() {
            @Override
            public void onSelection(SelectionEvent<Integer> event) {
                resize();
            }
        });
        addTab(content, tabName);
        // Null means the first tab starts with no buttons; its bar still exists, so addButton can
        // fill it later.
        if (buttons != null) {
            for (Widget b : buttons) {
                addButton(tabName, b);
            }
        }
        tabs.selectTab(0);
    }

    public void addTab(Widget content, String tabName) {
        VerticalPanel page = new VerticalPanel();
        page.setWidth("100%");
        ScrollPanel scroller = new ScrollPanel(content);
        HorizontalPanel bar = new HorizontalPanel();
        bar.setSpacing(3);
        bar.addStyleName("buttons");
        page.add(scroller);
        page.add(bar);
        tabs.add(page, tabName);
        // Name and scroller are appended at the same time as the page, so index i in both lists
        // names the page TabPanel holds at i. A repeated name replaces the earlier tab's bar in
        // the map.
        tabNames.add(tabName);
        scrollers.add(scroller);
        buttonBars.put(tabName, bar);
    }

    public void addButton(String tabName, Widget button) {
        // An unknown tab name gives no bar, and the button is dropped without error.
        HorizontalPanel bar = buttonBars.get(tabName);
        if (bar != null) {
            bar.add(button);
        }
    }

    public void setTabEnabled(String tabName, boolean enabled) {
        // The first tab with that name is used, and an unknown name changes nothing.
        int index = tabNames.indexOf(tabName);
        if (index >= 0) {
            tabs.getTabBar().setTabEnabled(index, enabled);
        }
    }

    public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
        return tabs.addSelectionHandler(handler);
    }

    /**
     * Heights are read at each resize, so current sizes count; registering a widget twice counts
     * it twice.
     */
    public void addHeightOffsettingWidget(Widget widget) {
        heightOffsettingWidgets.add(widget);
    }

    public void setOffsetHeight(int offsetHeight) {
        this.offsetHeight = offsetHeight;
    }

    /**
     * @return the height left for the content: the available height less the offsetting widgets'
     *         heights, the fixed offset and the tab and button bars; never below 0
     */
    static int contentHeight(int availableHeight, int[] offsettingHeights, int offset, int barsHeight) {
        // Example: available 700, offset 10, bars 60 leave 630; offsetting heights 40 and 20 leave
        // 570. A negative result such as -30 becomes 0.
        int height = availableHeight - offset - barsHeight;
        for (int h : offsettingHeights) {
            height -= h;
        }
        return Math.max(0, height);
    }

    private void resize() {
        int selected = tabs.getTabBar().getSelectedTab();
        // With no selected tab (-1) or a detached container there is nothing to measure, so no
        // height is set.
        if (selected < 0 || !isAttached()) {
            return;
        }
        int[] heights = new int[heightOffsettingWidgets.size()];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = heightOffsettingWidgets.get(i).getOffsetHeight();
        }
        int bars = tabs.getTabBar().getOffsetHeight() + buttonBars.get(tabNames.get(selected)).getOffsetHeight();
        int available = Window.getClientHeight() - getAbsoluteTop() + sumOf(heights);
        // Only the selected scroller gets a height; the others are sized when selected, through
        // the selection handler.
        scrollers.get(selected).setHeight(contentHeight(available, heights, offsetHeight, bars) + "px");
    }

    private static int sumOf(int[] values) {
        int sum = 0;
        for (int v : values) {
            sum += v;
        }
        return sum;
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The registration is kept so onUnload can remove it and stop window resizes from reaching
        // a detached container.
        resizeRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                resize();
            }
        });
        // Sizes once on attach, since the resize started by the constructor's selectTab returned
        // early.
        resize();
    }

    @Override
    protected void onUnload() {
        if (resizeRegistration != null) {
            resizeRegistration.removeHandler();
            // Cleared after removal so the handler is removed once only.
            resizeRegistration = null;
        }
        super.onUnload();
    }
}
