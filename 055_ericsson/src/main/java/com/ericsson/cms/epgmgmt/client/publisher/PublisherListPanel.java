package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherServiceAsync;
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

import java.util.Iterator;
import java.util.List;

/**
 * A tree panel for displaying a list of publishers.
 */
public class PublisherListPanel extends TreeWidget
{
 	/**
 	 * Shown centered while the publisher list loads; both the success and the failure callbacks of
 	 * reload hide it again.
 	 */
 	private BusyIndicator busyIndicator = new BusyIndicator();

	// Service layer to get information
    private IEPGPublisherServiceAsync service = (IEPGPublisherServiceAsync) GWT.create(IEPGPublisherService.class);
    
	private NeptuneSecurity szSecurity;	
	private PublisherTabContainer publisherDetailView;
	
	private HorizontalContainer buttonsPanel;  
	private TreeItem publisherRoot;
	private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
	
	/**
	 * Creates a new PublisherListPanel.
	 * 
	 * @param security
	 */
	public PublisherListPanel(NeptuneSecurity security)
	{
		this.szSecurity = security;
		// Selecting a tree item opens the details of the publisher it carries. Items without a
		// UIPublisher user object, such as the empty root item, are ignored.
		addSelectionHandler(new SelectionHandler<TreeItem>() {
			public void onSelection(SelectionEvent<TreeItem> event) 
			{
				Long id = 0L;
				final TreeItem selectedItem = event.getSelectedItem();
	        	UIPublisher publisherData = (UIPublisher) selectedItem.getUserObject();
	        	
	        	// The root item built from a plain string has no user object, so selecting it must
	        	// not reach the detail view.
	        	if (publisherData == null)
	        	{
	        		return;
	        	}	        	
	        	id = publisherData.getId();

				// Needs setDetailView to have been called before the user can select an item;
				// otherwise publisherDetailView is null here.
				PublisherListPanel.this.publisherDetailView.viewCreatePublisherDetails( id );	
			}
		});
		
		// Add the root item
        publisherRoot = new PublisherListItem("");
        addItem(publisherRoot);
    }
	
    //=================================================================================================================
    /**
     * Reloads the publisher list and optionally selects the publisher with ID
     * 'publisherIdToSelect'.
     * 
     * @param publisherIdToSelect
     *                The publisher ID to select after the list has been reloaded.
     * @param publisherTabIdToSelect
     *                The tab ID to select after the list has been reloaded.
     *@param isParent
     *                      Unused.        
     */
    public void reload(final Long publisherIdToSelect, final Integer publisherTabIdToSelect,boolean isParent)
    {
    	// The indicator stays visible until one of the callbacks below runs.
    	busyIndicator.center();
    	service.getPublishers(new NeptuneAsyncCallback<List<UIPublisher>>()
    								{
    								    public void onNeptuneFailure(Throwable caught)
                                        {
                                            busyIndicator.hide();
                                      
	                                        // The message is built from localized constants. A
	                                        // null cause yields an empty reason rather than the
	                                        // text "null".
	                                        Window.alert(constants.loadingError() + " | "
	                                                + constants.reason() + ": " //$NON-NLS-1$ //$NON-NLS-2$
	                                                + ((caught != null) ? caught.getLocalizedMessage() : "")); //$NON-NLS-1$                                       	                                       
                                        }
    									public void onNeptuneSuccess(List<UIPublisher> result)
    									{
    										// The tree is rebuilt before the selection is made, so
    										// the ID lookup only sees the freshly loaded items.
    										renderPublisherList(result);
    										
    										// No selection is attempted when no ID is given; the
    										// tab ID is passed on but selectPublisherID does not
    										// read it.
    										if (publisherIdToSelect != null)
                                            {
    											selectPublisherID(publisherIdToSelect, publisherTabIdToSelect);
                                            }
    										busyIndicator.hide();
    									}
    								 });
    }
	
	/**
     * Selects the publisher represented by 'id', optionally below the item
     * with ID 'parentCategoryId'.
     * @param parentCategoryId  The parent category Id, or 0 for none
     * @param id     A unique database ID for the tree item
     */
    private void selectTreeItem(final long id, final Long parentCategoryId)
    {
    	PublisherListItem  item = null;
    	// A parentCategoryId of 0 means search the whole tree from publisherRoot. The Long is
    	// unboxed here, so a null parentCategoryId throws a NullPointerException.
    	if(parentCategoryId != 0)
    	{
                PublisherListItem parentItem = findSelectedPublisherById(parentCategoryId,publisherRoot);                
                if (parentItem != null)
                {
                    item = findSelectedPublisherById(id,parentItem);
                }
    	}
    	else
    	{	
            item = findSelectedPublisherById(id,publisherRoot);
    	}
        if (item != null)
        {
                // Passing true fires the selection handler, which opens the publisher's details.
                item.getTree().setSelectedItem(item,true);
                // In order to apply the new height to the tree, the browser relayout the elements.
                // ensureVisible does a scroll which runs after the relayout and therefore
                // scrolls to the correct place
                item.getTree().ensureSelectedItemVisible();
        }
    }
    
    /**
     * Finds the first publisher tree item with the given ID below 'parentItem',
     * or below the tree root when 'parentItem' is null.
	 */
    private PublisherListItem findFirstTreeItemById(final int id, final TreeItem parentItem)
    {
    	PublisherListItem retItem = null;
		if (parentItem != null)
		{
		    final int numChildItems = parentItem.getChildCount();
		    
		    for (int i = 0; i < numChildItems; ++i)
		    {
				final TreeItem childItem = parentItem.getChild(i);
				if (childItem == null)
				{
				    continue;
				}
				
				if (childItem instanceof PublisherListItem)
				{
				    final UIPublisher uiNode = (UIPublisher)childItem.getUserObject();
					if (uiNode != null)
					{
						long candidateId = uiNode.getId();
						if (id == candidateId)
							retItem = (PublisherListItem)childItem;
						else
							retItem = findFirstTreeItemById(id, childItem);
					    // Returns on the first match, so with duplicate IDs the earliest item in
					    // tree order wins.
					    if (retItem != null)
					    {
					        return retItem;
					    }
					}
				}
		    }
		}
		else
		{
		    // A null parent means the search starts from the top-level items of the tree itself.
		    final int numRootItems = getItemCount();
		    for (int i = 0; i < numRootItems; ++i)
		    {
				final TreeItem rootItem = getItem(i);
				if ((rootItem == null) || !(rootItem instanceof PublisherListItem))
				{
				    continue;
				}
				
				final UIPublisher uiNode = (UIPublisher)rootItem.getUserObject();
				if (uiNode != null)
				{
					long candidateId = uiNode.getId();
					if (id == candidateId)
						retItem = (PublisherListItem)rootItem;
					else
						retItem = findFirstTreeItemById(id, rootItem);
				    if (retItem != null)
				    {
				        return retItem;
				    }
				}	
		    }
		}
		return retItem;
    }
    
    
    /**
     * Finds and selects a tree item inside the tree.
     * 
     * @param id
     *                The database ID of the publisher.
     * @param parentSiteId  Unused
     */
    private void selectPublisherID(final long id,final Integer parentSiteId)
    {
        PublisherListItem  item = null;
     
        // A null parent searches every top-level item rather than only publisherRoot, which is
        // needed after a reload has replaced the root.
        item = findSelectedPublisherById(id,null);
                
        if (item != null)
        {
            // Passing false selects the item without firing the selection handler, so a reload
            // does not reopen the detail view.
            item.getTree().setSelectedItem(item,false);
            // In order to apply the new height to the tree, the browser relayout the elements.
            // ensureVisible does a scroll which runs after the relayout and therefore
            // scrolls to the correct place
            item.getTree().ensureSelectedItemVisible();
        }
    }
    /**
     * Same depth-first search as findFirstTreeItemById, but with a long ID. Returns null when
     * nothing matches or the tree is empty.
     */
    private PublisherListItem findSelectedPublisherById(final long id, final TreeItem parentItem)
    {
    	PublisherListItem retItem = null;
     	if (parentItem != null)
     	{
     	    final int numChildItems = parentItem.getChildCount();
     	    
     	    for (int i = 0; i < numChildItems; ++i)
     	    {
    			final TreeItem childItem = parentItem.getChild(i);
    			if (childItem == null) continue;
      			
    			if (childItem instanceof PublisherListItem)
    			{
    			    final UIPublisher uiNode = (UIPublisher)childItem.getUserObject();
    			    
    				if (uiNode != null)
    				{
    					long candidateId = uiNode.getId();
    					if (id == candidateId)
    						retItem = (PublisherListItem)childItem;
    					else
    						retItem = findSelectedPublisherById(id, childItem);
                        // Stops at the first hit, so the first item in tree order with a matching
                        // ID is returned.
                        if (retItem != null) return retItem;
    				}
    			}
     	    }
    	}
    	else
    	{
    	    final int numRootItems = getItemCount();
    	    for (int i = 0; i < numRootItems; ++i)
    	    {
    			final TreeItem rootItem = getItem(i);
    			if (rootItem == null) continue;
    			// The placeholder root and any foreign items are skipped together with their
    			// children.
    			if (!(rootItem instanceof PublisherListItem)) continue;
    	
   				final UIPublisher uiNode = (UIPublisher)rootItem.getUserObject();
   				if (uiNode != null)
   				{
   					long candidateId = uiNode.getId();
   					if (id == candidateId)
   						retItem = (PublisherListItem)rootItem;
   					else
   						retItem = findSelectedPublisherById(id, rootItem);
                    if (retItem != null) return retItem;
   				}	
     	    }
    	}
    	return retItem;
    }
    
    
    /**
     * Renders the given publisherList in the GUI.
     */
    private void renderPublisherList(List<UIPublisher> publisherList)
    {
        addToPublisherList(publisherList);
    }
    
    public void removeItems()
    {
        // Always removes index 0, because each removal shifts the remaining items down.
        while (getItemCount() > 0){
            removeItem(getItem(0));
        }
      
    }
   /**
	 * AddToPublisherList.
	 * 
	 * @param publisherList - the list of publisher items
	 */
	private void addToPublisherList(List<UIPublisher> publisherList)
	{	
	  
	   // Clears the old items first so that a reload replaces the list instead of appending to it.
	   // An empty result leaves the tree with no items at all, not even the placeholder root.
	   removeItems();
	    
	   Iterator<UIPublisher> publisherIterator = publisherList.iterator();
	    while (publisherIterator.hasNext())
	    {
	    	UIPublisher publisherListData = publisherIterator.next();
	    	
	        PublisherListItem publisherListItem =
	            new PublisherListItem(publisherListData);
	        
	        // Publishers are added flat, as top-level items, in the order the service returns
	        // them.
	        addItem(publisherListItem);	       
	    }
	}
	  
    
  
	// =====================================================================
	/**
	 * PublisherListItem.
	 */
	private static class PublisherListItem extends TreeItem
	{
		private static final String STYLE_ITEM_SELECTED = "epg-treeItem-selected"; //$NON-NLS-1$
		// =================================================================

		public PublisherListItem(String text)
		{
			super(new LabelWidget(text));
		}
		
		
		public PublisherListItem(UIPublisher nodeData)
		{
			// The constructor keeps the name label inside a container; it does not read
			// isLocalError.
			super(getWidget(nodeData, false));
			
			setUserObject(nodeData);
		}

		// =================================================================

		private static Widget getWidget(
		    final UIPublisher nodeData, final boolean isLocalError)
		{
			HorizontalContainer container = new HorizontalContainer();
			container.setSpacing(2);
			LabelWidget label =new LabelWidget(nodeData.getName());
			container.add(label);
			
			
			return container;
		}

		// =================================================================

		public void setSelected(boolean selected)
		{
			// The style on the widget mirrors the tree's own selection state, so the highlight is
			// cleared whenever the item is deselected.
			super.setSelected(selected);

			if (selected)
			{
				getWidget().addStyleName(STYLE_ITEM_SELECTED);
			}
			else
			{
				getWidget().removeStyleName(STYLE_ITEM_SELECTED);
			}
		}
	}

	/**
	 * @param buttonsPanel  The  panel of buttons
	 */
	public void setButtonsPanel(HorizontalContainer buttonsPanel)
	{
		this.buttonsPanel = buttonsPanel;
	}
    // =================================================================
    /**
     * @param publisherDetailView  The detail view class
     */
    public void setDetailView(PublisherTabContainer publisherDetailView)
    {
        this.publisherDetailView = publisherDetailView;
    }
    /**
     * @return returns the instance of the PublisherTabContainer.
     */
     public PublisherTabContainer getPublisherDetailView()  
    {
        return publisherDetailView;
    }
}
