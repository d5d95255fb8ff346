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
import com.google.gwt.user.client.ui.Tree;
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
 * A loaded <code>Tree</code> that displays the Sites hierarchy.<br>
 * 
 * <br>
 * 
 * It provides especially logic for
 * <ul>
 * <li>Handling node expansion,</li>
 * <li>Storing state of expanded nodes, which is re-applied after each reload</li>
 * <li>Showing the SiteDetailView when a Tree Node is selected</li>
 * </ul>
 * 
 * 
 * 
 */
public class SitesTree extends TreeWidget {

	private NeptuneSecurity security;

	/**
	 * A flag that denotes if the Tree has been loaded.
	 */
	private boolean loaded;

	/**
	 * The root <code>TreeItem</code> of the tree that is used as a marker for a
	 * special place in the tree to which you can add context menu items for
	 * creating top level sites
	 */
	private TreeItem sitesRoot;

	/**
	 * A container with the scope of holding the context menu shown to the user
	 * when the right click operation occurs.
	 */
	private PopupContainer contextMenuContainer = new PopupContainer(true);

	/**
	 * A collection that holds references to the <code>UISiteTreeNode</code>s
	 * that are currently opened. We need to store this ourselves because the
	 * Tree is rebuilt on every reload and we don't want to lose the state of
	 * the tree.
	 */
	private Set<UISiteTreeNode> openedSiteNodes = new HashSet<UISiteTreeNode>();

	/**
	 * A reference to the <code>SitesTabContainer</code> that is shown, when a
	 * Tree node is selected. The object is given here from the outside.
	 */
	private SitesTabContainer detailView;

	/**
	 * The buttons panel that is strongly interrelated to this tree. This is
	 * provided from the outside and passed here
	 */
	private SitesTreeButtonsPanel buttonsPanel;

	private static final SiteClientBundle bundle = new SiteClientBundle();

	private BusyIndicator busyIndicator = new BusyIndicator();

	/**
	 * The asynchronous counterpart of IUISiteService, used by reload and dissociateFromParent.
	 */
	private IUISiteServiceAsync service = GWT.create(IUISiteService.class);

	private SitesConstants constants = GWT.create(SitesConstants.class);

	/**
	 * Default constructor. Initializes an unloaded Tree and sets the needed
	 * event handlers.
	 */
	public SitesTree(NeptuneSecurity security) {
		super();
		this.security = security;
		setupContextMenu();
		addOpenHandler(new OpenHandler<TreeItem>() {

			public void onOpen(OpenEvent<TreeItem> event) {
				// Items without a UISiteTreeNode user object are ignored, so only site nodes are
				// tracked as opened.
				UISiteTreeNode nodeData = (UISiteTreeNode) event
						.getTarget().getUserObject();
				if (nodeData == null) {
					return;
				}

				// Recording the node lets renderTree reopen it after the tree is rebuilt, since
				// the items themselves are discarded on every reload.
				openedSiteNodes.add(nodeData);

				// change the icon for local errors

				TreeItem openedItem = event.getTarget();

				// The widget is rebuilt with the open flag so the icon can show a local error
				// while the node's children are visible.
				openedItem.setWidget(SitesTreeItem.getWidget(nodeData, true));

			}
		});

		addCloseHandler(new CloseHandler<TreeItem>() {

			public void onClose(CloseEvent<TreeItem> event) {
				UISiteTreeNode nodeData = (UISiteTreeNode) event
						.getTarget().getUserObject();
				if (nodeData == null) {
					return;
				}

				// Removing the node keeps renderTree from reopening it on the next reload.
				openedSiteNodes.remove(nodeData);

				// change the icon for local errors

				TreeItem closedItem = event.getTarget();

				// Collapsed nodes get the icon built with the open flag off, matching the state
				// they are first rendered in.
				closedItem.setWidget(SitesTreeItem.getWidget(nodeData, false));
			}
		});

		addSelectionHandler(new SelectionHandler<TreeItem>() {

			public void onSelection(SelectionEvent<TreeItem> event) {

				TreeItem selectedItem = event.getSelectedItem();

				UISiteTreeNode nodeData = (UISiteTreeNode) selectedItem
						.getUserObject();
				if (nodeData == null) {
					return;
				}

				int id = nodeData.getId();
				Integer parentId = null;
				// the tracking sites are opened in a different tab
				// so we need the parent id
				if (nodeData.getType() == UISiteType.TRACKING) {
					// A tracking item is assumed to sit under a site item; a tracking node at the
					// root, or one whose parent has no user object, would throw here.
					TreeItem parentItem = selectedItem.getParentItem();
					UISiteTreeNode parentNodeData = (UISiteTreeNode) parentItem
							.getUserObject();
					parentId = parentNodeData.getId();

				}

				// detailView and buttonsPanel must be set through their setters before the first
				// selection, otherwise this throws.
				detailView.showSite(id, parentId);

				// update the buttons panel
				buttonsPanel.setSiteInfo(nodeData);
			}
		});

	}

	/**
	 * Alternative constructor. Initializes an unloaded Tree and sets the needed
	 * event handlers. Used when we need to apply a different style over the
	 * default one
	 * 
	 * @param images
	 */
	public SitesTree(Tree.Resources images, NeptuneSecurity security) {
		// Same handlers as the default constructor, only with a different image set for the tree.
		super(images);
		this.security = security;
		setupContextMenu();
		addOpenHandler(new OpenHandler<TreeItem>() {

			public void onOpen(OpenEvent<TreeItem> event) {
				UISiteTreeNode nodeData = (UISiteTreeNode) event
						.getTarget().getUserObject();
				if (nodeData == null) {
					return;
				}

				openedSiteNodes.add(nodeData);

				// change the icon for local errors

				TreeItem openedItem = event.getTarget();

				openedItem.setWidget(SitesTreeItem.getWidget(nodeData, true));

			}
		});

		addCloseHandler(new CloseHandler<TreeItem>() {

			public void onClose(CloseEvent<TreeItem> event) {
				UISiteTreeNode nodeData = (UISiteTreeNode) event
						.getTarget().getUserObject();
				if (nodeData == null) {
					return;
				}

				openedSiteNodes.remove(nodeData);

				// change the icon for local errors

				TreeItem closedItem = event.getTarget();

				closedItem.setWidget(SitesTreeItem.getWidget(nodeData, false));
			}
		});

		addSelectionHandler(new SelectionHandler<TreeItem>() {

			public void onSelection(SelectionEvent<TreeItem> event) {

				TreeItem selectedItem = event.getSelectedItem();

				UISiteTreeNode nodeData = (UISiteTreeNode) selectedItem
						.getUserObject();
				if (nodeData == null) {
					return;
				}

				int id = nodeData.getId();
				Integer parentId = null;

				// the tracking sites are opened in a different tab
				// so we need the parent id
				if (nodeData.getType() == UISiteType.TRACKING) {
					TreeItem parentItem = selectedItem.getParentItem();
					UISiteTreeNode parentNodeData = (UISiteTreeNode) parentItem
							.getUserObject();
					parentId = parentNodeData.getId();

				}

				detailView.showSite(id, parentId);

				// update the buttons panel
				buttonsPanel.setSiteInfo(nodeData);
			}
		});

	}

	/**
	 * Sets the view that is shown on the right side of the screen, when a Tree
	 * Item is selected.
	 * 
	 * @param detailView
	 */
	public void setDetailView(SitesTabContainer detailView) {
		this.detailView = detailView;
	}

	/**
	 * Sets the {@link SitesTreeButtonsPanel} associated to this instance
	 * 
	 * @param buttonsPanel
	 */
	public void setButtonsPanel(SitesTreeButtonsPanel buttonsPanel) {
		this.buttonsPanel = buttonsPanel;
	}

	/**
	 * Loads the data from the back-end and renders the new tree.
	 * 
	 * @param siteIdToSelect
	 *            optional site id to find the site in the tree and select it
	 *            (<code>null</code> if we should not attempt to select any tree
	 *            item)
	 * @param parentSiteIdToSelect
	 *            optional parent site id to find the site in the tree and select
	 *            it (<code>null</code> if we should not attempt to select any
	 *            tree item)
	 */
	public void reload(final Integer siteIdToSelect,
			final Integer parentSiteIdToSelect) {
		// The busy indicator is hidden in both callbacks, so every reload ends with it closed,
		// whether it succeeds or fails.
		busyIndicator.center();
		service.getSiteTree(new NeptuneAsyncCallback<List<UISiteTreeNode>>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				busyIndicator.hide();
				Window.alert(constants.loadingSitesFailed() + " | "
						+ constants.reason() + ": "
						+ (caught != null ? caught.getLocalizedMessage() : ""));
			}

			@Override
			public void onNeptuneSuccess(List<UISiteTreeNode> result) {
				// Set before rendering so that select() afterwards selects directly instead of
				// reloading again.
				loaded = true;
				// Rendering replaces all items, so any earlier selection is gone; the buttons
				// panel is reset to match before the requested site is selected.
				renderTree(result);

				// update the buttons panel
				buttonsPanel.reset();

				// select a site only if the caller asked for one
				if (siteIdToSelect != null) {
					selectTreeItem(siteIdToSelect, parentSiteIdToSelect);
				}

				busyIndicator.hide();
			}
		});
	}

	/**
	 * If the Tree is not loaded yet, reload it and select the site with the
	 * given id afterwards. Otherwise deselect the current selection when no id
	 * is given, or select the tree item with the given site id.
	 * 
	 * @param siteIdToSelect
	 *            site id to select tree item
	 * @param parentSiteIdToSelect
	 *            optional parent site id to find the site in the tree and select
	 *            it (<code>null</code> if there is not a parent site)
	 */
	public void select(Integer siteIdToSelect, Integer parentSiteIdToSelect) {
		// Before the first load, select() starts a reload that carries the ids and selects the
		// site once the data arrives.
		if (!loaded) {
			// this tree needs to be loaded first; the site is selected once
			// the reload completes.
			reload(siteIdToSelect, parentSiteIdToSelect);
		} else {
			if (siteIdToSelect == null) {
				// A null id on a loaded tree means deselect; selectTreeItem is never called with
				// null.
				clearSelection();
			} else {
				selectTreeItem(siteIdToSelect, parentSiteIdToSelect);
			}
		}
	}

	/**
	 * Renders the tree items and their current expanded state. Keep in mind
	 * that there has to be a call to {@link #removeItems()} in order to empty
	 * the Tree items.
	 * 
	 * @param treeData
	 *            the data feeding from the back-end that has strong correlation
	 *            to the UISiteTreeNode object.
	 */
	private void renderTree(List<UISiteTreeNode> treeData) {
		// Old items are removed first, otherwise the new items would be appended after the
		// previous tree.
		removeItems();
		// Error flags must be computed before items are built, because the icons read them when
		// each widget is created.
		propagateError(treeData);
		addToTreeItem(null, treeData);
		// now we need to re-open the TreeItems that were open
		// and remove from the opened nodes set, the ones
		// that are not there anymore.
		Iterator<UISiteTreeNode> openedSiteNodeIter = openedSiteNodes.iterator();
		// Each remembered node is looked up by equals against the new items, so UISiteTreeNode
		// equality decides which nodes survive a reload.
		while (openedSiteNodeIter.hasNext()) {
			UISiteTreeNode openedSiteNode = openedSiteNodeIter.next();
			boolean foundAndHasChildren = false;

			Iterator<TreeItem> treeItemIterator = treeItemIterator();
			while (treeItemIterator.hasNext()) {
				TreeItem treeItem = treeItemIterator.next();

				if (openedSiteNode.equals(treeItem.getUserObject())) {
					// Open if the tree item contains children
					if (treeItem.getChildCount() > 0) {
						// The second argument turns off events, so onOpen does not fire here and
						// the icon built for the closed state is kept.
						treeItem.setState(true, false);
						foundAndHasChildren = true;
					}
					break;
				}
			}
			if (!foundAndHasChildren) {
				// Nodes that are gone, or now have no children, are dropped so the set does not
				// grow across reloads.
				openedSiteNodeIter.remove();
			}

		}
	}

	/**
	 * 
	 * A method that creates an appropriate <code>TreeItem</code> and appends it
	 * to the tree. If the <code>parentTreeItem</code> is <code>null</code> then
	 * it adds it to the end of the root <code>TreeItem</code> of the Tree.
	 * 
	 * @param parentTreeItem
	 *            a <code>TreeItem</code> that refers to the parent node.
	 * @param treeData
	 *            a <code>List<UISiteTreeNode></code> that refers to the tree node
	 *            that we need to render.
	 */
	private void addToTreeItem(TreeItem parentTreeItem,
			List<UISiteTreeNode> treeData) {
		// Recursion follows getChildren, so depth equals the depth of the site hierarchy; an empty
		// list adds nothing.
		for (UISiteTreeNode nodeData : treeData) {

			SitesTreeItem treeItem = new SitesTreeItem(nodeData);

			if (parentTreeItem != null) {
				parentTreeItem.addItem(treeItem);
			} else {
				addItem(treeItem);
			}
			if (nodeData.hasChildren()) {
				addToTreeItem(treeItem, nodeData.getChildren());
			}
		}
	}

	/**
	 * Marks every node whose descendants contain an error and returns whether
	 * any of the given nodes or their descendants has an error.
	 * 
	 * @param treeData
	 */
	private boolean propagateError(List<UISiteTreeNode> treeData) {
		// Post-order walk: children are evaluated first, so a parent's flag reflects errors
		// anywhere below it, e.g. an error three levels down marks every ancestor.
		boolean isError = false;
		for (UISiteTreeNode nodeData : treeData) {
			if (nodeData.hasChildren()) {
				nodeData.setDescendantHasError(propagateError(nodeData
						.getChildren()));
			} else {
				// For a leaf, the flag simply copies its own error state.
				nodeData.setDescendantHasError(nodeData.isError());
			}
			if (nodeData.isError() || nodeData.isDescendantHasError()) {
				isError = true;
			}
		}
		return isError;
	}

	/**
	 * Sets up the Context Menu for the tree. It appears when an item has been
	 * selected and the user hits the right click button.
	 */
	private void setupContextMenu() {
		addDomHandler(new ContextMenuHandler() {

			public void onContextMenu(ContextMenuEvent event) {
				showContextMenu();
				// Suppressing the browser menu and stopping the event keeps only this custom menu
				// visible.
				event.preventDefault();
				event.stopPropagation();

			}
		}, ContextMenuEvent.getType());
	}

	/**
	 * Constructs and displays the context menu based on the currently selected
	 * <code>TreeItem</code> in the tree, it has to exist of course otherwise
	 * the method will return even without attempting to construct a context
	 * menu. Another parameter is if the user has access to the Site Creation
	 * operation.
	 * 
	 */
	private void showContextMenu() {
		TreeItem selectedItem = getSelectedItem();
		if (selectedItem == null) {
			return;
		}

		MenuBarWidget menu = new MenuBarWidget(true);
		contextMenuContainer.setWidget(menu);

		boolean hasMenuItems = false;

		// The first root item is treated as the place for top-level creation actions; it carries
		// no site node.
		if (selectedItem == getItem(0)) { // this is the root node
			if (security.isUserInRole("Sites_Create")) {
				hasMenuItems = true;
				menu.addItem(constants.menuCreateTopLevelLogicalSite(),
						new Command() {

							@Override
							public void execute() {
								hideContextMenu();
								detailView.showCreateLogicalSite();

							}
						});
				menu.addItem(constants.menuCreateTopLevelDistributionSite(),
						new Command() {

							@Override
							public void execute() {
								hideContextMenu();
								detailView.showCreateDistributionSite(null);

							}
						});
				menu.addItem(
						constants.menuCreateTopLevelMediapathDistributionSite(),
						new Command() {

							@Override
							public void execute() {
								hideContextMenu();
								detailView
										.showCreateMediaPathDistributionSite(null);

							}
						});
			}
		} else {
			// Every non-root item selected here is expected to carry a UISiteTreeNode, since
			// getType is called on it directly.
			final UISiteTreeNode siteNode = (UISiteTreeNode) selectedItem
					.getUserObject();
			switch (siteNode.getType()) {
			case LOGICAL:
				if (security.isUserInRole("Sites_Create")) {
					hasMenuItems = true;
					menu.addItem(constants.menuCreateChildDistributionSite(),
							new Command() {

								@Override
								public void execute() {
									hideContextMenu();
									detailView.showCreateDistributionSite(siteNode
											.getId());

								}
							});
					menu.addItem(
							constants
									.menuCreateChildMediapathDistributionSite(),
							new Command() {

								@Override
								public void execute() {
									hideContextMenu();
									detailView
											.showCreateMediaPathDistributionSite(siteNode
													.getId());

								}
							});
				}
				break;
			case DISTRIBUTION:
			case MEDIAPATH_DISTRIBUTION:
				// Tracking sites need both view and create roles, unlike logical sites, which need
				// only create.
				if (security.isUserInRole("Sites_View")
						&& security.isUserInRole("Sites_Create")) {
					hasMenuItems = true;
					menu.addItem(constants.menuCreateChildTrackingSite(),
							new Command() {

								@Override
								public void execute() {
									hideContextMenu();
									detailView.showCreateTrackingSite(siteNode
											.getId());

								}
							});

					menu.addItem(constants.menuAddExistingTrackingSite(),
							new Command() {

								@Override
								public void execute() {
									hideContextMenu();
									detailView
											.showAddExistingTrackingSite(siteNode
													.getId());

								}
							});
				}
				break;
			case TRACKING:
				// Only shared tracking sites can be dissociated; the parent id comes from the
				// node's own parent reference, not from the tree item.
				if (siteNode.isShared()
						&& security.isUserInRole("Sites_Modify")) {
					hasMenuItems = true;
					menu.addItem(constants.menuDissociateFromParent(),
							new Command() {

								@Override
								public void execute() {
									hideContextMenu();
									dissociateFromParent(siteNode.getId(),
											siteNode.getParent().getId());
								}
							});
				}
				break;
			default:
				break;
			}
		}

		// The menu is shown only if at least one entry was added, so a user without roles sees
		// nothing.
		if (hasMenuItems) {
			// the relative widget
			Widget relativeWidget = selectedItem != null ? selectedItem
					.getWidget() : getItem(0).getWidget();
			// show the context menu right below the selected widget
			contextMenuContainer.setPopupPosition(
					relativeWidget.getAbsoluteLeft(),
					relativeWidget.getAbsoluteTop()
							+ relativeWidget.getOffsetHeight());
			contextMenuContainer.show();
		}
	}

	/**
	 * Hide the context menu from the screen.
	 */
	private void hideContextMenu() {
		contextMenuContainer.hide();
	}

	private void dissociateFromParent(int trackingSiteId, final int parentDistSiteId) {
		busyIndicator.center();
		service.dissociateTrackingSite(trackingSiteId, parentDistSiteId,
				new NeptuneAsyncCallback<Void>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						busyIndicator.hide();
						Window.alert(constants.dissociatingTrackingSiteFailed()
								+ " | "
								+ constants.reason()
								+ ": "
								+ (caught != null ? caught
										.getLocalizedMessage() : ""));
					}

					@Override
					public void onNeptuneSuccess(Void result) {
						// The tree is reloaded with the parent selected, because the tracking item
						// under it no longer exists.
						reload(parentDistSiteId, null);
						// post-action: open the parent site
						detailView.showSite(parentDistSiteId, null);
					}
				});
	}

	/**
	 * Finds and selects the correct <code>TreeItem</code> that refers to the
	 * site uniquely identified by its ID
	 * 
	 * @param id
	 *            the unique ID of the site
	 * @param parentSiteId
	 *            the ID of the parent site if it has any. If <code>null</code>
	 *            it is not the case.
	 */
	private void selectTreeItem(int id, Integer parentSiteId) {

		SitesTreeItem item = null;
		// With a parent id, the search is limited to that parent's subtree, because a shared
		// tracking site can appear under several parents; if the parent is not found, nothing is
		// selected.
		if (parentSiteId != null) {
			TreeItem parentItem = findFirstTreeItemById(
					parentSiteId.intValue(), null);

			if (parentItem != null) {

				item = findFirstTreeItemById(id, parentItem);
			}
		} else
			item = findFirstTreeItemById(id, null);

		if (item != null) {
			// Selecting without firing events avoids the selection handler, so the buttons panel
			// is updated explicitly below.
			item.getTree().setSelectedItem(item, false);
			item.getTree().ensureSelectedItemVisible();

			UISiteTreeNode selectedUiSiteTreeNode = (UISiteTreeNode) item
					.getUserObject();

			// update the buttons panel
			buttonsPanel.setSiteInfo(selectedUiSiteTreeNode);
		}

	}

	/**
	 * Recursively search within the tree starting with a given
	 * <code>TreeItem</code> as parent item and trying to find a <code>TreeItem</code>
	 * that represents a site the given ID.
	 * 
	 * @param id the site unique id to search for
	 * @param parentItem
	 *            the parent tree item from which search will start locating
	 *            this site
	 * @return the <code>SitesTreeItem</code> if found
	 */
	private SitesTreeItem findFirstTreeItemById(final int id,
			TreeItem parentItem) {

		SitesTreeItem retItem = null;
		int candidateId;

		// Root and child levels run the same depth-first search and return the first match in tree
		// order.
		if (parentItem != null) { // this is not the root item
			int numChildItems = parentItem.getChildCount();
			TreeItem childItem;
			for (int i = 0; i < numChildItems; i++) {
				childItem = parentItem.getChild(i);

				// Items that are not SitesTreeItem, or have no user object, are skipped along with
				// their subtrees.
				if ((childItem != null)
						&& (childItem instanceof SitesTreeItem)) {
					UISiteTreeNode uiNode = (UISiteTreeNode) childItem
							.getUserObject();
					if (uiNode != null) {
						candidateId = uiNode.getId();
						if (id == candidateId) {
							retItem = (SitesTreeItem) childItem;
						} else {
							retItem = findFirstTreeItemById(id, childItem);
						}
						if (retItem != null) {
							break;
						}

					}
				}
			} // for each child item
		} else {
			int numRootItems = getItemCount();
			TreeItem rootItem;
			for (int i = 0; i < numRootItems; i++) {
				rootItem = getItem(i);

				if ((rootItem != null) && (rootItem instanceof SitesTreeItem)) {
					UISiteTreeNode uiNode = (UISiteTreeNode) rootItem
							.getUserObject();
					if (uiNode != null) {
						candidateId = uiNode.getId();
						if (id == candidateId) {
							retItem = (SitesTreeItem) rootItem;
						} else {
							retItem = findFirstTreeItemById(id, rootItem);
						}
						if (retItem != null) {
							break;
						}

					}
				}
			} // for each root item
		}

		return retItem;
	}

	/**
	 * Clears the current selection of the tree and resets the buttons panel.
	 */
	private void clearSelection() {
		// The current selection is deselected without firing events, and the buttons panel is
		// reset to match.
		setSelectedItem(null, false);
		// update the buttons panel
		buttonsPanel.reset();
	}

	// A private class that constructs an item depending on the
	// underlying object that it represents
	// we wrap it into a HorizontalContainer and add a label and icon
	private static class SitesTreeItem extends TreeItem {

		// The style applied to the TreeItem that is selected at a given moment
		private static final String STYLE_TREEITEM_SELECTED = "sites-treeItem-selected";

		// The style applied to every TreeItem
		private static final String STYLE_TREEITEM = "sites-treeItem";

		/**
		 * The default constructor
		 * 
		 * @param nodeData
		 *            a node that refers to a Site object as it has been created
		 *            from the back-end.
		 */
		public SitesTreeItem(UISiteTreeNode nodeData) {
			// New items always start with the icon for the closed state; renderTree reopens them
			// without events, so this icon stays.
			super(getWidget(nodeData, false));
			setUserObject(nodeData);
		}

		/**
		 * Returns an appropriate widget representation for the given tree node.
		 * The container holds two widgets: the icon and label widgets.
		 */
		private static Widget getWidget(UISiteTreeNode nodeData,
				boolean isLocalError) {
			HorizontalContainer container = new HorizontalContainer();
			// Spacing of 2 pixels keeps the icon apart from the name label.
			container.setSpacing(2);

			ImageWidget icon = getImage(nodeData, isLocalError);
			container.add(icon);

			LabelWidget label = new LabelWidget(nodeData.getName());
			container.add(label);

			return container;
		}

		/**
		 * Returns an appropriate image to reflect the state of the node and if
		 * it reflects a local error.
		 */
		private static ImageWidget getImage(UISiteTreeNode siteNode,
				boolean isLocalError) {

			ImageWidget icon = new ImageWidget();

			bundle.updateSiteIcon(icon, siteNode, isLocalError);

			return icon;
		}

		@Override
		public void setSelected(boolean selected) {

			// The extra style follows the selection state, so the selected item can be styled
			// apart from other items.
			super.setSelected(selected);
			if (selected) {
				this.getWidget().addStyleName(STYLE_TREEITEM_SELECTED);
			} else {
				this.getWidget().removeStyleName(STYLE_TREEITEM_SELECTED);
			}
		}

	}

}
