package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The criteria editor: a tree of condition groups (the root a PredicateList) in a container the
 * subclass lays out, with a box of warnings and the errors of the last validation. The subclass
 * sets the operator provider and the depth of the groups before it builds the tree.
 */
public abstract class CriteriaListingPanel extends SimplePanel {

    protected BaseOperator operatorProvider = new BaseOperator();

    protected int maxLevels = 2;

    private final VerticalPanel container = new VerticalPanel();

    private final HTML warningMessageBox = new HTML();

    private final Set<String> warnings = new LinkedHashSet<String>();

    private final Set<String> errors = new LinkedHashSet<String>();

    private PredicateList root;

    public CriteriaListingPanel() {
        warningMessageBox.setStyleName("warning-message");
        warningMessageBox.setVisible(false);
        setWidget(container);
    }

    public VerticalPanel getContainer() {
        return container;
    }

    public Widget getWarningMessageBox() {
        return warningMessageBox;
    }

    public BaseOperator getOperatorProvider() {
        return operatorProvider;
    }

    public PredicateList getRoot() {
        return root;
    }

    /** Builds the tree of the given condition (a list node), or one empty row when there is none. */
    public void initializeTree(IUITitleFilterNode condition) {
        root = new PredicateList(this, maxLevels);
        if (condition instanceof UITitleFilterListNode && !((UITitleFilterListNode) condition).isEmpty()) {
            fill(root, (UITitleFilterListNode) condition);
        } else if (condition instanceof UITitleFilterConditionNode) {
            PredicateRow row = new PredicateRow(this);
            root.addChildRow(row);
            row.setPredicate((UITitleFilterConditionNode) condition);
        } else {
            root.addChildRow(new PredicateRow(this));
        }
        root.setOperatorVisible(true);
        container.add(root);
    }

    private void fill(PredicateList list, UITitleFilterListNode node) {
        list.setOperator(node.getUiRetOperator());
        for (IUITitleFilterNode child : node.getList()) {
            if (child instanceof UITitleFilterListNode) {
                PredicateList group = new PredicateList(list);
                list.addChildRow(group);
                fill(group, (UITitleFilterListNode) child);
            } else {
                PredicateRow row = new PredicateRow(this);
                list.addChildRow(row);
                row.setPredicate((UITitleFilterConditionNode) child);
            }
        }
    }

    /** Validates the tree; the errors of the rows are collected in getErrors. */
    public boolean validate() {
        return root == null || root.validate();
    }

    public Set<String> getErrors() {
        return errors;
    }

    public void addError(String error) {
        errors.add(error);
    }

    public void addWarningMessage(String message) {
        warnings.add(message);
        showWarnings();
    }

    public void removeWarningMessage(String message) {
        warnings.remove(message);
        showWarnings();
    }

    public void clearWarningMessages() {
        warnings.clear();
        showWarnings();
    }

    private void showWarnings() {
        StringBuilder html = new StringBuilder();
        for (String w : warnings) {
            if (html.length() > 0) {
                html.append("<br/>");
            }
            html.append(w);
        }
        warningMessageBox.setHTML(html.toString());
        warningMessageBox.setVisible(!warnings.isEmpty());
    }

    /** Whether the row may change its field; the panel may refuse (e.g. while actions use it). */
    public boolean canChangePredicateRow(PredicateRow row) {
        return true;
    }

    /** A top-level row chose the field of the given item instead of oldObject. */
    public void notifyChange(TreeItem item, IFieldTreeObject oldObject) {
    }

    /** A row with the given field was removed. */
    public void notifyRemoval(IFieldTreeObject treeObject) {
    }
}
