package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to wrap a list of IUITitleFilterNodes combined by an operator.
 * 
 */
public class UITitleFilterListNode implements IUITitleFilterNode {

    /**
     * This operator is used to connect terms in lists of IUITitleFilterNodes.
     */
    TitleFilterOperator uiRetOperator = TitleFilterOperator.AND;

    /**
     * Starts empty and is joined with AND unless another operator is given.
     */
    List<IUITitleFilterNode> list = new ArrayList<IUITitleFilterNode>();

    /**
     * Creates an empty UITitleFilterListNode.
     */
    public UITitleFilterListNode() {
    }

    /**
     * Creates a UITitleFilterListNode with the specified retOperator.
     * 
     * @param uiRetOperator
     *            used to combine terms
     */
    public UITitleFilterListNode(TitleFilterOperator uiRetOperator) {
        this.uiRetOperator = uiRetOperator;
    }

    /**
     * Set the operator used to combine the the terms within the list.
     * 
     * @param uiRetOperator
     *            the operator
     */
    public void setUiRetOperator(TitleFilterOperator uiRetOperator) {
        this.uiRetOperator = uiRetOperator;
    }

    /**
     * Get the operator used to combine the the terms within the list.
     * 
     * @return the operator
     */
    public TitleFilterOperator getUiRetOperator() {
        return uiRetOperator;
    }

    /**
     * Get the list of UITitleFilterNodes.
     * 
     * @return the list
     */
    public List<IUITitleFilterNode> getList() {
        return list;
    }

    /**
     * Set the list of UITitleFilterNodes.
     * 
     * @param list
     *            the list
     */
    public void setList(List<IUITitleFilterNode> list) {
        // Replaces the stored list with the caller's reference; a null list makes addItem and
        // isEmpty throw.
        this.list = list;
    }

    /**
     * Add a IUITitleFilterNode to the list of UITitleFilterNodes.
     * 
     * @param node
     *            the node
     */
    public void addItem(IUITitleFilterNode node) {
        // Duplicates are kept; the same node may appear twice.
        list.add(node);
    }

    /**
     * Check if there are any objects.
     * @return an indication if there are objects
     */
    public boolean isEmpty() {
        // True only for a list with no entries. Nested empty list nodes still count as entries.
        return list.size() == 0;
    }
}
