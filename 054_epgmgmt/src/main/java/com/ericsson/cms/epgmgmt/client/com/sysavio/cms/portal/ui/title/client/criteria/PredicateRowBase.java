package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.TitleConstantsWrapper;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A node of the criteria tree (a group or a condition row) with its child nodes, its parent
 * node and the criteria panel it belongs to.
 */
public abstract class PredicateRowBase extends VerticalPanel {

    protected final TitleConstantsWrapper myConstants = new TitleConstantsWrapper();

    protected CriteriaListingPanel root;

    protected PredicateRowBase parentList;

    private VerticalPanel childrenPanel = new VerticalPanel();

    public PredicateRowBase(CriteriaListingPanel root) {
        this.root = root;
    }

    public VerticalPanel getChildrenPanel() {
        return childrenPanel;
    }

    public void setChildrenPanel(VerticalPanel childrenPanel) {
        this.childrenPanel = childrenPanel;
    }

    public PredicateRowBase getParentList() {
        return parentList;
    }

    public void setParentList(PredicateRowBase parentList) {
        this.parentList = parentList;
    }

    public void addChildRow(PredicateRowBase child) {
        child.setParentList(this);
        childrenPanel.add(child);
    }

    public void removeItem(PredicateRowBase item) {
        childrenPanel.remove(item);
    }

    public int getChildCount() {
        return childrenPanel.getWidgetCount();
    }

    /** Drops the child nodes; with notify, the panel hears of each condition field removed. */
    public void clearChildPanel(boolean notify) {
        if (notify) {
            for (Widget w : childrenPanel) {
                if (w instanceof PredicateRow) {
                    root.notifyRemoval(((PredicateRow) w).getLhsTreeObject());
                }
            }
        }
        childrenPanel.clear();
    }

    /** Every child node is validated (all of them, so each shows its errors). */
    public boolean validate() {
        boolean valid = true;
        for (Widget w : childrenPanel) {
            if (!((PredicateRowBase) w).validate()) {
                valid = false;
            }
        }
        return valid;
    }
}
