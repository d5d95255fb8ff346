/*
 * Shows the site hierarchy from the site service as a GWT tree, and drives a detail view and a
 * buttons panel from what the user selects. reload fetches the node list asynchronously, marks
 * errors upward through the nodes, rebuilds every item and reopens the sites recorded in a set of
 * open nodes that is kept across reloads; it then optionally selects a site by id. Open, close and
 * selection handlers keep that set, the row widgets and the two panels in step with the tree. A
 * right-click menu offers create or dissociate actions chosen by the selected node's type and the
 * user's roles. setDetailView and setButtonsPanel must be called before any selection, reload
 * result or menu command, because those paths use both panels without a null check.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.bundle.SiteClientBundle;
import com.ericsson.cms.sites.ui.client.entities.UISiteTreeNode;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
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
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A custom tree implementation for sites
 */
@SuppressWarnings("javadoc")
public class SitesTree extends TreeWidget
{
   private NeptuneSecurity security;
   /**
    * Set only when a tree load succeeds. While it is false, select loads the tree first, so a
    * failed load is tried again on the next select.
    */
   private boolean loaded;
   private TreeItem sitesRoot;
   private PopupContainer contextMenuContainer = new PopupContainer(true);
   /**
    * Holds the nodes whose items are open. The set outlives item rebuilds so renderTree can reopen
    * them, matching the nodes of a new load by UISiteTreeNode equality.
    */
   private Set<UISiteTreeNode> openedSiteNodes = new HashSet<UISiteTreeNode>();
   private SitesTabContainer detailView;
   private SitesTreeButtonsPanel buttonsPanel;

   private static final SiteClientBundle bundle = new SiteClientBundle();

   private BusyIndicator busyIndicator = new BusyIndicator();

   private IUISiteServiceAsync service = (IUISiteServiceAsync) GWT.create(IUISiteService.class);
   private SitesConstants constants = GWT.create(SitesConstants.class);

   /**
    * Constructor.
    */
   public SitesTree(NeptuneSecurity security)
   {
      this.security = security;
      setupContextMenu();

      addOpenHandler(new OpenHandler<TreeItem>()
      {
         @Override
         public void onOpen(OpenEvent<TreeItem> event)
         {
            // Items without a user object are ignored here, as they are by the close and selection
            // handlers.
            UISiteTreeNode nodeData = (UISiteTreeNode) event.getTarget().getUserObject();
            if (nodeData == null)
               return;

            // Recording the node is what lets renderTree reopen this item after the next reload.
            openedSiteNodes.add(nodeData);

            // update open state icon
            TreeItem openedItem = event.getTarget();
            // Rebuilds the row widget with true passed as the icon flag; the close handler
            // rebuilds it with false.
            openedItem.setWidget(SitesTreeItem.getWidget(nodeData, true));
         }
      });

      addCloseHandler(new CloseHandler<TreeItem>()
      {
         @Override
         public void onClose(CloseEvent<TreeItem> event)
         {
            UISiteTreeNode nodeData = (UISiteTreeNode) event.getTarget().getUserObject();
            if (nodeData == null)
               return;

            // Removing the node keeps renderTree from reopening this item after the next reload.
            openedSiteNodes.remove(nodeData);

            // update open state icon
            TreeItem closedItem = event.getTarget();
            closedItem.setWidget(SitesTreeItem.getWidget(nodeData, false));
         }
      });

      addSelectionHandler(new SelectionHandler<TreeItem>()
      {
         @Override
         public void onSelection(SelectionEvent<TreeItem> event)
         {
            TreeItem selectedItem = event.getSelectedItem();

            UISiteTreeNode nodeData = (UISiteTreeNode) selectedItem.getUserObject();
            if (nodeData == null)
                  return;

            // The detail view gets the node's own id, plus its parent's id for tracking nodes
            // only. For example, tracking site 7 under distribution site 3 gives showSite(7, 3),
            // while logical site 5 gives showSite(5, null).
            int id = nodeData.getId();
            Integer parentId = null;

            if (nodeData.getType() == UISiteType.TRACKING)
            {
               // In case of a tracking node, update detail view with the parent node's id as well.
               TreeItem parentItem = selectedItem.getParentItem();
               UISiteTreeNode parentNodeData = (UISiteTreeNode) parentItem.getUserObject();
               parentId = parentNodeData.getId();
            }
            detailView.showSite(id, parentId);
            buttonsPanel.setSiteInfo(nodeData);
         };
      });
   }

   public void setDetailView(SitesTabContainer detailView)
   {
      this.detailView = detailView;
   }

   public void setButtonsPanel(SitesTreeButtonsPanel buttonsPanel)
   {
      this.buttonsPanel = buttonsPanel;
   }

   public void reload(final Integer siteIdToSelect, final Integer parentSiteIdToSelect)
   {
      // Both callbacks hide the indicator, so it stays up until the service answers.
      busyIndicator.center();

      service.getSiteTree(new NeptuneAsyncCallback<List<UISiteTreeNode>>()
      {
         @Override
         public void onNeptuneFailure(Throwable caught)
         {
            busyIndicator.hide();
            // Joins the localized failure text and reason label with the throwable's message, or
            // with an empty reason when no throwable is passed.
            Window.alert(constants.loadingSitesFailed() + " | " + constants.reason() + ": " + (caught != null ? caught.getLocalizedMessage() : ""));
         }

         @Override
         public void onNeptuneSuccess(List<UISiteTreeNode> result)
         {
            loaded = true;
            renderTree(result);
            // The reset comes before the selection, so setSiteInfo from selectTreeItem decides the
            // final panel state when the site is found. If no id is given or the id is not in the
            // tree, the panel stays reset.
            buttonsPanel.reset();
            if (siteIdToSelect != null)
            {
               selectTreeItem(siteIdToSelect, parentSiteIdToSelect);
            }
            busyIndicator.hide();
         }
      });
   }

   /**
    * Before the first successful load the request goes to reload, which selects once the data
    * arrives. After that, a null id clears the selection and any other id is selected at once.
    */
   public void select(final Integer siteIdToSelect, final Integer parentSiteIdToSelect)
   {
      if (!loaded)
         reload(siteIdToSelect, parentSiteIdToSelect);
      else
      {
         if (siteIdToSelect == null)
            clearSelection();
         else
            selectTreeItem(siteIdToSelect, parentSiteIdToSelect);
      }
   }

   private void renderTree(List<UISiteTreeNode> treeData)
   {
      // remove old items
      removeItems();

      // Error flags are set on the nodes before any item is created, so each item's widget is
      // built from the updated nodes.
      propagateError(treeData);

      // A null parent adds the top-level nodes as root items.
      addToTreeItem(null, treeData);

      // restore open state for all previously open sites

      Iterator<UISiteTreeNode> openedSiteNodeIter = openedSiteNodes.iterator();
      // For each remembered node only the first tree item equal to it is checked. The item is
      // reopened if it still has children. Otherwise the node is removed from the set through the
      // iterator, as is a node no longer found in the tree.
      while (openedSiteNodeIter.hasNext())
      {
         UISiteTreeNode openedSiteNode = openedSiteNodeIter.next();
         boolean foundAndHasChildren = false;
         Iterator<TreeItem> treeItemIterator = treeItemIterator();
         while (treeItemIterator.hasNext())
         {
            TreeItem treeItem = treeItemIterator.next();

            if (!openedSiteNode.equals(treeItem.getUserObject()))
               continue;

            if (treeItem.getChildCount() > 0)
            {
               // Opens without firing open events, so the open handler does not run and the row
               // widget is not rebuilt here.
               treeItem.setState(true, false);
               foundAndHasChildren = true;
            }
            break;
         }
         if (foundAndHasChildren == false)
            openedSiteNodeIter.remove();
      }
   }

   /**
    * Works depth first: each node's item is attached before its children are added under it, so
    * items follow list order and each subtree sits under its parent.
    */
   private void addToTreeItem(TreeItem parentTreeItem, List<UISiteTreeNode> treeData)
   {
      for (UISiteTreeNode nodeData : treeData)
      {
         SitesTreeItem treeItem = new SitesTreeItem(nodeData);
         if (parentTreeItem != null)
            parentTreeItem.addItem(treeItem);
         else
            addItem(treeItem);

         if (nodeData.hasChildren())
            addToTreeItem(treeItem, nodeData.getChildren());
      }
   }

   /**
    * Attaches error flag to local nodes and propagates local error flag to parent nodes
    * 
    * @returns true if this node or a child of this node has a local error
    */
   private boolean propagateError(List<UISiteTreeNode> treeData)
   {
      // A leaf's descendant flag becomes its own error flag. Any other node gets true if any node
      // below it has an error. For example, P with leaf children A (error) and B (no error): A
      // gets true and B false, the call for P's children returns true, so P gets true although P
      // itself has no error.
      boolean isError = false;
      for (UISiteTreeNode nodeData : treeData)
      {
         if (nodeData.hasChildren())
            nodeData.setDescendantHasError(propagateError(nodeData.getChildren()));
         else
            nodeData.setDescendantHasError(nodeData.isError());

         if (nodeData.isError() || nodeData.isDescendantHasError())
            isError = true;
      }

      return isError;
   }

   private void setupContextMenu()
   {
      addDomHandler(new ContextMenuHandler()
      {
         @Override
         public void onContextMenu(ContextMenuEvent event)
         {
            // The menu is built for the currently selected item, not for the item under the
            // pointer.
            showContextMenu();

            // prevent browser's context menu to show
            event.preventDefault();
            event.stopPropagation();
         }
      }, ContextMenuEvent.getType());
   }

   private void showContextMenu()
   {
      TreeItem selectedItem = getSelectedItem();
      // A right-click with nothing selected shows no menu.
      if (selectedItem == null)
         return;

      MenuBarWidget menu = new MenuBarWidget(true);
      // A new menu replaces the previous one on each right-click, so items never pile up across
      // clicks.
      contextMenuContainer.setWidget(menu);
      boolean hasMenuItems = false;

      // The first root item gets the top-level create actions. Any other item gets actions chosen
      // by its node type and the user's roles.
      if (selectedItem == getItem(0))
      {
         if (security.isUserInRole("Sites_Create"))
         {
            hasMenuItems = true;
            menu.addItem(constants.menuCreateTopLevelLogicalSite(), new Command()
            {
               @Override
               public void execute()
               {
                  // Each command hides the popup before opening its form in the detail view.
                  hideContextMenu();
                  detailView.showCreateLogicalSite();
               }
            });

            menu.addItem(constants.menuCreateTopLevelDistributionSite(), new Command()
            {
               @Override
               public void execute()
               {
                  hideContextMenu();
                  // Top-level create commands pass a null parent id, while the child variants
                  // below pass the selected site's id.
                  detailView.showCreateDistributionSite(null);
               }
            });

            menu.addItem(constants.menuCreateTopLevelMediapathDistributionSite(), new Command()
            {
               @Override
               public void execute()
               {
                  hideContextMenu();
                  detailView.showCreateMediaPathDistributionSite(null);
               }
            });
         }
      }
      else
      {
         final UISiteTreeNode siteNode = (UISiteTreeNode) selectedItem.getUserObject();
         switch(siteNode.getType())
         {
            case LOGICAL:
               if (security.isUserInRole("Sites_Create"))
               {
                  hasMenuItems = true;
                  menu.addItem(constants.menuCreateChildDistributionSite(), new Command()
                  {
                     @Override
                     public void execute()
                     {
                        hideContextMenu();
                        detailView.showCreateDistributionSite(siteNode.getId());
                     }
                  });

                  menu.addItem(constants.menuCreateChildMediapathDistributionSite(), new Command()
                  {
                     @Override
                     public void execute()
                     {
                        hideContextMenu();
                        detailView.showCreateMediaPathDistributionSite(siteNode.getId());
                     }
                  });
               }
               break;
            case DISTRIBUTION:
            case MEDIAPATH_DISTRIBUTION:
               // Distribution and media path distribution nodes share the tracking-site actions,
               // which need both the view and the create role.
               if (security.isUserInRole("Sites_View") && security.isUserInRole("Sites_Create"))
               {
                  hasMenuItems = true;
                  menu.addItem(constants.menuCreateChildTrackingSite(), new Command()
                  {
                     @Override
                     public void execute()
                     {
                        hideContextMenu();
                        detailView.showCreateTrackingSite(siteNode.getId());
                     }
                  });

                  menu.addItem(constants.menuAddExistingTrackingSite(), new Command()
                  {
                     @Override
                     public void execute()
                     {
                        hideContextMenu();
                        detailView.showAddExistingTrackingSite(siteNode.getId());
                     }
                  });
               }
               break;
            case TRACKING:
               // Dissociation is offered only for shared tracking nodes and needs the modify role.
               // Its parent id comes from the node's own parent reference, not from the tree item.
               if (siteNode.isShared() && security.isUserInRole("Sites_Modify"))
               {
                  hasMenuItems = true;
                  menu.addItem(constants.menuDissociateFromParent(), new Command()
                  {
                     @Override
                     public void execute()
                     {
                        hideContextMenu();
                        dissociateFromParent(siteNode.getId(), siteNode.getParent().getId());
                     }
                  });
               }
               break;
         }
      }

      // When the node type and roles give no actions, no popup is shown.
      if (hasMenuItems)
      {
         Widget relativeWidget = selectedItem != null ? selectedItem.getWidget() : getItem(0).getWidget();
         // Places the popup at the row's left edge, just below the row.
         contextMenuContainer.setPopupPosition(relativeWidget.getAbsoluteLeft(), relativeWidget.getAbsoluteTop() + relativeWidget.getOffsetHeight());
         contextMenuContainer.show();
      }
   }

   private void hideContextMenu()
   {
      contextMenuContainer.hide();
   }

   private void dissociateFromParent(int trackingSiteId, final int parentDistSiteId)
   {
      // On success the indicator is not hidden here; reload shows it again and hides it when the
      // new tree arrives.
      busyIndicator.center();

      service.dissociateTrackingSite(trackingSiteId, parentDistSiteId, new NeptuneAsyncCallback<Void>()
      {
         @Override
         public void onNeptuneFailure(Throwable caught)
         {
            busyIndicator.hide();
            Window.alert(constants.dissociatingTrackingSiteFailed() + " | " + constants.reason() + ": "
                  + (caught != null ? caught.getLocalizedMessage() : ""));
         }

         @Override
         public void onNeptuneSuccess(Void result)
         {
            // Reselect parent site after reloading sites tree
            reload(parentDistSiteId, null);
            // showSite runs at once, before the reloaded tree arrives; reload's callback then
            // selects the parent site in the tree.
            detailView.showSite(parentDistSiteId, null);
         }
      });
   }

   /**
    * When parentSiteId is given, the first item with that id is found and id is looked for only
    * among its descendants. If that parent is missing, nothing is selected. For example, (7, 3)
    * picks the item 7 under the first item 3, even if another item 7 comes earlier.
    */
   private void selectTreeItem(int id, Integer parentSiteId)
   {
      SitesTreeItem item = null;

      if (parentSiteId != null)
      {
         TreeItem parentItem = findFirstTreeItemById(parentSiteId, null);
         if (parentItem != null)
         {
            item = findFirstTreeItemById(id, parentItem);
         }
      }
      else
      {
         item = findFirstTreeItemById(id, null);
      }

      if (item != null)
      {
         // Selects without firing selection events, so the selection handler does not run and the
         // detail view is not changed; only the buttons panel is updated below.
         item.getTree().setSelectedItem(item, false);
         item.getTree().ensureSelectedItemVisible();
         UISiteTreeNode selectedUiSiteTreeNode = (UISiteTreeNode) item.getUserObject();
         buttonsPanel.setSiteInfo(selectedUiSiteTreeNode);
      }
   }

   /**
    * Pre-order depth-first search: each item is compared before its subtree is searched, and the
    * first match in that order is returned, or null if none. A null parentItem starts at the root
    * items. Items that are not SitesTreeItem or have no user object are skipped together with
    * their subtrees.
    */
   private SitesTreeItem findFirstTreeItemById(int id, TreeItem parentItem)
   {
      SitesTreeItem retItem = null;

      if (parentItem != null)
      {
         // We have a parent node so search through the added children of this
         // node
         int numChildItems = parentItem.getChildCount();
         for (int i = 0; i < numChildItems; i++)
         {
            TreeItem childItem = parentItem.getChild(i);
            if (childItem == null || !(childItem instanceof SitesTreeItem))
               continue;
            UISiteTreeNode uiNode = (UISiteTreeNode) childItem.getUserObject();
            if (uiNode == null)
               continue;
            int candidateId = uiNode.getId();
            if (id == candidateId)
            {
               retItem = (SitesTreeItem) childItem;
            }
            else
            {
               retItem = findFirstTreeItemById(id, childItem);
            }
            if (retItem != null)
               return retItem;
         }
      }
      else
      {
         // Assume that we're searching for the first item in the root of this
         // tree
         int numRootItems = getItemCount();
         for (int i = 0; i < numRootItems; i++)
         {
            TreeItem rootItem = getItem(i);
            if (rootItem == null || !(rootItem instanceof SitesTreeItem))
               continue;
            UISiteTreeNode uiNode = (UISiteTreeNode) rootItem.getUserObject();
            if (uiNode == null)
               continue;
            int candidateId = uiNode.getId();
            if (id == candidateId)
            {
               retItem = (SitesTreeItem) rootItem;
            }
            else
            {
               retItem = findFirstTreeItemById(id, rootItem);
            }
            if (retItem != null)
               return retItem;
         }
      }

      return retItem;
   }

   /**
    * Stops at the first selected item found depth first. The buttons panel is reset whether or not
    * anything was deselected.
    */
   private void clearSelection()
   {
      for (int i = 0; i < getItemCount(); i++)
      {
         if (clearSelection(getItem(i)))
            break;
      }
      buttonsPanel.reset();
   }

   private boolean clearSelection(TreeItem item)
   {
      if (item == null)
         return false;

      // Returning true once a selected item is deselected stops both this recursion and the root
      // loop in clearSelection.
      if (item.isSelected())
      {
         item.setSelected(false);
         return true;
      }

      if (item.getChildCount() > 0)
      {
         for (int i = 0; i < item.getChildCount(); i++)
         {
            boolean cleared = clearSelection(item.getChild(i));
            if (cleared)
               return true;
         }
      }

      return false;
   }

   /**
    * Tree item widget implementation that is able to determine open state.
    */
   private static class SitesTreeItem extends TreeItem
   {
      private static final String STYLE_TREEITEM_SELECTED = "sites-treeItem-selected";
      private static final String STYLE_TREEITEM = "sites-treeItem";
      
      public SitesTreeItem(UISiteTreeNode nodeData)
      {
         // New items get their row widget with false as the icon flag, as the close handler uses.
         super(getWidget(nodeData, false));
         // The node stored here is what the handlers, the context menu and the id searches read
         // back.
         setUserObject(nodeData);
      }

      private static Widget getWidget(UISiteTreeNode nodeData, boolean isLocalError)
      {
         HorizontalContainer container = new HorizontalContainer();
         container.setSpacing(2);

         ImageWidget icon = getImage(nodeData, isLocalError);
         container.add(icon);

         LabelWidget label = new LabelWidget(nodeData.getName());
         container.add(label);

         return container;
      }

      private static ImageWidget getImage(UISiteTreeNode siteNode, boolean isLocalError)
      {
         ImageWidget icon = new ImageWidget();

         bundle.updateSiteIcon(icon, siteNode, isLocalError);

         return icon;
      }

      /**
       * Keeps the selected style on the row widget in step with the item's selection state.
       */
      @Override
      public void setSelected(boolean selected)
      {
         super.setSelected(selected);

         // This is to setup specific styling for the selected tree item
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
}
