/*
 * Builds the contract list screen: a vertical container stacking a header, success and error
 * message panels, and a table fed by ContractDataProvider. The constructor creates the provider
 * and connects its busy notifier to a centred BusyIndicator before init, so every fetch the
 * provider starts shows the indicator. initWidgets creates the page and sort features and gives
 * them to both the provider and the table, because the provider reads paging and sort state when
 * it fetches. It then attaches the detail and bookmark features and initialises the table. A view
 * change handler rewrites the header when the table switches between the list view and the create
 * or view/edit views.
 */
package com.ericsson.cms.contractmgmt.client.tab.contract;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableDetailViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.BookmarkFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.BookmarkFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * The contract list table.
 */
public class ContractListPanel extends Composite {
	//data provider supplying the list of contracts
	private ContractDataProvider dataProvider;
	/**
	 * Shared with the data provider, which reads page size and number from it on every fetch.
	 */
	private PageFeature pageFeature;
	/**
	 * Shared with the data provider, which reads the current sort column and direction from it.
	 */
	private SortFeatureImpl<Long, UiContractRecord> sortFeature;
	private ContractDetailFeature detailFeature;
	private BookmarkFeature bookmarkFeature;
	/**
	 * Created at the end of initWidgets, so it is set once the constructor returns.
	 */
	private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
	private VerticalContainer mainContainer;
	private Table<Long, UiContractRecord> table;
	//busy indicator shown if the panel is busy loading its data
	private BusyIndicator busyIndicator = new BusyIndicator();
	private HeaderPanel header;
	/**
	 * Final and returned by getSuccessPanel, so other code writes messages into this same panel;
	 * clearMessages resets it.
	 */
	private final SuccessPanel successPanel = new SuccessPanel();
	private final ErrorPanel errorPanel = new ErrorPanel();
    
	//internationalisation strings
	private ContractComponentConstants constants = (ContractComponentConstants) GWT
	        .create(ContractComponentConstants.class);
	/**
	 * Spacing applied between the stacked children of the main container.
	 */
	private static final int SPACING = 2;
	private static final String STYLE_NAME = "content-ContractPanel";
    
	/**
	 * Default constructor. Creates the widgets and initialises the panel.
	 */
	public ContractListPanel()
	{
	    super();
	    // The provider has to exist before initWidgets, because the table constructor receives it.
	    dataProvider = new ContractDataProvider(this);
	    dataProvider.setBusyNotifier( new ContractDataProvider.IBusyNotifier() {
	        @Override
	        public void startingToBeBusy() {
	            // Shows the indicator centred while a fetch is running.
	            busyIndicator.center();
	        }
	        @Override
	        public void doneBeingBusy() {
	            busyIndicator.hide();
	        }
	    });
	    // Runs after the busy notifier is set, so the indicator is already connected when the
	    // table is built.
	    init();
	}
    
	/**
	 * Initializes the panel.
	 */
	private void init()
	{
	    // Widgets must be created first, because setContainers adds the header, panels and table
	    // built here.
	    initWidgets();
        setContainers();
	}
       
	public SuccessPanel getSuccessPanel()
	{
		return successPanel;
	}
	
	public ErrorPanel getErrorPanel()
	{
		return this.errorPanel;
	}
	
	private void setContainers()
	{
		//adding the header, message panels and contracts list table to the main container
		mainContainer.add( header );
		// Adding order sets the vertical layout: header, then success, then error messages, then
		// the table.
		mainContainer.add(successPanel);
		mainContainer.add(errorPanel);
		mainContainer.add(table);
	}
    
	private void initWidgets()
	{
		//main container
	    mainContainer = new VerticalContainer();
	    mainContainer.setSpacing( SPACING );
	    mainContainer.setStylePrimaryName( STYLE_NAME );
	    // Makes the main container this composite's root widget; the children are added to it
	    // later by setContainers.
	    initWidget(mainContainer);

		//header containing the panel heading
	    header = new HeaderPanel("");

	    //table component
	    table = new Table<Long, UiContractRecord>(dataProvider);
	    table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiContractRecord>(){

	        @Override
	        public void onShowDetailView(TableDetailViewEvent<Long, UiContractRecord> event)
	        {
	        	//change the panel heading to contract create/edit 
				if ( event.isCreateView() )
	        	{
					header.setLabel( constants.contractCreateHeading() );
	        	}
	        	else
				{
	        		// For an existing contract the heading gets a space and the contract's name
	        		// appended.
	        		header.setLabel( constants.contractViewEditHeading() + " " + event.getRecord().getContract().getName() );
	        	}
	        }

	        @Override
	        public void onShowListView(TableViewEvent event)
	        {
	            //change the panel heading to contract list
	        	header.setLabel(constants.contractListHeading());
	        }

	    });

        pageFeature = new PageFeatureImpl();
        // The provider receives the page feature before the table does, so getRecords can read
        // from it.
        dataProvider.setParentPageFeature(pageFeature);
        
        // Sorting starts on the provider's default column in ascending order, and every column
        // from getSortColumns is registered as sortable.
        sortFeature = new SortFeatureImpl<Long, UiContractRecord>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);
        for (Column<?, UiContractRecord> col : dataProvider.getSortColumns()) {
            sortFeature.addSortableColumn(col);
        }
        dataProvider.setParentSortFeature(sortFeature);
        
	    // Detail feature built with this panel, giving it access to the panel.
	    detailFeature = new ContractDetailFeature(this);
        bookmarkFeature = new BookmarkFeatureImpl();
        table.addSortFeature(sortFeature);
        table.addPageFeature(pageFeature);
        table.addDetailFeature(detailFeature);
	    table.addBookmarkFeature(bookmarkFeature);
	    // The callbacks take no action on either outcome.
	    table.initialize(new NeptuneAsyncCallback<Void>()
				{

		            @Override
		            public void onNeptuneFailure(Throwable caught)
		            {
		            }

		            @Override
		            public void onNeptuneSuccess(Void result)
		            {
		            }
				});
	    // Listener built around this panel; getAnchorChangeListener returns it.
	    anchorChangeListener = new ContractAnchorChangeListener(this);
	}

	public Table<Long, UiContractRecord> getContractTable()
	{
		return table;
	}
	
	/**
	 * Returns the AnchorChangeListener that this panel uses.
	 *
	 * @return AnchorChangeListener
	 */
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
	{
	    return anchorChangeListener;
	}

	/**
	 * Sets the listener that this panel must call (with respect to
	 * bookmarking).
	 *
	 * @param reverseAnchorChangeListener
	 */
	public void setReverseAnchorChangeListener(WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener)
	{
	    // The given listener is passed on to the table as its anchor change notifier.
	    table.setAnchorChangeNotifier(reverseAnchorChangeListener);
	}

	public void clearMessages()
	{
		// Clears both message panels.
		successPanel.reset();
		errorPanel.reset();
	}

}
