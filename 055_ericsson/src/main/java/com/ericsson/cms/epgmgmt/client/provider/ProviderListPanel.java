/*
 * Shows the providers returned by the provider service as a flat list of tree items and opens the
 * selected provider in a detail view. reload shows a busy indicator and fetches the providers
 * asynchronously. On success it rebuilds the items, each holding its provider as the user object,
 * and can then select one by id; on failure it shows an alert. Clicking an item reads that user
 * object and passes its id to the detail view, so the view must be set before any selection.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TreeWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;
import java.util.Map;

public class ProviderListPanel extends TreeWidget{

	private NeptuneSecurity szSecurity;
	/**
	 * Placeholder root with empty text and no user object. Selecting it does nothing, because the
	 * handler returns on a null user object, and the first successful reload removes it with every
	 * other item.
	 */
	private TreeItem providerRoot;
	private BusyIndicator busyIndicator = new BusyIndicator();
	/**
	 * The selection handler uses this without a null check. Both setDetailView and
	 * setProviderDetailView write it.
	 */
	private ProviderTabContainer providerDetailView;
	private HorizontalContainer buttonsPanel;
	private EPGComponentConstants providerConstants = (EPGComponentConstants) GWT.create(EPGComponentConstants.class);
	private IEPGManagerProviderServiceAsync service = (IEPGManagerProviderServiceAsync) GWT.create(IEPGManagerProviderService.class);
    PropertiesTab propertiesTab;
    private ProviderListPanel providerList;
    private Map<String, String> info;

	public ProviderListPanel(NeptuneSecurity security) {

		this.szSecurity = security;
		// Every user selection goes through here. The item's user object links the tree row back
		// to its provider, and only the id is forwarded.
		addSelectionHandler(new SelectionHandler<TreeItem>() {
            @Override
            public void onSelection(SelectionEvent<TreeItem> event) {
                Long id = 0L;
                // get the selected tree item
                TreeItem selectedItem = (TreeItem) event.getSelectedItem();
                // obtain the data associated with the selected item via
                // the userobject property
                UIProvider providerData = (UIProvider) selectedItem.getUserObject();
                
                // Items built without provider data, such as the empty root, carry no user object
                // and are ignored.
                if (providerData == null) {
                    return;
                }
                
                id = providerData.getId();
                
                providerDetailView.viewProviderDetails(id);
            }
        });
		
		providerRoot = new ProviderListItem("");
        addItem(providerRoot);
		
	}
	
	/**
	 * Tree row for one provider that highlights itself through a CSS class while selected.
	 */
	private static class ProviderListItem extends TreeItem {
        private static final String STYLE_ITEM_SELECTED = "epg-treeItem-selected";

        public ProviderListItem(String text) {
            super(new LabelWidget(text));
        }

        /**
         * Keeps the provider as the user object, which the selection handler and the id search
         * both read back.
         */
        public ProviderListItem(UIProvider nodeData) {
        	
            super(getWidget(nodeData, false));
            setUserObject(nodeData);
        }
        
        /**
         * Wraps the provider's name label in a container with 2 px spacing; the boolean argument
         * has no effect on the result.
         */
        private static Widget getWidget(UIProvider nodeData, boolean isLocalError){
            HorizontalContainer container = new HorizontalContainer();
            container.setSpacing(2);

            LabelWidget label = new LabelWidget(nodeData.getName());
            
            container.add(label);
            return container;
        }

        /**
         * Update the css style of the tree item.
         * 
         * @param selected
         *            true if the associated item has just been selected
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                // The class goes on the item's own widget, which for data items is the container
                // built by getWidget.
                getWidget().addStyleName(STYLE_ITEM_SELECTED);
            } else {
                getWidget().removeStyleName(STYLE_ITEM_SELECTED);
            }
        }
        
    }
	
	/**
	 * Each call issues a new request. The busy indicator stays centred until a response arrives
	 * and is hidden on both success and failure.
	 */
	public void reload(final Long providerIdToSelect, final Integer providerTabIdToSelect, boolean isParent) {
		busyIndicator.center();
		service.getProviders(new NeptuneAsyncCallback<List<UIProvider>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                busyIndicator.hide();
                // The alert joins the loading-error text, the reason label and the exception
                // message, or nothing when no exception is given.
                Window.alert(providerConstants.loadingError() + " | " 
                        + providerConstants.reason() + ": "
                        + ((caught != null) ? caught.getLocalizedMessage() : ""));
            }

            @Override
            public void onNeptuneSuccess(List<UIProvider> result) {
            	// Rendering must come first, because the id search only looks through items
            	// already in the tree.
            	renderProviderList(result);
                
                if (providerIdToSelect != null) {
                    selectProviderID(providerIdToSelect, providerTabIdToSelect);
                }
                busyIndicator.hide();
            }
            
        });
		
    }
	

	/**
	 * Removes every existing item, including the placeholder root, and adds one root-level item
	 * per provider in list order. An empty list leaves the tree empty.
	 */
	private void renderProviderList(List<UIProvider> providerList) {
		removeItems();
        for (UIProvider uiPublisherData : providerList) {
            ProviderListItem providerListItem = new ProviderListItem(uiPublisherData);
            addItem(providerListItem);
        }		
	}
	
	/**
	 * If no item has the id, nothing changes and the current selection remains.
	 */
	private void selectProviderID(long id, Integer parentSiteId) {
		ProviderListItem item = null;
        
		item = findSelectedPublisherById(id, null);
        if (item != null) {
            // Selecting with events off means the selection handler does not run, so the detail
            // view is not refreshed by this call.
            item.getTree().setSelectedItem(item, false);
            item.getTree().ensureSelectedItemVisible();
        }
		
	}
	
	/**
	 * Depth-first search that returns the first item whose id matches. A null parent starts from
	 * the root items. Example: with roots A (id 1) and B (id 2), searching for 2 checks A,
	 * searches A's children and finds none, then matches B.
	 */
	private ProviderListItem findSelectedPublisherById(long id, TreeItem parentItem) {
        ProviderListItem selectedItem = null;
		if (parentItem != null) {
			int numChildItems = parentItem.getChildCount();
			for (int i = 0; i < numChildItems; i++) {
			    TreeItem childItem = parentItem.getChild(i);
			    if (childItem != null && childItem instanceof ProviderListItem) {
			        UIPublisher uiNode = (UIPublisher) childItem.getUserObject();
			        if (uiNode != null) {
			            long candidateId = uiNode.getId();
			            if (id == candidateId){
			               selectedItem =  (ProviderListItem) childItem;
			            }else{
			                // Only items with a user object are searched further; items built by
			                // renderProviderList have no children, so this returns null for them.
			                selectedItem = findSelectedPublisherById(id, childItem);
			            }
			            
			            if (selectedItem != null){
			                return selectedItem;
			            }
			        }
			    }
			}
		}
		else{
			int numRootItems = getItemCount();
			for (int i = 0; i < numRootItems; i++) {
				TreeItem rootItem = getItem(i);
				if (rootItem != null && rootItem instanceof ProviderListItem) {
				    UIProvider uiNode = (UIProvider) rootItem.getUserObject();
			        if (uiNode != null) {
			            long candidateId = uiNode.getId();
			            if (id == candidateId){
			                selectedItem =  (ProviderListItem) rootItem;
			            }else{
			                selectedItem = findSelectedPublisherById(id, rootItem);
			            }
			            
			            if (selectedItem != null){
			                return selectedItem;
			            }
			        }
				}
			}
		}
        return selectedItem;
	}

	public void setProviderDetailView(ProviderTabContainer providerDetailView) {
		this.providerDetailView = providerDetailView;
	}

	public void setButtonsPanel(HorizontalContainer buttonsPanel) {
		this.buttonsPanel = buttonsPanel;
	}

	public void setDetailView(ProviderTabContainer publisherDetailView) {
		this.providerDetailView = publisherDetailView;
	}

	public ProviderTabContainer getProviderDetailView() {
		return providerDetailView;
	}
}
