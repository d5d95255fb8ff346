/*
 * Builds the Sites view the first time it is needed: a message area above a row that holds the
 * tree and its buttons on the left and the tab container on the right, all wired to each other.
 * Anchor changes are passed on to the tab container.
 */
package com.ericsson.cms.sites.ui.client;

import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.LazyView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Map;

/**
 * The Sites view (menu Sites > View): the sites tree with its buttons on the left, the tabs of the
 * selected site on the right; built when first shown. The anchor (after "Sites.View") goes to the
 * tab container.
 */
public class LazySitesView extends LazyView
{
    /**
     * Passed unchanged to SitesTabContainer.
     */
    private final Map<String, String> info;

    /**
     * Set only by createWidget, so setWidgetAnchor would throw NullPointerException if it were
     * called before the widget exists.
     */
    private SitesTabContainer tabContainer;

    public LazySitesView(Map<String, String> info)
    {
        this.info = info;
    }

    @Override
    public String getAnchor()
    {
        // Must match the menu path that SitesApplication builds for this view, because that path
        // is the history token that selects it.
        return "Sites.View";
    }

    @Override
    protected void setWidgetAnchor(String anchor)
    {
        tabContainer.anchorChanged(anchor);
    }

    @Override
    protected Widget createWidget()
    {
        MessageArea messageArea = new MessageArea();
        // The tree, container and buttons panel refer to each other. The tree is built first, the
        // container and buttons take it and the container, and only then is the tree given both
        // back.
        SitesTree tree = new SitesTree(NeptuneApplication.getApplication().getSecurity());
        tabContainer = new SitesTabContainer(tree, messageArea, info);
        SitesTreeButtonsPanel buttons = new SitesTreeButtonsPanel(tabContainer);
        tree.setDetailView(tabContainer);
        tree.setButtonsPanel(buttons);

        VerticalContainer left = new VerticalContainer();
        left.addStyleName("sites-treePanel");
        left.add(buttons);
        left.add(tree);
        HorizontalContainer body = new HorizontalContainer();
        body.setWidth("100%");
        body.add(left);
        body.add(tabContainer);
        VerticalContainer main = new VerticalContainer();
        main.setWidth("100%");
        main.add(messageArea);
        main.add(body);
        return main;
    }
}
