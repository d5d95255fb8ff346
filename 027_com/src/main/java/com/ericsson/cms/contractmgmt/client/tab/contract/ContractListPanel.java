/*
 * Builds the contract tab as a vertical container holding a header, success and error message
 * panels and a table fed by a ContractDataProvider. The constructor creates the data provider
 * first and wires its busy callbacks to a centered indicator. It then builds the widgets and
 * stacks them in the container. Sort and page features go to both the data provider and the table,
 * and the table's view events keep the header label matched to list, create and edit views.
 */
package com.ericsson.cms.contractmgmt.client.tab.contract;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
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

public class ContractListPanel extends Composite 
{
    private ContractDataProvider dataProvider;
    private PageFeature pageFeature;
    private SortFeatureImpl<Long, UiContractRecord> sortFeature;
    private ContractDetailFeature detailFeature;
    private BookmarkFeature bookmarkFeature;
    private WidgetMenuItem.AnchorChangeListener anchorChangeListener;
    private VerticalContainer mainContainer;
    private Table<Long, UiContractRecord> table;  
    private BusyIndicator busyIndicator = new BusyIndicator();
    private HeaderPanel header;
    private final SuccessPanel successPanel = new SuccessPanel();
    private final ErrorPanel errorPanel = new ErrorPanel();


    private ContractComponentConstants constants = (ContractComponentConstants) GWT.create(ContractComponentConstants.class);
    
    public ContractListPanel()
    {
        this.dataProvider = new ContractDataProvider(this);
        // The notifier closes over busyIndicator, whose field initializer runs before the
        // constructor body, so the indicator exists before any load can start.
        this.dataProvider.setBusyNotifier(new ContractDataProvider.IBusyNotifier() {
            public void startingToBeBusy() {
                busyIndicator.center();
            }
            
            public void doneBeingBusy(){
                busyIndicator.hide();
            }
        });
        // init must follow the data provider setup because initWidgets hands dataProvider to the
        // table and features.
        init();
    }
    
    private void init()
    {
        initWidgets();
        // setContainers relies on initWidgets having created mainContainer, header and table; in
        // the other order mainContainer would still be null.
        setContainers();
    }
    
    public SuccessPanel getSuccessPanel() {
        return successPanel;
    }

    public ErrorPanel getErrorPanel() {
        return errorPanel;
    }
    
    /**
     * Children are added in display order: header, success messages, error messages, then the
     * table.
     */
    private void setContainers()
    {
        mainContainer.add(header);
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);
        mainContainer.add(table);
        
    }
    
    private static final int SPACING = 2;
    private static final String STYLE_NAME = "content-ContractPanel";
    private static final String IMAGE_URL = "cms_contractmgmt_ui/images/ico_contracts.png";
    private static final String STYLE_HEADER_IMAGE = "nwt-HeaderPanel-image";
    
    /** 
     * Initialize all the used widgets.
     *
     */
    private void initWidgets()
    {    	
        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        // initWidget makes the container this Composite's root, so everything added to
        // mainContainer later appears inside the panel.
        this.initWidget(mainContainer);
        
        // Starts with an empty label; the view change handler below sets the real heading.
        this.header = new HeaderPanel("");
        
        this.table = new Table<Long, UiContractRecord>(this.dataProvider);
               
        final Image image = new Image(IMAGE_URL);
        image.setStyleName(STYLE_HEADER_IMAGE);
        
        table.addTableViewChangeHandler(new TableViewChangeHandler<Long, UiContractRecord>()
        {
            public void onShowDetailView(TableDetailViewEvent<Long,UiContractRecord> pEvent)
            {               
                // For a record named "A" the edit label becomes the edit heading, a space, then
                // "A".
                if (pEvent.isCreateView())
                {
                    header.setLabel(constants.contractCreateHeading());
                }
                else
                {
                    header.setLabel(constants.contractViewEditHeading() + " " + pEvent.getRecord().getContract().getName());
                }
                header.setImage(image);
            }
            
            public void onShowListView(TableViewEvent pEvent)
            {
                header.setLabel(constants.contractListHeading());
                header.setImage(image);
            }
        });
        
        pageFeature = new PageFeatureImpl();
        // Each feature goes to the data provider and, further down, to the table, so both share
        // one instance.
        dataProvider.setParentPageFeature(pageFeature);
        // Sorting starts on the provider's default column, ascending; only the columns the
        // provider lists are sortable.
        sortFeature = new SortFeatureImpl<Long, UiContractRecord>(dataProvider.getDefaultSortColumn(), SortOrder.ASCENDING);

        for (Column<?, UiContractRecord> col : dataProvider.getSortColumns()) 
        {
            sortFeature.addSortableColumn(col);
        }
        dataProvider.setParentSortFeature(sortFeature);
        
        detailFeature = new ContractDetailFeature(this);
        bookmarkFeature = new BookmarkFeatureImpl();

        table.addSortFeature(sortFeature);
        table.addPageFeature(pageFeature);
        table.addDetailFeature(detailFeature);
        table.addBookmarkFeature(bookmarkFeature);
        
        // Both callbacks are empty, so a failed initialization shows nothing here.
        table.initialize(new NeptuneAsyncCallback<Void>()
        {
            public void onNeptuneFailure(Throwable caught) 
            {
            }

            @Override
            public void onNeptuneSuccess(Void result)
            {

            }      
        });
        
        // The listener keeps this panel and reaches the table and message panels through it only
        // when an anchor arrives.
        anchorChangeListener = new ContractAnchorChangeListener(this);
    }

    public Table<Long, UiContractRecord> getContractTable()
    {
        return this.table;
    }
    
    public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
    {
        return this.anchorChangeListener;
    }
    
    /**
     * Sets the listener that the contract table notifies when its anchor changes.
     * 
     * @param reverseAnchorChangeListener
     */
    public void setReverseAnchorChangeListener(final WidgetMenuItem.AnchorChangeListener reverseAnchorChangeListener) {
        // Forwards to the table created in initWidgets.
        table.setAnchorChangeNotifier(reverseAnchorChangeListener);
    }

    /**
     * The anchor listener calls this before forwarding a plain anchor, so earlier messages do not
     * linger.
     */
    public void clearMessages() {
        successPanel.reset();
        errorPanel.reset();
        
    }
}
