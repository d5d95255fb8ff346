/*
 * Makes the GWT Tree a toolkit widget through INeptuneWidget. The Resources constructor lets the
 * caller supply the tree's open, closed and leaf images.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import com.google.gwt.user.client.ui.Tree;
import com.sysavio.neptune.widgettoolkit.client.widget.INeptuneWidget;

/**
 * Tree of the toolkit.
 */
public class TreeWidget extends Tree implements INeptuneWidget {

    public TreeWidget() {
        super();
    }

    public TreeWidget(Tree.Resources resources) {
        super(resources);
    }
}
