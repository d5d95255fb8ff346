/*
 * Shows the category hierarchy as a GWT tree under one fixed root label and keeps it in step with
 * the browser history. reload fetches the whole tree from the category service and renders it,
 * reopening any nodes the user had expanded, then selects a requested or default category. Tree
 * selection pushes a "CategoryManager.View." history token carrying the category id, and other
 * code drives selection back through select. A right-click menu offers create and delete according
 * to the user's roles; both paths call the field-schema service and show results in the detail
 * panel, so setDetailView must be called before they run. The loaded flag, shared by all these
 * paths, decides whether select must refetch the tree first.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstants;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UICategoryTreeNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerServiceAsync;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.license.tree.TreeResource;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AnchorTokenizer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TreeWidget for the Category tree.
 *
 */
public class CategoryTreePanel extends TreeWidget implements IsSerializable
{
    private NeptuneSecurity security;

    /**
     * Nodes the user has expanded, kept so renderTree can reopen them after a rebuild; entries are
     * matched with equals against each item's user object.
     */
    private final Set<UICategoryTreeNode> openedCategoryNodes = new HashSet<UICategoryTreeNode>();
    /**
     * Fixed label item with no user object; every category is rendered beneath it, and selecting
     * it yields id 0.
     */
    private TreeItem categoryRoot;

    private final BusyIndicator busyIndicator = new BusyIndicator();
    private final PopupContainer contextMenuContainer = new PopupContainer(true);

    private final ICategoryManagerServiceAsync service = (ICategoryManagerServiceAsync) GWT.create(ICategoryManagerService.class);
    private final ICategoryFieldSchemaManagerServiceAsync metadataService = (ICategoryFieldSchemaManagerServiceAsync) GWT
            .create(ICategoryFieldSchemaManagerService.class);
    private CategoryDetailPanel detailView;

    private final CategoryConstants constants = (CategoryConstants) GWT.create(CategoryConstants.class);

    /**
     * When false, select refetches and re-renders the whole tree. It is set true after a render or
     * after a category is shown, and set false after a delete so the removed item disappears on
     * the next select.
     */
    private boolean loaded;

    public CategoryTreePanel(NeptuneSecurity security, TreeResource image)
    {
        super(image);
        this.security = security;
        addOpenHandler(new OpenHandler<TreeItem>()
        {
            @Override
            public void onOpen(OpenEvent<TreeItem> event)
            {
                // The root label item carries no user object, so expanding it leaves the
                // remembered set untouched.
                UICategoryTreeNode nodeData = (UICategoryTreeNode) event.getTarget().getUserObject();
                if (nodeData == null)
                {
                    // ignore unidentified node types...
                    return;
                }

                openedCategoryNodes.add(nodeData);

                // reapply the widget of the opened item
                TreeItem openedItem = event.getTarget();
                // A fresh widget lacks the selected style class, so setSelected is re-invoked with
                // the current state so that CategoryTreeItem.setSelected can add that class again.
                openedItem.setWidget(CategoryTreeItem.getWidget(nodeData));
                openedItem.setSelected(openedItem.isSelected());
            }
        });

        addCloseHandler(new CloseHandler<TreeItem>()
        {
            @Override
            public void onClose(CloseEvent<TreeItem> event)
            {
                UICategoryTreeNode nodeData = (UICategoryTreeNode) event.getTarget().getUserObject();
                if (nodeData == null)
                {
                    // ignore unidentified node types...
                    return;
                }

                openedCategoryNodes.remove(nodeData);

                // reapply the widget of the closed item
                TreeItem closedItem = event.getTarget();
                closedItem.setWidget(CategoryTreeItem.getWidget(nodeData));
                closedItem.setSelected(closedItem.isSelected());
            }
        });

        addSelectionHandler(new SelectionHandler<TreeItem>()
        {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event)
            {
                TreeItem selectedItem = event.getSelectedItem();
                UICategoryTreeNode nodeData = (UICategoryTreeNode) selectedItem.getUserObject();
                // The root has no user object, so selecting it puts id 0 in the history token.
                Long id = 0L;

                if (nodeData != null)
                {
                    id = nodeData.getId();
                }

                History.newItem(buildAnchor(id));
            }
        });

        setupContextMenu();

        // add the category root.
        categoryRoot = new CategoryTreeItem(constants.labelCategoryTreeRoot());
        addItem(categoryRoot);
    }

    public void setDetailView(CategoryDetailPanel detailView)
    {
        this.detailView = detailView;
    }

    private void setupContextMenu()
    {
        // handle context menu requests
        addDomHandler(new ContextMenuHandler()
        {
            @Override
            public void onContextMenu(ContextMenuEvent event)
            {
                showContextMenu();

                // Suppresses the browser's native context menu and keeps enclosing widgets from
                // handling the same right-click.
                event.preventDefault();
                event.stopPropagation();
            }
        }, ContextMenuEvent.getType());
    }

    /**
     * Builds the menu for the currently selected item, not for the item under the pointer, and
     * does nothing when no item is selected.
     */
    private void showContextMenu()
    {
        TreeItem selectedItem = getSelectedItem();
        if (selectedItem == null)
        {
            return;
        }

        // A new menu replaces the popup's previous contents each time, so items from an earlier
        // right-click do not accumulate.
        MenuBarWidget menu = new MenuBarWidget(true);
        contextMenuContainer.setWidget(menu);

        boolean hasMenuItems = false;
        if (security.isUserInRole("CategoryManager_Create"))
        {
            hasMenuItems = true;
            menu.addItem(constants.contextMenuCreateCategory(), new Command()
            {
                @Override
                public void execute()
                {
                    busyIndicator.show();
                    // Selection is read again when the command runs, since it may have changed
                    // since the menu opened.
                    TreeItem selectedItem = getSelectedItem();
                    UICategoryTreeNode treeNode = (UICategoryTreeNode) selectedItem.getUserObject();
                    // Stays 0 when the root is selected, so the new category is requested with
                    // parent id 0.
                    long parentId = 0;
                    if (treeNode != null)
                    {
                        parentId = treeNode.getId();
                    }
                    hideContextMenu();

                    // Loads a pre-filled category for the chosen parent and shows it with the flag
                    // set to true; selectDefaultCategory passes false for an existing category.
                    metadataService.getDefaultUICategory(parentId, new NeptuneAsyncCallback<UICategoryNode>()
                    {
                        @Override
                        public void onNeptuneFailure(Throwable caught)
                        {
                            busyIndicator.hide();
                            Window.alert("Unable to load Field Schema: " + caught.getMessage());
                        }

                        @Override
                        public void onNeptuneSuccess(UICategoryNode result)
                        {
                            loaded = true;
                            detailView.showCategory(result, true);
                            // The history token carries the fixed id 99999 rather than a real
                            // category id.
                            long tempId = Long.valueOf("99999");
                            History.newItem(buildAnchor(tempId));
                            busyIndicator.hide();
                        }
                    });
                }
            });
        }

        // Delete is offered only for items without children that carry a user object, which rules
        // out the root label.
        if (security.isUserInRole("CategoryManager_Delete")  && getSelectedItem().getChildCount() == 0 && getSelectedItem().getUserObject() != null)
        {
            hasMenuItems = true;
            menu.addItem(constants.contextMenuDeleteCategory(), new Command()
            {
                @Override
                public void execute()
                {
                    if (!Window.confirm(constants.deleteCategoryConfirmMessage(getSelectedItem().getText())))
                    {
                        return;
                    }
                    deleteCategory();
                }
            });
        }

        if (hasMenuItems)
        {
            // selectedItem is non-null here because of the early return above. The popup opens
            // just below that item's widget; for example, top 100 and height 20 place it at y =
            // 120.
            Widget relativeWidget = (selectedItem != null) ? selectedItem.getWidget() : getItem(0).getWidget();
            contextMenuContainer.setPopupPosition(relativeWidget.getAbsoluteLeft(), relativeWidget.getAbsoluteTop() + relativeWidget.getOffsetHeight());
            contextMenuContainer.show();
        }
    }

    /**
     * Deletes the selected category and then moves the view to its parent. The chain is: delete
     * RPC, success alert, fetch the parent node, clear loaded, push the parent's anchor, then
     * select the parent. Because loaded is false, that select triggers a full reload. A node
     * without a parent uses parent id 0.
     */
    public void deleteCategory()
    {
        TreeItem selectedItem = getSelectedItem();
        UICategoryTreeNode treeNode = (UICategoryTreeNode) selectedItem.getUserObject();
        long id = 0;
        long tempId = 0;
 
        if (treeNode.getParent() != null)
        {
        	tempId = treeNode.getParent().getId();
        }
        
        // A final copy is needed so the anonymous callbacks below can capture the parent id.
        final long parentId = tempId;
        if (treeNode != null)
        {
            id = treeNode.getId();
        }
        hideContextMenu();

        service.deleteCategory(id, new NeptuneAsyncCallback<Boolean>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                busyIndicator.hide();
                Window.alert(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Boolean result)
            {
                Window.alert(constants.deleteCategorySuccessMessage());
                metadataService.getUICategoryNode(parentId, new NeptuneAsyncCallback<UICategoryNode>()
                {

                    @Override
                    public void onNeptuneFailure(Throwable caught)
                    {
                        busyIndicator.hide();
                        Window.alert(caught.toString());
                        StringBuffer strBuff = new StringBuffer();
                        StackTraceElement[] stackTrace = caught.getStackTrace();

                        for (int i = 0; i < stackTrace.length; i++)
                        {
                            strBuff.append(stackTrace[i].toString());
                        }
                    }

                    @Override
                    public void onNeptuneSuccess(UICategoryNode result)
                    {
                        loaded = false;

                        long id = result.getId();

                        History.newItem(buildAnchor(id));

                        // Searches for the deleted item's parent under its own parent (the
                        // grandparent). With loaded now false, this goes through reload and
                        // re-renders the tree first.
                        select(parentId, result.getParentId());

                        busyIndicator.hide();
                    }

                });
            }
        });
    }

    private void hideContextMenu()
    {
        contextMenuContainer.hide();
    }

    /**
     * Fetches and renders the full tree, then selects categoryIdToSelect, or falls back to the
     * first category when it is 0. Both arguments are unboxed for comparison with 0, so neither
     * may be null. On failure the tree keeps its previous contents.
     */
    public void reload(final Long categoryIdToSelect, final Long parentCategoryIdToSelect)
    {
        busyIndicator.center();

        service.getCategoryTree(new NeptuneAsyncCallback<List<UICategoryTreeNode>>()
        {
            @Override
            public void onNeptuneFailure(Throwable caught)
            {
                busyIndicator.hide();
                Window.alert("Unable to load Category Tree");
            }

            @Override
            public void onNeptuneSuccess(List<UICategoryTreeNode> result)
            {
                loaded = true;
                renderTree(result);

                if (categoryIdToSelect != 0)
                {
                    selectTreeItem(categoryIdToSelect, parentCategoryIdToSelect);
                }
                else
                {

                    selectDefaultCategory();
                }
                busyIndicator.hide();
            }
        });
    }

    /**
     * Chooses among three cases. If not yet loaded, it reloads and selects afterwards. If the id
     * is 0, it only clears the current selection. Otherwise it searches the rendered tree. For
     * example, select(5L, 0L) after a load selects the first item with id 5 found anywhere.
     */
    public void select(Long categoryIdToSelect, Long parentCategoryIdToSelect)
    {
        if (!loaded)
        {
            reload(categoryIdToSelect, parentCategoryIdToSelect);
        }
        else if (categoryIdToSelect == 0)
        {
            clearSelection();
        }
        else
        {
            selectTreeItem(categoryIdToSelect, parentCategoryIdToSelect);
        }
    }

    /**
     * Rebuilds the root's children from scratch and opens the root. It then walks the remembered
     * nodes and reopens each one found in the new tree. A node that is missing, or that now has no
     * children, is dropped through the iterator so the set stays valid.
     */
    private void renderTree(List<UICategoryTreeNode> treeData)
    {
        categoryRoot.removeItems();
        addToTreeItem(categoryRoot, treeData);
        categoryRoot.setState(true); // open the root

        // Keep the open sites open
        Iterator<UICategoryTreeNode> openedCategoryNodeIter = openedCategoryNodes.iterator();
        while (openedCategoryNodeIter.hasNext())
        {
            UICategoryTreeNode openedSiteNode = openedCategoryNodeIter.next();

            boolean foundAndHasChildren = false;

            Iterator<TreeItem> treeItemIterator = treeItemIterator();
            while (treeItemIterator.hasNext())
            {
                TreeItem treeItem = treeItemIterator.next();

                if (openedSiteNode.equals(treeItem.getUserObject()))
                {
                    if (treeItem.getChildCount() > 0)
                    {
                        // Opening with fireEvents false keeps the open handler from adding to
                        // openedCategoryNodes while that set is being iterated.
                        treeItem.setState(true, false);
                        foundAndHasChildren = true;
                    }
                    break;
                }
            }

            if (!foundAndHasChildren)
            {
                // if not found or without children then remove as not valid
                openedCategoryNodeIter.remove();
            }
        }
    }

    /**
     * Depth-first recursion that keeps the server's order among siblings; each node gets its own
     * CategoryTreeItem with the node as user object.
     */
    private void addToTreeItem(TreeItem parentTreeItem, List<UICategoryTreeNode> treeData)
    {
        for (UICategoryTreeNode nodeData : treeData)
        {
            CategoryTreeItem treeItem = new CategoryTreeItem(nodeData);
            parentTreeItem.addItem(treeItem);

            if (nodeData.hasChildren())
            {
                addToTreeItem(treeItem, nodeData.getChildren());
            }
        }
    }

    /**
     * When a parent id is given, only the subtree of the first item with that id is searched. This
     * distinguishes equal ids under different parents, but nothing is selected if the parent is
     * absent. Selecting with events fires onSelection, which pushes the history token.
     */
    private  void selectTreeItem(long id, Long parentCategoryId)
    {
    	CategoryTreeItem item = null;
    	   if (parentCategoryId != 0)
           {
        	   CategoryTreeItem parentItem = findFirstTreeItemById(parentCategoryId, categoryRoot);
        	   if (parentItem != null)
        	   {
        		   item = findFirstTreeItemById(id, parentItem);
        	   }
           } else {
        	   item = findFirstTreeItemById(id, categoryRoot);
           }

        if (item != null)
        {
            item.getTree().setSelectedItem(item, true);
            item.getTree().ensureSelectedItemVisible();
        }

    }

    /**
     * Finds and un-selects the currently selected tree item.
     */
    private void clearSelection()
    {
        clearSelection(categoryRoot);
    }

    /**
     * Pre-order search that unselects only the first selected item found and stops there. It calls
     * the item's setSelected directly, so no selection event or history change follows.
     */
    private boolean clearSelection(TreeItem item)
    {
        if (item == null)
        {
            return false;
        }

        // selected?
        if (item.isSelected())
        {
            // unselect!
            item.setSelected(false);
            return true;
        }

        // recurse
        if (item.getChildCount() > 0)
        {
            for (int i = 0; i < item.getChildCount(); ++i)
            {
                boolean cleared = clearSelection(item.getChild(i));
                if (cleared)
                {
                    return true;
                }
            }
        }

        // wasn't found
        return false;
    }

    /**
     * Pre-order depth-first search that tests the given item itself before its children. Items
     * without a user object, such as the root label, never match.
     */
    private CategoryTreeItem findFirstTreeItemById(long id, TreeItem root)
    {
        if (root == null)
        {
            return null;
        }

        UICategoryTreeNode uiNode = (UICategoryTreeNode) root.getUserObject();
        if (root instanceof CategoryTreeItem && uiNode != null && id == uiNode.getId())
        {
            return (CategoryTreeItem) root;
        }

        // recurse
        if (root.getChildCount() > 0)
        {
            for (int i = 0; i < root.getChildCount(); ++i)
            {
                // recurse
                CategoryTreeItem item = findFirstTreeItemById(id, root.getChild(i));
                if (item != null)
                {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Tree item whose widget is rebuilt from node data. The text constructor serves the root and
     * sets no user object, which the handlers and searches above rely on.
     */
    private static class CategoryTreeItem extends TreeItem
    {
        private static final String STYLE_TREEITEM = "category-treeItem";
        private static final String STYLE_TREEITEM_SELECTED = "category-treeItem-selected";

        public CategoryTreeItem(String text)
        {
            super(new LabelWidget(text));
        }

        public CategoryTreeItem(UICategoryTreeNode nodeData)
        {
            super(getWidget(nodeData));
            setUserObject(nodeData);
        }

        /**
         * Static so it can be used in the super constructor call and again by the open and close
         * handlers when the widget is rebuilt.
         */
        private static Widget getWidget(UICategoryTreeNode nodeData)
        {
            HorizontalContainer container = new HorizontalContainer();

            LabelWidget label = new LabelWidget(nodeData.getName());

            container.setSpacing(2);
            container.addStyleName(STYLE_TREEITEM);
            container.add(label);

            return container;
        }

        /**
         * Keeps the widget's selected style class in step with the item's selection state.
         */
        @Override
        public void setSelected(boolean selected)
        {
            super.setSelected(selected);
            if (selected)
            {
                getWidget().addStyleName(STYLE_TREEITEM_SELECTED);
            }
            else
            {
                getWidget().removeStyleName(STYLE_TREEITEM_SELECTED);
            }
        }
    }

    /**
     * Wraps the id in a single-entry parameter map encoded by AnchorTokenizer and prefixes it with
     * the view's token. For example, id 42 gives "CategoryManager.View." followed by the encoding
     * of {id=42}.
     */
    private String buildAnchor(long id)
    {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("id", String.valueOf(id));

        AnchorTokenizer at = new AnchorTokenizer();
        String paramAnchor = at.buildAnchor(paramMap);
        return "CategoryManager.View." + paramAnchor;
    }

    /**
     * Selects the root's first child and loads its details into the detail panel. It does nothing
     * when the tree has no categories.
     */
    public void selectDefaultCategory()
    {
        if (categoryRoot.getChildCount() > 0)
        {
            TreeItem child = categoryRoot.getChild(0);
            UICategoryTreeNode treeNode = (UICategoryTreeNode) child.getUserObject();
            long id = treeNode.getId();
            // Parent id 0 makes selectTreeItem search from the root.
            selectTreeItem(id, 0L);

            metadataService.getUICategoryNode(id, new NeptuneAsyncCallback<UICategoryNode>()
            {
                @Override
                public void onNeptuneFailure(Throwable caught)
                {
                    // Only hides the busy indicator; no message is shown, and the detail panel
                    // keeps its previous contents.
                    busyIndicator.hide();
                }

                @Override
                public void onNeptuneSuccess(UICategoryNode result)
                {
                    loaded = true;
                    detailView.showCategory(result, false);
                    busyIndicator.hide();
                }
            });
        }
    }
}
