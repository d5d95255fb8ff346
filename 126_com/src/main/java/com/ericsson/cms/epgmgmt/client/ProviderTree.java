/*
 * Tree widget listing providers as children of one label-only root item. reload fetches the
 * provider nodes asynchronously, and renderTree rebuilds the root's children and reopens nodes
 * remembered in openedProviderNodes; reload can then select one provider. Selecting a provider
 * item forwards its id to the detail view given through setProviderDetailView. That view must be
 * set before any selection or context-menu command runs. Right-clicking while the root is selected
 * offers a create entry to users in the create role.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTreeNode;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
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
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.MenuBarWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.PopupContainer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProviderTree extends TreeWidget{

   private NeptuneSecurity szSecurity;
   private TreeItem providerRoot;
   
   private BusyIndicator busyIndicator = new BusyIndicator();

   private PopupContainer contextMenuContainer = new PopupContainer(true);  
   private ProviderTabContainer providerDetailView;
   
   private EPGComponentConstants providerConstants = GWT.create(EPGComponentConstants.class);
   private IEPGManagerProviderServiceAsync service = GWT.create(IEPGManagerProviderService.class);
   /**
    * Node data of items the user has opened, kept across reloads. As a HashSet it relies on the
    * equals and hashCode of the node type.
    */
   private Set<UIProviderTreeNode> openedProviderNodes = new HashSet<UIProviderTreeNode>();
   PropertiesTab propertiesTab;
   private boolean loaded;
   private ProviderTree providerTree;
   private Map<String, String> info;
   
   public ProviderTree(NeptuneSecurity security) {
      this.szSecurity = security;
      
      // The root carries no user object, so it is ignored here. For other items, the node is
      // remembered as open and the item's widget is rebuilt.
      addOpenHandler(new OpenHandler<TreeItem>() {
         public void onOpen(OpenEvent<TreeItem> event) {
            UIProviderTreeNode nodeData =
                  (UIProviderTreeNode)((TreeItem)event.getTarget()).getUserObject();
            if (nodeData == null){
               return;
            }
            openedProviderNodes.add(nodeData);
            Window.alert("Total Open Nodes: " + openedProviderNodes.size());
            TreeItem openedItem = (TreeItem)event.getTarget();
            openedItem.setWidget(ProviderTreeItem.getWidget(nodeData));
         }
      });

      // Mirrors the open handler: the node is forgotten and the item's widget is rebuilt.
      addCloseHandler(new CloseHandler<TreeItem>() {
         public void onClose(CloseEvent<TreeItem> event) {
            UIProviderTreeNode nodeData = (UIProviderTreeNode)((TreeItem)event.getTarget()).getUserObject();
            if (nodeData == null){
               return;
            }
            openedProviderNodes.remove(nodeData);
            Window.alert("Total Open Nodes: " + openedProviderNodes.size());
            TreeItem closedItem = (TreeItem)event.getTarget();
            closedItem.setWidget(ProviderTreeItem.getWidget(nodeData));
         }
      });

      // The root has no node data, so selecting it does nothing. A provider item passes its id to
      // the detail view, which pushes a history anchor.
      addSelectionHandler(new SelectionHandler<TreeItem>(){
         @Override
        public void onSelection(SelectionEvent<TreeItem> event) {
            TreeItem selectedItem = (TreeItem)event.getSelectedItem();
            UIProviderTreeNode nodeData = (UIProviderTreeNode)selectedItem.getUserObject();
            Long id = 0l;
            if(nodeData != null) {
               id = nodeData.getId();
               providerDetailView.viewProviderDetails(id);
            } 
        }
     });

      setupContextMenu();

      // Uses the text constructor so the root's user object stays null; the handlers above rely on
      // that to tell the root apart.
      providerRoot = new ProviderTreeItem(providerConstants.providerTreeLabel());
      addItem(providerRoot);
   }

   /**
    * preventDefault suppresses the browser's own menu, and stopPropagation keeps enclosing widgets
    * from handling the same right-click.
    */
   private void setupContextMenu() {
      addDomHandler(
            new ContextMenuHandler() {
               public void onContextMenu(ContextMenuEvent event) {
                  showContextMenu();
                  event.preventDefault();
                  event.stopPropagation();
               }
            }, ContextMenuEvent.getType());
   }

   /**
    * Works on the currently selected item, not on the item under the pointer, and does nothing
    * when no item is selected. A fresh menu is built on every call.
    */
   private void showContextMenu() {
      TreeItem selectedItem = (TreeItem) getSelectedItem();
      if (selectedItem == null) {
         return;
      }
      MenuBarWidget menu = new MenuBarWidget(true);
      contextMenuContainer.setWidget(menu);
      boolean hasMenuItems = false;

      // Only the root offers an entry, and only for users in the create role. Otherwise
      // hasMenuItems stays false and no popup appears.
      if(selectedItem == getItem(0)){
         if (szSecurity.isUserInRole("EPGManager_Create")) {
            hasMenuItems = true;
            menu.addItem(providerConstants.createProvider(), new Command() {
               public void execute() {
                  hideContextMenu();
                  providerDetailView.viewCreateProvider();
               }
            });
          }
      } else {
         UIProviderTreeNode siteNode = (UIProviderTreeNode)selectedItem.getUserObject();
      }
      if (hasMenuItems) {
         // The popup sits just below the selected item's widget. For a widget at top 100 with
         // height 20, the popup top is 120 and its left edge lines up with the widget.
         Widget relativeWidget = selectedItem != null ? selectedItem.getWidget() :
            getItem(0).getWidget();
         contextMenuContainer.setPopupPosition(
               relativeWidget.getAbsoluteLeft(),
               relativeWidget.getAbsoluteTop() + relativeWidget.getOffsetHeight());
         contextMenuContainer.show();
      }
   }
   
   public void setProviderDetailView(ProviderTabContainer providerDetailView){
      this.providerDetailView = providerDetailView;     
   }

   /**
    * isParent true skips all selection after rendering. Otherwise, the given Integer id goes to
    * the int overload with a parent of 0, or the first provider is selected when the id is null. A
    * failure alerts the loading error together with the exception's localized message, or an empty
    * reason when there is none.
    */
   void reload(final Integer providerIdToSelect, final Integer providerTabIdToSelect, final boolean isParent) {
      busyIndicator.center();
    
      service.getProviders(new NeptuneAsyncCallback<List<UIProviderTreeNode>>(){
         @Override
         public void onNeptuneFailure(Throwable caught) {
            busyIndicator.hide();
            Window.alert(providerConstants.loadingError() + " | " +
                  providerConstants.reason() + ": " +
                  (caught != null ? caught.getLocalizedMessage() : ""));
         }
         @Override
         public void onNeptuneSuccess(List<UIProviderTreeNode> result) {
            // Set only after the first successful load.
            loaded = true;
            renderTree(result);
            if(!isParent){
               if (providerIdToSelect != null){
                  selectTreeItem(providerIdToSelect, 0);
               } else {
                  selectDefaultProvider();
               }
            }
            busyIndicator.hide();
         }
      });  
   }
   
   /**
    * Does nothing when the root has no children. Otherwise it selects the first child and also
    * opens that child's details directly.
    */
   public void selectDefaultProvider() {
      if(providerRoot.getChildCount() > 0) {
         TreeItem child = providerRoot.getChild(0);
         UIProviderTreeNode treeNode = (UIProviderTreeNode)child.getUserObject();
         long id = treeNode.getId();
         selectTreeItem(id, 0L);
         providerDetailView.viewProviderDetails(id);
      }
   }
 
   /**
    * Depth-first, pre-order search that returns the first ProviderTreeItem whose node id matches.
    * For example, looking for 7 under root→[5, 7] visits the root, then 5, then 7. The root item
    * is skipped because it has no node data.
    */
   private ProviderTreeItem findFirstTreeItemById(long id, TreeItem root) {
      if (root == null) {
         return null;
      }
      UIProviderTreeNode uiNode = (UIProviderTreeNode)root.getUserObject();
      if (root instanceof ProviderTreeItem && uiNode != null && id == uiNode.getId()) {
         return (ProviderTreeItem)root;
      }
      if (root.getChildCount() > 0) {
         for (int i = 0; i < root.getChildCount(); i++) {
            ProviderTreeItem item = findFirstTreeItemById(id, root.getChild(i));
            if (item != null) {
               return item;
            }
         }
      }
      return null;
   }

   /**
    * A nonzero parent id limits the search to the subtree under the first matching parent, and 0
    * searches the whole tree. With true, setSelectedItem fires selection events, and
    * ensureSelectedItemVisible opens the ancestors and scrolls the item into view.
    */
   private void selectTreeItem(long id, Long parentCategoryId) {
      ProviderTreeItem item = null;
      if (parentCategoryId.longValue() != 0) {
         ProviderTreeItem parentItem = findFirstTreeItemById(parentCategoryId, providerRoot);
         if (parentItem != null) {
            item = findFirstTreeItemById(id, parentItem);
         }
      }
      else {
         item = findFirstTreeItemById(id, providerRoot);
      }
   
      if (item != null) {
         item.getTree().setSelectedItem(item, true);
         item.getTree().ensureSelectedItemVisible();
      }
   }
   
   /**
    * int overload kept alongside the long one; reload calls this one with an unboxed Integer
    * provider ID and a parent of 0.
    */
   private void selectTreeItem(int id, int parentCategoryId) {
      ProviderTreeItem item = null;
      if (parentCategoryId != 0) {
         ProviderTreeItem parentItem = findFirstTreeItemById(parentCategoryId, providerRoot);
         if (parentItem != null) {
            item = findFirstTreeItemById(id, parentItem);
         }
      }
      else {
         item = findFirstTreeItemById(id, providerRoot);
      }
   
      if (item != null) {
         item.getTree().setSelectedItem(item, true);
         item.getTree().ensureSelectedItemVisible();
      }
   }
   /**
    * int counterpart of the search above, with the same traversal; used by the int overload of
    * selectTreeItem.
    */
   private ProviderTreeItem findFirstTreeItemById(int id, TreeItem root) {
      if (root == null) {
         return null;
      }
      UIProviderTreeNode uiNode = (UIProviderTreeNode)root.getUserObject();
      if (root instanceof ProviderTreeItem && uiNode != null && id == uiNode.getId()) {
         return (ProviderTreeItem)root;
      }
      if (root.getChildCount() > 0) {
         for (int i = 0; i < root.getChildCount(); i++) {
            ProviderTreeItem item = findFirstTreeItemById(id, root.getChild(i));
            if (item != null) {
               return item;
            }
         }
      }
      return null;
   }

   /**
    * The root's children are replaced wholesale. Each remembered node is then matched by equals
    * against every tree item. A match that has children is reopened with events off, so the open
    * handler does not fire again. A remembered node that is not found, or has no children, is
    * dropped from the set.
    */
   private void renderTree(List<UIProviderTreeNode> treeData) {
      providerRoot.removeItems();
      addToTreeItem(providerRoot, treeData);
      providerRoot.setState(true);
      // Now restore previously opened nodes.
      for (Iterator<UIProviderTreeNode> openedSiteNodeIter = openedProviderNodes.iterator(); openedSiteNodeIter.hasNext();) {
         UIProviderTreeNode openedSiteNode = openedSiteNodeIter.next();   
         boolean foundAndHasChildren = false;
         for (Iterator<TreeItem> treeItemIterator = treeItemIterator(); treeItemIterator.hasNext();) {
            TreeItem treeItem = treeItemIterator.next();
            if (!openedSiteNode.equals(treeItem.getUserObject())) {
               continue;
            }
            if (treeItem.getChildCount() > 0) {
               treeItem.setState(true, false);
               foundAndHasChildren = true;
            }
            break;
         }
         if (!foundAndHasChildren) {
            openedSiteNodeIter.remove();
         }
      }
   }

   private void hideContextMenu() {
      contextMenuContainer.hide();
   }
   
   /**
    * Adds one direct child per node, in list order; an empty list leaves the parent without
    * children.
    */
   private void addToTreeItem(TreeItem parentTreeItem, List<UIProviderTreeNode> treeData) {
      
      for (UIProviderTreeNode nodeData : treeData) {
         ProviderTreeItem treeItem = new ProviderTreeItem(nodeData);
         parentTreeItem.addItem(treeItem);         
      }
   }

   /**
    * Two kinds of item: a label-only one for the root, without user object, and one backed by a
    * node and showing its name.
    */
   private static class ProviderTreeItem extends TreeItem {
      
      private static final String STYLE_TREEITEM_SELECTED = "sites-treeItem-selected";
      private static final String STYLE_TREEITEM = "sites-treeItem";

      public ProviderTreeItem(String text) {
         super(new LabelWidget(text));
      }

      public ProviderTreeItem(final UIProviderTreeNode nodeData) {
         super(getWidget(nodeData));
         setUserObject(nodeData);
      }

      /**
       * Static so the constructor can hand the widget to super before setUserObject runs. The open
       * and close handlers also reuse it to rebuild an item's widget.
       */
      private static Widget getWidget(final UIProviderTreeNode nodeData) {
         HorizontalContainer container = new HorizontalContainer();
         container.setSpacing(2);
         container.addStyleName(STYLE_TREEITEM);
         container.add(new LabelWidget(nodeData.getName()));

         return container;
      }

      /**
       * Keeps the selected CSS class on the item's current widget in step with its selection
       * state.
       */
      @Override
      public void setSelected(boolean selected) {
         super.setSelected(selected);
         if (selected) {
           getWidget().addStyleName(STYLE_TREEITEM_SELECTED);
         } else {
           getWidget().removeStyleName(STYLE_TREEITEM_SELECTED);
         }
      }
   }

 }
