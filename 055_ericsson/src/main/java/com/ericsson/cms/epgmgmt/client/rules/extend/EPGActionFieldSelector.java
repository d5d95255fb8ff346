package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.CriteriaType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.MatchedItemTreeObj;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.TreeSearcher;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.List;

public abstract class EPGActionFieldSelector extends PopupContainer implements HasSelectionHandlers<IFieldTreeObject>,
        ClickHandler, SelectionHandler<TreeItem> {
    /**
     * Shared by every selector instance; it records which tree last received the nonmatched items.
     */
    private static TreeWidget lastActiveTree;
    protected TreeWidget tree;
    protected TreeItem selectedItem;
    private ScrollContainer sc;
    private Timer timer;
    protected TitleConstants titleConstants = GWT.create(TitleConstants.class);
    /**
     * Root node holding matched items; initializeTree always adds it first, above the nonmatched
     * items.
     */
    protected TreeItem matchedItem = new TreeItem(titleConstants.matched());
    private int currentPosition = 0;
    private TreeSearcher srchBox;

    /**
     * This function clears the cached tree--request this function be called
     * when you know you have changed the content of the tree or you don't know
     * if the same tree is being used
     */
    public static void clearCache() {
        lastActiveTree = null;
    }

    /**
     * Returns the parent of the current selected, for matched items,
     * see IFieldTreeObject.getParent for non-matched items
     * 
     * @return The parent field that is currently selected or null if selected item is not a match field
     */
    public IFieldTreeObject getSelectedFieldParent() {
        IFieldTreeObject currSelected = getSelectedField();
        if (currSelected instanceof MatchedItemTreeObj) {
            // Only matched items report a parent here; plain fields give null.
            return ((MatchedItemTreeObj) currSelected).getParent();
        }
        return null;
    }

    /**
     * Returns the current selected field
     * 
     * @return The field that is currently selected
     */
    public IFieldTreeObject getSelectedField() {
        if (selectedItem != null)
            return (IFieldTreeObject) selectedItem.getUserObject();

        return null;
    }

    /**
     * Indicates whether or not the current selected item is a matched item or not.
     * 
     * @return true if it's a matched item otherwise false
     */
    public boolean isMatchedItem() {
        return getSelectedField() instanceof MatchedItemTreeObj;
    }

    /**
     * Add the selected matched item to the container
     */
    public abstract void addMatchedItemToTree(TreeItem node);

    protected boolean matchedItemAlreadyExists(TreeItem node) {
        IFieldTreeObject fieldObject = (IFieldTreeObject) node.getUserObject();
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            // Compares field objects with equals, so duplicates are detected by value rather than
            // by tree item identity.
            if (matchedItem.getChild(i).getUserObject().equals(fieldObject)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the matched item from the container
     * 
     * @param fo
     *            The field object of the matched item to remove
     */
    public void removeMatchedItemFromTree(IFieldTreeObject fo) {
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            if (matchedItem.getChild(i).getUserObject().equals(fo)) {
                // Only the first equal child is removed; the loop stops right after so the shifted
                // indices are never read.
                matchedItem.removeItem(matchedItem.getChild(i));
                break;
            }
        }
    }

    /**
     * Sets the item to be selected
     * 
     * @param assetType
     *            The asset type of the selected object (smodel)
     * @param field
     *            The field that is selected
     * @param rootxpath
     *            The root xpath of the item, this is needed because we are searching for the item(s) that matches our
     *            xpath, and it may exist more than once, so the root xpath tells us which matched item the user selected
     * @param fieldType
     *            The fieldType of the item
     * @param forMatched
     *            Whether or not we are searching for a matched criteria type
     * @return Whether or not the item was successfully set
     */
    public abstract boolean setFieldItem(String assetType, String field, String rootxpath, UIFieldType fieldType,
            boolean forMatched);

    protected boolean setFieldItemHelper(String assetType, String field, String rootxpath, UIFieldType fieldType,
            boolean forMatched, List<TreeItem> nonMatchedTree) {
        /* jic...lets not compare null with value(s), will not work */
        if (field == null) {
            // An empty string stands in for a null field so the equals checks in findFieldItem
            // compare against a value and never against null.
            field = "";
        }

        // For matched items an absent or empty root xpath falls back to the asset type, so
        // top-level matched groups can still be found.
        if (forMatched && (rootxpath == null || rootxpath.isEmpty())) {
            /*
             * if we are for matched and we don't have a root xpath then the asset type is the root xpath
             */
            rootxpath = assetType;
        }

        if (forMatched) {
            selectedItem = findMatchedFieldItem(assetType, rootxpath, field, fieldType);
        } else {
            selectedItem = findNonMatchedItem(assetType, field, fieldType, nonMatchedTree);
        }

        if (selectedItem == null) {
            return false;
        }

        // Listeners are notified only when an item was found; on failure selectedItem is left null
        // and false is returned.
        SelectionEvent.fire(this, (IFieldTreeObject) selectedItem.getUserObject());

        return true;
    }

    /**
     * Sets the field item based on the field object param
     * 
     * @param fieldObject
     *            The FieldTreeObject (or MatchedItemTreeObj) to set
     * @return Whether or not the item was successfully set
     */
    public boolean setFieldItem(IFieldTreeObject fieldObject) {
        if (fieldObject instanceof MatchedItemTreeObj) {
            MatchedItemTreeObj mto = (MatchedItemTreeObj) fieldObject;
            // The parent's field serves as the root xpath, which identifies which of several
            // matched groups holding the same xpath this item belongs to.
            return setFieldItem(mto.getAssetType(), mto.getField(), mto.getParent().getField(), mto.getFieldType(),
                    true);
        }

        return setFieldItem(fieldObject.getAssetType(), fieldObject.getField(), null, fieldObject.getFieldType(), false);
    }

    protected void collapseTree() {
        for (int i = 0; i < tree.getItemCount(); i++) {
            collapseTreeItem(tree.getItem(i));
        }
    }

    protected void collapseTreeItem(TreeItem treeItem) {
        if (treeItem.getState()) {
            treeItem.setState(false);
            for (int i = 0; i < treeItem.getChildCount(); i++) {
                collapseTreeItem(treeItem.getChild(i));
            }
        }
    }

    protected void initializeTree() {
        setAutoHideEnabled(true);

        tree = new TreeWidget();
        srchBox = new TreeSearcher(tree, new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                TreeItem item = (TreeItem) event.getSelectedItem();
                IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();
                // An item that is invalid is deselected and the previous selection re-marked, so
                // the tree never shows an item the caller cannot use.
                if (isInvalidFieldSelection(fieldTree)) {
                    item.setSelected(false);
                    if (selectedItem != null)
                        selectedItem.setSelected(true);

                } else {
                    // Unlike the tree's own selection handler, a search hit keeps the popup open
                    // and returns focus to the search box so the user can keep typing.
                    tree.setSelectedItem(item, false);
                    tree.ensureSelectedItemVisible();
                    sc.ensureVisible(item);
                    selectedItem = item;
                    SelectionEvent.fire(EPGActionFieldSelector.this, (IFieldTreeObject) item.getUserObject());
                    srchBox.setFocus();
                }
            }
        });
        tree.addSelectionHandler(this);
        tree.addItem(matchedItem);

        sc = new ScrollContainer();
        sc.setSize("300px", "250px");
        sc.add(tree);

        timer = new Timer() {
            public void run() {
                sc.setScrollPosition(currentPosition);
            }
        };

        addScrollHack();

        /* Finish the layout of the container */
        VerticalPanel container = new VerticalPanel();
        container.add(sc);
        container.add(srchBox);

        this.setWidget(container);
    }

    protected boolean isInvalidFieldSelection(IFieldTreeObject fieldTree) {
        // A selection is rejected when it has no field object, does not support actions, or does
        // not support this selector's criteria type and mode.
        return (fieldTree == null
                || !fieldTree.supportsActions() || !fieldTree.supportsCriteriaType(getCriteriaType(), getCriteriaMode()));
    }

    /**
     * Remembers the scroll position on mouse down and restores it shortly after mouse up
     */
    private void addScrollHack() {
        tree.addMouseDownHandler(new MouseDownHandler() {
            public void onMouseDown(MouseDownEvent event) {
                // Captured on mouse down, before the click can move the scroll container.
                currentPosition = sc.getScrollPosition();
            }
        });
        tree.addMouseUpHandler(new MouseUpHandler() {
            public void onMouseUp(MouseUpEvent event) {
                // The stored scroll position is put back 5 ms after mouse up, undoing the jump the
                // tree makes when an item is clicked.
                timer.schedule(5);
            }
        });
    }

    protected TreeItem findNonMatchedItem(String assetType, String field, UIFieldType fieldType,
            List<TreeItem> treeItems) {
        for (TreeItem item : treeItems) {
            TreeItem foundItem = findFieldItem(item, assetType, field, fieldType);
            if (foundItem != null)
                return foundItem;
        }

        return null;
    }

    private TreeItem findFieldItem(TreeItem item, String assetType, String field, UIFieldType fieldType) {
        IFieldTreeObject nonMatchedItem = (IFieldTreeObject) item.getUserObject();
        // Depth-first search returning the first item whose field type, asset type and field all
        // match; items without a user object are skipped but their children are still searched.
        if (nonMatchedItem != null && nonMatchedItem.getFieldType().equals(fieldType)
                && nonMatchedItem.getAssetType().equals(assetType) && nonMatchedItem.getField().equals(field))
            return item;

        for (int i = 0; i < item.getChildCount(); i++) {
            TreeItem foundItem = findFieldItem(item.getChild(i), assetType, field, fieldType);
            if (foundItem != null) {
                return foundItem;
            }
        }

        return null;

    }

    protected TreeItem findMatchedFieldItem(String assetType, String rootxpath, String xpath, UIFieldType fieldType) {
        for (int i = 0; i < matchedItem.getChildCount(); i++) {
            MatchedItemTreeObj treeObj = (MatchedItemTreeObj) matchedItem.getChild(i).getUserObject();
            String miField = treeObj.getField();
            String miAssetType = treeObj.getAssetType();
            // A matched group is chosen when its field equals the root xpath, or when its field is
            // empty and its asset type equals it; this agrees with setFieldItemHelper using the
            // asset type as root xpath when none is given.
            if (miField.equals(rootxpath) || (miField.isEmpty() && miAssetType.equals(rootxpath))) {
                TreeItem item = findFieldItem(matchedItem.getChild(i), assetType, xpath, fieldType);
                if (item != null) {
                    return item;
                }
            }
        }

        return null;
    }

    protected void onClickHelper(ClickEvent event, List<TreeItem> nonMatchedTreeItem) {
        if (tree == null) {
            initializeTree();
        }

        srchBox.reset();

        // The nonmatched items are appended only when the shared static tree reference differs
        // from this selector's tree, so reopening the same popup does not add them twice;
        // clearCache forces them to be added again.
        if (lastActiveTree == null || lastActiveTree != tree) {
            for (TreeItem item : nonMatchedTreeItem) {
                tree.addItem(item);
            }

            // Everything is collapsed after a rebuild so the popup opens at the top level;
            // collapseTreeItem only descends into expanded items, since collapsed ones need no
            // work.
            collapseTree();
            lastActiveTree = tree;
        }

        final Widget widget = (Widget) event.getSource();
        setPopupPositionAndShow(new PopupPanel.PositionCallback() {
            @Override
            public void setPosition(int offsetWidth, int offsetHeight) {
                setPopupPosition(widget.getAbsoluteLeft(), widget.getAbsoluteTop());
            }
        });

        // Selection is restored after showing, because scrolling an item into view needs the popup
        // laid out.
        if (selectedItem != null) {
            tree.setSelectedItem(selectedItem, false);
            tree.ensureSelectedItemVisible();
            sc.ensureVisible(selectedItem);
        }
    }

    @Override
    public void onSelection(SelectionEvent<TreeItem> event) {
        TreeItem item = (TreeItem) event.getSelectedItem();
        IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();
        if (isInvalidFieldSelection(fieldTree)) {
            item.setSelected(false);
            if (selectedItem != null)
                selectedItem.setSelected(true);
        } else {
            // A valid click commits the selection, fires the event with the field object and
            // closes the popup.
            selectedItem = item;
            SelectionEvent.fire(this, (IFieldTreeObject) item.getUserObject());
            hide();
        }
    }

    /**
     * Adds a handler that is notified when a field gets selected
     */
    @Override
    public HandlerRegistration addSelectionHandler(
            SelectionHandler<IFieldTreeObject> handler) {
        return addHandler(handler, SelectionEvent.getType());
    }

    /**
     * Returns the criteria type the selectable fields must support
     * 
     * @return the criteria type
     */
    protected abstract CriteriaType getCriteriaType();

    protected abstract UiCriteriaMode getCriteriaMode();
}
