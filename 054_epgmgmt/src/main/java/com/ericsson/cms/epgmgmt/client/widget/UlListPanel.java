package com.ericsson.cms.epgmgmt.client.widget;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A panel rendered as an HTML list: each child in its own list item of one ul element.
 */
public class UlListPanel extends ComplexPanel {

    public UlListPanel() {
        setElement(Document.get().createULElement());
    }

    @Override
    public void add(Widget w) {
        Element li = Document.get().createLIElement();
        getElement().appendChild(li);
        add(w, li);
    }

    @Override
    public boolean remove(Widget w) {
        Element li = w.getElement().getParentElement();
        boolean removed = super.remove(w);
        if (removed && li != null) {
            li.removeFromParent();
        }
        return removed;
    }
}
