/*
 * Shows a popup holding a scrollable tree of field objects and a search box, and reports the
 * chosen field to its own selection handlers as an IFieldTreeObject. The tree is built on the
 * first onClickHelper call, filled from the list the caller passes and collapsed, and the popup is
 * placed under the clicked widget. A click in the tree and a pick from the search box both reject
 * fields that are null or don't support actions, and put the highlight back on the previous
 * choice. A valid tree click hides the popup, while a search pick keeps it open and refocuses the
 * search box. setFieldItemHelper selects a field in code by matching asset type, path and field
 * type, and all these paths share the remembered selectedItem, which is reselected each time the
 * popup opens.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.TreeSearcher;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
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

public abstract class EPGActionFieldSelector extends PopupContainer implements HasSelectionHandlers<IFieldTreeObject>, ClickHandler,
        SelectionHandler<TreeItem>
{

    /**
     * Tree that has already been filled with items; while it equals tree, later clicks don't add
     * the items again.
     */
    private TreeWidget lastActiveTree;
    private TreeWidget tree;
       
    
    /**
     * Last accepted item; an invalid selection puts the highlight back on it, and it is reselected
     * and scrolled into view each time the popup opens.
     */
    private TreeItem selectedItem;
    private ScrollContainer sc;
    private Timer timer;
    /**
     * Scroll offset captured at mouse-down and written back by timer shortly after mouse-up.
     */
    private int currentPosition = 0;
    private TreeSearcher srchBox;
    
    /**
     * Gets selected field from the tree
     * @return selected IFieldTreeObject, or null if nothing is selected
     */
    public IFieldTreeObject getSelectedField()
    {
        if (selectedItem != null) {
            return (IFieldTreeObject) selectedItem.getUserObject();
        } else {
            return null;
        }
    }
    
    /**
     * Sets field item in the tree
     * @param assetType - asset type of the field item
     * @param xpath - xpath pointing to the field item in the tree
     * @param rootxpath - root xpath of the field item
     * @param fieldType - type of the field item
     * @return boolean indicating if searching found such object
     */
    public abstract boolean setFieldItem(String assetType, String xpath, String rootxpath, UIFieldType fieldType);
    
    protected boolean setFieldItemHelper(String assetType, String xpath, String rootxpath, 
            UIFieldType fieldType,List<TreeItem> nonMatchedTree)
    {
        // A null path becomes the empty string, so it can match a field whose path is the empty
        // string.
        String path = xpath==null?"":xpath;
       
        // The result replaces selectedItem even when it is null, so a failed search clears the
        // previous selection.
        selectedItem = findNonMatchedItem(assetType,path,fieldType,nonMatchedTree);
       
        if(selectedItem==null) return false;
        // Listeners are notified as for a user pick, but the tree highlight and the popup are not
        // touched here.
        SelectionEvent.fire(EPGActionFieldSelector.this,(IFieldTreeObject) selectedItem.getUserObject());
        return true;     
        
    }
  
    public boolean setFieldItem(IFieldTreeObject treeObject){
        // Delegates to the subclass overload with a null root path.
        return  setFieldItem(treeObject.getAssetType(), treeObject.getField(),null,treeObject.getFieldType());
    }
    
    protected void collapseTree()
    {
        // Only top-level items are visited here; collapseTreeItem recurses from each.
        for (int i = 0; i < tree.getItemCount(); i++)
        {
            collapseTreeItem(tree.getItem(i));
        }
    }
    
    protected void collapseTreeItem(final TreeItem item)
    {
        // Recursion stops at items that are already collapsed, so expanded descendants beneath a
        // collapsed item keep their state.
        if (item.getState())
        {
            item.setState(false);
            for (int i = 0; i < item.getChildCount(); i++)
            {
                collapseTreeItem(item.getChild(i));
            }
        }
    }
    
    
    protected void initializeTree()
    {
        // Auto-hide lets a click outside the popup close it without a selection.
        setAutoHideEnabled(true);
        tree = new TreeWidget();
        
        srchBox = new TreeSearcher(tree, new SelectionHandler<TreeItem>() {

            public void onSelection(SelectionEvent<TreeItem> event)
            {
                TreeItem item = event.getSelectedItem();
                final IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();
                
                // Rejected picks are unselected and the highlight returns to the last accepted
                // item, with no event fired.
                if ( isInvalidFieldSelection(fieldTree) )
                {
                    item.setSelected(false);
                    if (selectedItem!=null)
                        selectedItem.setSelected(true);
                    return;
                }
                                
                // Unlike a click in the tree, a search pick selects without firing tree events and
                // leaves the popup open, scrolling the match into view in both the tree and the
                // scroll container.
                tree.setSelectedItem(item, false);
                tree.ensureSelectedItemVisible();
                sc.ensureVisible(item);
                selectedItem = item;
                SelectionEvent.fire(EPGActionFieldSelector.this, (IFieldTreeObject) item.getUserObject());
                srchBox.setFocus();
            }
        });
        
        // Clicks in the tree go to onSelection below, which also hides the popup.
        tree.addSelectionHandler(this);

        sc = new ScrollContainer();
        sc.setSize("300px", "250px");
        
        sc.add(tree);
        timer = new Timer()
        {
            @Override
            public void run()
            {
                sc.setScrollPosition(currentPosition);
            }
        };
        
        addScrollHack();
        
        VerticalPanel container = new VerticalPanel();
        container.add(sc);
        container.add(srchBox);
        
        setWidget(container);
    }
    
    protected boolean isInvalidFieldSelection(IFieldTreeObject fieldTree) {
        return fieldTree == null || !fieldTree.supportsActions(); 
    }
    
    
    /**
     * Keeps the scroll container from jumping when the tree is clicked: the offset is read at
     * mouse-down and written back 5 ms after mouse-up, undoing any scrolling the click caused in
     * between.
     */
    private void addScrollHack()
    {
        tree.addMouseDownHandler(new MouseDownHandler()
        {
            public void onMouseDown(MouseDownEvent event)
            {
                currentPosition = sc.getScrollPosition();
            }
        });
        tree.addMouseUpHandler(new MouseUpHandler()
        {
            public void onMouseUp(MouseUpEvent event)
            {
                timer.schedule(5);
            }
        });
    }
    /**
     * Searches each given root depth-first and returns the first match, or null when none holds
     * one; list order decides which wins among duplicates.
     */
    protected TreeItem findNonMatchedItem(final String assetType, final String xpath,UIFieldType fieldType,List<TreeItem> treeItems)
    {
        for (TreeItem item : treeItems)
        {
            TreeItem foundItem = findFieldItem(item,assetType,xpath,fieldType);
            
            if (foundItem != null)
                return foundItem;
        }
        return null;
    }
    
    private TreeItem findFieldItem(TreeItem root,String assetType, String xpath, UIFieldType fieldType )
    {
        IFieldTreeObject rootObj = (IFieldTreeObject) root.getUserObject();

        // An item without a user object never matches, but its children are still searched; field
        // type, asset type and path must all be equal.
        if (rootObj != null && rootObj.getFieldType().equals(fieldType) && rootObj.getAssetType().equals(assetType)
                && rootObj.getField().equals(xpath))
            return root;

        for (int i = 0; i < root.getChildCount(); i++)
        {
            TreeItem item = findFieldItem(root.getChild(i),assetType,xpath,fieldType);            

            if(item!=null) return item;            

        }
        return null;
    }
    
    protected void onClickHelper(ClickEvent event, List<TreeItem> nonMatchedTreeItem)
    {

        // The tree is created lazily on the first click, so tree, sc and srchBox are null before
        // that.
        if (tree == null) {
            initializeTree();
        }

        // Clears any earlier search before the popup is shown again.
        srchBox.reset();
        
        // if no tree or previous tree from different table
        if(lastActiveTree == null || lastActiveTree != tree)
        {
            // Items are added only while the tree hasn't been filled; later clicks reuse the same
            // items and ignore the list they pass.
            for (TreeItem item : nonMatchedTreeItem)
                tree.addItem(item);
            collapseTree();            
            lastActiveTree = tree;            
        }
                
        // The click source must be a Widget, since the popup is anchored to it.
        final Widget widget = (Widget) event.getSource();
        
        setPopupPositionAndShow(new PopupPanel.PositionCallback()
        {
            public void setPosition(int offsetWidth, int offsetHeight)
            {
                // Left edges align and the popup sits 2 px below the widget, e.g. a widget at top
                // 100 with height 20 gives a popup top of 122.
                setPopupPosition(widget.getAbsoluteLeft(), widget.getAbsoluteTop() + widget.getOffsetHeight() + 2);
                
            }
        });
        
        // Restores the highlight on the remembered field, including one set through
        // setFieldItemHelper before the popup was opened.
        if (selectedItem !=null)
        {
            tree.setSelectedItem(selectedItem, false);
            tree.ensureSelectedItemVisible();
            sc.ensureVisible(selectedItem);
        }
     
    }
    
    public void onSelection(SelectionEvent<TreeItem> event)
    {
        TreeItem item = event.getSelectedItem();

        IFieldTreeObject fieldTree = (IFieldTreeObject) item.getUserObject();
        
        // Same rejection rule as search picks: invalid items are unselected and the prior
        // selection is reasserted.
        if (isInvalidFieldSelection(fieldTree))
        {
            item.setSelected(false);
            if (selectedItem!=null)
                selectedItem.setSelected(true);
            return;
        }
        
        selectedItem = item;      
        SelectionEvent.fire(EPGActionFieldSelector.this, (IFieldTreeObject) item.getUserObject());
        // A valid tree click closes the popup after notifying listeners.
        hide();
    }

    /**
     * Handlers receive the IFieldTreeObject from tree clicks, search picks and setFieldItemHelper.
     */
    public HandlerRegistration addSelectionHandler(SelectionHandler<IFieldTreeObject> handler)
    {
        return addHandler(handler, SelectionEvent.getType());
    }
}
