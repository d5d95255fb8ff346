/*
 * Builds the license list screen as a GWT composite that stacks a header, success and error
 * message panels, and a table fed by a LicenseDataProvider. The provider is created first, with a
 * busy notifier wired to a shared BusyIndicator, and init then creates the widgets before adding
 * them to the main container. A view-change handler on the table rewrites the header label
 * whenever the table switches between list, create and view/edit modes. The same page and sort
 * feature objects are handed to both the provider and the table, and an anchor change listener is
 * built last and exposed through a getter.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem.AnchorChangeListener;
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
 * Panel for listing and selecting licenses.
 */
public class LicenseListPanel extends Composite {
    
    /**
     * Created in the constructor before init, because initWidgets passes it to the Table and reads
     * its default and sortable columns.
     */
    private LicenseDataProvider dataProvider;
    
    private PageFeature pageFeature;
    
    /**
     * Seeded with the provider's default sort column in ascending order, and it lists every column
     * the provider reports as sortable.
     */
    private SortFeatureImpl<Long, UiLicenseRecord> sortFeature;
    
    private LicenseDetailFeature detailFeature;
    
    private BookmarkFeature bookmarkFeature;
    
    /**
     * Built as the last step of initWidgets and handed out through getAnchorChangeListener.
     */
    private AnchorChangeListener anchorChangeListener;
    
    private VerticalContainer mainContainer;
    
    private Table<Long, UiLicenseRecord> table;

    /**
     * One instance is shared by the provider's busy notifier and by showBusyIndicator and
     * hideBusyIndicator, so both paths drive the same indicator.
     */
    private BusyIndicator busyIndicator = new BusyIndicator();
    
    private HeaderPanel header;
    
    /**
     * Added to the main container in setContainers, exposed by its getter and emptied by
     * clearMessages.
     */
    private final SuccessPanel successPanel = new SuccessPanel(); 
    
    private final ErrorPanel errorPanel = new ErrorPanel();

    /**
     * GWT.create returns the generated implementation of the constants interface, which supplies
     * the header texts.
     */
    private ContractComponentConstants constants =
            (ContractComponentConstants) GWT.create(ContractComponentConstants.class);

    private static final int SPACING = 2;
    
    private static final String STYLE_NAME = "content-ContractPanel";
    
    /**
     * Constructor.
     */
    public LicenseListPanel() {
        // The provider receives this panel and must exist before init runs, since the table is
        // built on top of it.
        dataProvider = new LicenseDataProvider(this);
        // Routes the provider's busy start and end to the same calls that showBusyIndicator and
        // hideBusyIndicator make.
        dataProvider.setBusyNotifier(new LicenseDataProvider.IBusyNotifier() {
            
            public void startingToBeBusy() {
                busyIndicator.center();
            }
            
            public void doneBeingBusy() {
                busyIndicator.hide();
            }
            
        });
        
        init();
    }
    
    /**
     * Returns the panel used to display messages for successful operations.
     * @return the successPanel
     */
    public SuccessPanel getSuccessPanel() {
        return successPanel;
    }

    /**
     * Returns the panel used to display messages for failed operations.
     * @return the errorPanel
     */
    public ErrorPanel getErrorPanel() {
        return errorPanel;
    }

    /**
     * Initialization.
     */
    private void init() {
        // Order matters: initWidgets creates mainContainer, header and table, so running
        // setContainers first would add null fields.
        initWidgets();
        setContainers();
    }
    
    /**
     * Adds panels and widgets into containers.
     */
    private void setContainers() {        
        // Widgets are added in this order, with the header first, then the two message panels,
        // then the table.
        mainContainer.add(header);
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);
        mainContainer.add(table);       
    }
    
    /** 
     * Inits up the table.
     */
    private void initWidgets() {
        this.mainContainer = new VerticalContainer();
        this.mainContainer.setSpacing(SPACING);
        this.mainContainer.setStylePrimaryName(STYLE_NAME);
        // A Composite must be given its wrapped widget through initWidget before it is attached or
        // used.
        initWidget(this.mainContainer);

        // Starts with an empty label, which the view-change handler replaces as soon as the table
        // shows a view.
        this.header = new HeaderPanel("");
        this.table = new Table<Long, UiLicenseRecord>(dataProvider);
        this.table.addTableViewChangeHandler(
                new TableViewChangeHandler<Long, UiLicenseRecord>() {
            
            /**
             * {@inheritDoc}
             * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler
             * #onShowDetailView(com.sysavio.neptune.widgettoolkit.client.widget.composite.table
             * .TableDetailViewEvent)
             */
            @SuppressWarnings("unchecked")
            public void onShowDetailView(TableDetailViewEvent<Long, UiLicenseRecord> event) {
                // A create view gets the fixed create heading. Otherwise the heading is followed
                // by a space and the record's license name, e.g. the edit heading plus " " plus
                // the name "Gold".
                if (event.isCreateView()) {
                    header.setLabel(constants.licenseCreateHeading());
                } else {
                    // The event's record is cast to UiLicenseRecord to reach the license name,
                    // which is shown after a single space.
                    header.setLabel(constants.licenseViewEditHeading()
                            + " " + ((UiLicenseRecord) event.getRecord()).getLicense().getName());
                    
                }                
            }
            
            /**
             * {@inheritDoc}
             * @see com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewChangeHandler
             * #onShowListView(com.sysavio.neptune.widgettoolkit.client.widget.composite.table.TableViewEvent)
             */
            public void onShowListView(TableViewEvent event) {
                header.setLabel(constants.licenseListHeading());
            }
        });
        
        // This same page feature instance is passed to the provider here and to the table below.
        this.pageFeature = new PageFeatureImpl();
        dataProvider.setParentPageFeature(pageFeature);
        // The sort feature starts on the provider's default column in ascending order. The loop
        // then marks each column returned by getSortColumns as sortable before the feature is
        // given to the provider.
        this.sortFeature = new SortFeatureImpl<Long, UiLicenseRecord>(dataProvider.getDefaultSortColumn(),
                SortOrder.ASCENDING);
        for (Column<?, UiLicenseRecord> col : dataProvider.getSortColumns()) {
            sortFeature.addSortableColumn(col);
        }
        dataProvider.setParentSortFeature(sortFeature);
        // The detail feature is given this panel, so it can reach the table and the message panels
        // through the public getters.
        this.detailFeature = new LicenseDetailFeature(this);
        this.bookmarkFeature = new BookmarkFeatureImpl();
        
        this.table.addSortFeature(sortFeature);
        this.table.addPageFeature(pageFeature);
        this.table.addDetailFeature(detailFeature);
        this.table.addBookmarkFeature(bookmarkFeature);
        
        // Start up the table.
        this.table.initialize(new NeptuneAsyncCallback<Void>() {
            
            /**
             * {@inheritDoc}
             * @see com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback#onNeptuneFailure
             * (java.lang.Throwable)
             */
            public void onNeptuneFailure(Throwable caught) {
            }
            
            /**
             * {@inheritDoc}
             * @see com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback#onNeptuneSuccess
             * (java.lang.Object)
             */
            public void onNeptuneSuccess(Void result) {
            }
        });
        
        // The listener is created after the table's initialize call and receives this panel.
        this.anchorChangeListener = new LicenseAnchorChangeListener(this);
    }
    
    /**
     * Returns the license table.
     * @return the license table.
     */
    public Table<Long, UiLicenseRecord> getLicenseTable() {
        return table;
    }
    
    /**
     * Returns the anchor change listener of this panel.
     * @return the anchor change listener.
     */
    public AnchorChangeListener getAnchorChangeListener() {
        return anchorChangeListener;
    }

    /**
     * Sets the anchor change notifier of the license table.
     * @param reverseAnchorChangeListener anchor change listener to be notified
     * by the table.
     */
    public void setReverseAnchorChangeListener(AnchorChangeListener reverseAnchorChangeListener) {
        // Forwards the listener to the table, which uses it as its anchor change notifier.
        this.table.setAnchorChangeNotifier(reverseAnchorChangeListener);        
    }
    
    /**
     * Clears all messages.
     */
    public void clearMessages() {
        // Resets both message panels together, so neither a success message nor an error message
        // stays visible.
        successPanel.reset();
        errorPanel.reset();
    }
    
    /**
     * Shows the busy indicator.
     */
    public void showBusyIndicator() {
        busyIndicator.center();
    }
    
    /**
     * Hides the busy indicator.
     */
    public void hideBusyIndicator() {
        busyIndicator.hide();
    }
    
}
