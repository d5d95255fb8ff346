/*
 * Shows the titles targeted to one site in a paged, sortable table, with a text and status filter
 * above it and a bar of site actions next to it. The constructor builds the filter and action
 * widgets at once and starts an asynchronous chain: the data provider initializes, then
 * initializeTable builds the table and loads its first page, so assetTable stays null until both
 * steps succeed. setSite stores the site and fills the status filter for its type. setSelected
 * starts a repeating timer that calls refreshView, which reloads the table and rebuilds the action
 * list from the user's roles. The Go button sends distribute, delete or run-template requests for
 * the selected record keys through the site service and refreshes with a result message.
 * messageArea is only assigned through setMessageArea, so it must be set before any refresh,
 * cleanup or message call.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.DistributeTitlesResponse;
import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.CookieStoreBasedPageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TargetedTitlesListPanel extends Composite implements IView, ISiteTab, ClickHandler {

    /**
     * Pixels subtracted from the browser window's client height in updateMainPanelSize; a 900px
     * window gives a 650px root container.
     */
    private static final int MAIN_PANEL_OFFSET_HEIGHT = 250;
    private static final String STYLE_NAME = "content-TitleListPanel";

    private static final int SPACING = 2;
    private ScrollContainer rootContainer;
    private VerticalContainer container;
    private NeptuneSecurity security;

    private String specificationName;

    private final BusyIndicator busyIndicator = new BusyIndicator();

    private MessageArea messageArea;
    private boolean selectButtonVisible = false;

    /**
     * Null until initializeTable runs after the data provider's init succeeds, which is why the
     * filter handlers and refresh check it before use.
     */
    private Table<Long, TitleRecord> assetTable; // Title render table

    // Quick search widget declarations
    private TargetedTitlesTableDataProvider dp;
    /**
     * Enabled only while a non-empty action is selected; onClick disables it for the duration of a
     * request.
     */
    private ButtonWidget goButton;

    /**
     * Read through getTextFilter; the clear button resets it to empty text.
     */
    private TextBox searchBox = new TextBox();
    /**
     * The first entry is always the empty one, with value ""; clearQuickSearchData adds the status
     * entries after it, each valued with an enum constant name.
     */
    private ListBoxWidget<String> statusFilter = new ListBoxWidget<String>();

    // Action widget declarations
    private ListBoxWidget<String> actionsListBox;
    /**
     * Holds template names for Run Template; it is hidden for every other action and emptied by
     * setWidgetForNoAction.
     */
    private ListBoxWidget<String> parameterListBox;
    private ListBoxWidget<String> multiSelectParameterListBox;
    private HorizontalContainer actionListContainer;

    /**
     * These strings are the item values of actionsListBox and are matched against the selected
     * item in the change handler and in executeAction.
     */
    private static final String ACTION_DISTRIBUTE = "DISTRIBUTE";
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_RUN_TEMPLATE = "RUN_TEMPLATE";

    /**
     * Configuration key read by getRefreshPeriod; its value is in seconds.
     */
    private String TARGETED_TITLES_LIST_PANEL_REFRESH_KEY = "site.targetedtitles.refreshTime";
    /**
     * Both the fallback and the minimum refresh period, in seconds.
     */
    private int DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME = 60;
    ButtonClickListener actionButtonHandler = null;
    boolean useMultiSelectParameters = false;
    private SitesConstants constants = (SitesConstants) GWT.create(SitesConstants.class);
    private IUISiteServiceAsync siteService = (IUISiteServiceAsync) GWT.create(IUISiteService.class);

    /**
     * Calls refreshView(); it repeats only while the tab is selected and is cancelled on
     * deselection and on unload.
     */
    private Timer refreshTimer;
    /**
     * Refresh period in milliseconds, as returned by getRefreshPeriod.
     */
    private int refreshPeriod;
    private UISite uiSite; // Site whose targeted titles are shown

    /**
     * Resize handler registration added in onLoad and removed in onUnload.
     */
    private HandlerRegistration windowRegistration = null;

    /**
     * Keeps at most one change handler on actionsListBox, because showActions runs again on every
     * refresh.
     */
    private HandlerRegistration actionsChangeRegistration = null;



    /**
     * info supplies the specification name and the refresh period. The busy indicator is hidden
     * again at the end of the constructor, before the asynchronous initialization finishes;
     * handleGetRecordsRequest shows it again once records are requested.
     */
    public TargetedTitlesListPanel(Map<String, String> info) {
        // set the busy indicator while page is being loaded
        showBusyIndicator();

        // get the neptune security object from app
        security = NeptuneApplication.getApplication().getSecurity();
        // Null when the key is absent; exposed through getSpecificationName.
        specificationName = info.get("ContentComponent.Specification");

        // get the refresh period in seconds from configuration
        refreshPeriod = getRefreshPeriod(info);

        // Must run before initializeDataProvider, because initializeTable adds the table to
        // container and attaches actionListContainer, both built here.
        initWidgets();

        // initialize the table data provider and the table after that
        initializeDataProvider();

        // Created but not started; setSelected schedules it with refreshPeriod.
        refreshTimer = new Timer() {
            @Override
            public void run() {
                refreshView();
            }
        };

        // schedule final initializations after call stack is emptied
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // Runs after the current event handling finishes, and sizes the root container
                // from the window height.
                updateMainPanelSize();
            }
        });

        hideBusyIndicator();
    }

    /**
     * Does nothing until setSite has stored a site; both the timer and setSelected go through
     * here.
     */
    private void refreshView() {
        if (uiSite != null) {
            refreshView(uiSite);
        }
    }

    /**
     * @return - A widget to assemble all filter fields and search tools
     */
    private Widget getSearchWidget() {
        // This local panel shadows the container field and becomes the first child of that field
        // in initWidgets.
        VerticalPanel container = new VerticalPanel();
        HorizontalPanel mainPanel = new HorizontalPanel();
        mainPanel.addStyleName("cms_button_container");

        Label title = new Label(constants.filterListLabel());
        SimpleContainer simpleContainer = new SimpleContainer();
        simpleContainer.setWidget(title);
        simpleContainer.addStyleName("targeted-titles-filter-panel-header");

        container.add(simpleContainer);
        container.add(mainPanel);

        searchBox.setVisibleLength(40); // the visible character length of the box
        searchBox.setMaxLength(255); // the maximum number of characters allowed in the box

        // define handlers
        Label text = new Label(constants.textLabel());
        mainPanel.add(text);
        mainPanel.add(searchBox);
        // Enter in the text box does the same as the Filter button: it clears messages and reloads
        // the table.
        searchBox.addKeyDownHandler(new KeyDownHandler() {
            @Override
            public void onKeyDown(KeyDownEvent event) {
                // pressing ENTER (keycode 13), i.e. issuing search request
                if (event.getNativeKeyCode() == 13) {
                    // cleanup resets the message area, so messageArea must already be set.
                    cleanup();
                    // assetTable is still null until initialization finishes, so pressing Enter
                    // this early only clears the messages.
                    if (assetTable != null) {
                        assetTable.refresh();
                    }
                }
            }
        });

        // Filter button; it reloads the table, whose data provider can read the filters through
        // getTextFilter and getStatusFilter.
        Button search = new Button(constants.filterButton());
        search.removeStyleName("gwt-Button");
        search.addStyleName("ebBtn");
        search.addStyleName("ebBtn_color_darkBlue");
        search.addStyleName("search_button_icon");

        search.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                cleanup();
                if (assetTable != null) {
                    assetTable.refresh();
                }
            }
        });

        // Clear button: it empties the text box and selects the first status entry before
        // reloading, so the table comes back unfiltered.
        Button clear = new Button(constants.clearButton());
        clear.removeStyleName("gwt-Button");
        clear.addStyleName("ebBtn");
        clear.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                cleanup();
                searchBox.setText("");
                // Index 0 is the empty entry that clearQuickSearchData always adds first.
                statusFilter.setSelectedIndex(0);
                if (assetTable != null) {
                    assetTable.refresh();
                }
            }
        });

        Label status = new Label(constants.statusLabel());
        status.addStyleName("targeted-titles-filter-panel-label");
        mainPanel.add(status);
        mainPanel.add(statusFilter);
        mainPanel.add(search);
        mainPanel.add(clear);
        // Every widget has been added to mainPanel by this point, so the loop middle-aligns all of
        // them.
        for (int i = 0; i < mainPanel.getWidgetCount(); i++) {
            Widget w = mainPanel.getWidget(i);
            mainPanel.setCellVerticalAlignment(w, HasVerticalAlignment.ALIGN_MIDDLE);
        }
        // add new style name for the whole panel
        mainPanel.addStyleName("target-titles-filter-panel");
        return container;
    }

    /**
     * Rebuilds the status choices for a site type; uiSiteType must be non-null because equals is
     * called on it. Each label comes from constants.getString on the lowercased enum name and each
     * value is the enum name, so a constant ACTIVE would use key "active" and value "ACTIVE". Any
     * other type gets only the empty entry.
     */
    public void clearQuickSearchData(UISiteType uiSiteType) {
        searchBox.setText("");

        statusFilter.clear();
        statusFilter.addItem("", ""); // $NON-NLS-1$

        if (uiSiteType.equals(UISiteType.DISTRIBUTION) || uiSiteType.equals(UISiteType.MEDIAPATH_DISTRIBUTION)) {
            for (UIDistributionStatus item : UIDistributionStatus.values()) {
                statusFilter.addItem(constants.getString(item.name().toLowerCase()), item.name());
            }
        } else if (uiSiteType.equals(UISiteType.TRACKING)) {
            for (UITrackingStatus item : UITrackingStatus.values()) {
                statusFilter.addItem(constants.getString(item.name().toLowerCase()), item.name());
            }
        }
    }

    /**
     * @return The trimmed text value for {@link #searchBox}
     */
    public String getTextFilter() {
        // Surrounding spaces are dropped, so "  abc " filters on "abc".
        return searchBox.getText().trim();
    }

    /**
     * Returns "" when nothing is selected, otherwise the value of the selected entry (an enum
     * name, or "" for the empty entry).
     */
    public String getStatusFilter() {
        if (statusFilter.getSelectedItem() == null) {
            return "";
        }
        return statusFilter.getSelectedItem();
    }

    /**
     * Parses the configured seconds and converts them to milliseconds, raising anything under the
     * default to the default. "120" gives 120000 and "30" gives 60000. A missing key makes trim
     * throw on null and a non-number makes parseInt throw; both are caught and give 60000.
     */
    private int getRefreshPeriod(Map<String, String> info) {
        int refresh;
        String refreshPeriod = info.get(TARGETED_TITLES_LIST_PANEL_REFRESH_KEY);
        try {
            refresh = Integer.parseInt(refreshPeriod.trim());
            if (refresh < DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME) {
                refresh = DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME;
            }
        } catch (Exception e) {
            return DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME * 1000;
        }
        return refresh * 1000;
    }

    /**
     * Sets up the root container, and other widgets
     */
    private void initWidgets() {
        // The scroll container is the Composite's own widget, so initWidget must be given it
        // before it is used.
        rootContainer = new ScrollContainer();

        rootContainer.setStylePrimaryName(STYLE_NAME);
        initWidget(rootContainer);

        container = new VerticalContainer();
        container.add(getSearchWidget());

        // refresh() puts container back into rootContainer, restoring this layout.
        rootContainer.setWidget(container);
        container.setSpacing(SPACING);

        // The action bar is not added to container here; initializeTable attaches it to the
        // table's action area.
        actionListContainer = new HorizontalContainer();
        actionListContainer.addStyleName("cms_button_container");
        actionListContainer.setSpacing(SPACING);
        actionsListBox = new ListBoxWidget<String>(false);
        parameterListBox = new ListBoxWidget<String>(false);
        // Hidden until Run Template is chosen in the action list.
        parameterListBox.setVisible(false);
        // This multi-select box is never placed in a container; show(boolean) only enables or
        // disables it.
        multiSelectParameterListBox = new ListBoxWidget<String>(true);
        multiSelectParameterListBox.setVisible(false);

        goButton = new ButtonWidget(constants.goButtonName());
        // This panel handles the click itself in onClick.
        goButton.addClickHandler(this);
        goButton.removeStyleName("gwt-Button");
        goButton.addStyleName("ebBtn");
        goButton.addStyleName("ebBtn_color_green");

        actionListContainer.add(actionsListBox);
        actionListContainer.add(parameterListBox);
        actionListContainer.add(goButton);
    }

    /**
     * Initialize table data provider first and then load tables columns and data
     */
    private void initializeDataProvider() {
        // The data provider receives this panel as its view.
        dp = new TargetedTitlesTableDataProvider(this);
        // On failure the table is never built and assetTable stays null, so the filter buttons and
        // refresh leave the table untouched.
        dp.init(new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                // caught may be null, so only its message is appended when present.
                Window.alert(new StringBuilder("Failed to initialize Asset Table Data Provider. Reason: ").append(caught != null ? caught.getMessage() : "").toString());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                initializeTable();
            }
        });
    }

    /**
     * This method initializes the Asset Table and registers necessary event handlers
     */
    private void initializeTable() {
        // Builds the table over the initialized provider and wires paging and sorting into both
        // the provider and the table.
        assetTable = new Table<Long, TitleRecord>(dp);

        // register the paging feature with the data provider
        CookieStoreBasedPageFeatureImpl pageFeature = new CookieStoreBasedPageFeatureImpl("titleList");
        // The same page feature goes to the provider and to the table, so both use one page state;
        // "titleList" is the name passed to its cookie store.
        dp.setPageFeature(pageFeature);

        // register the sort feature with the data provider
        SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long, TitleRecord>(dp.getDefaultSortColumn(), dp.getDefaultSortOrder());
        for (Column<?, TitleRecord> sortableCol : dp.getSortableColumns()) {
            sortFeature.addSortableColumn(sortableCol);
        }
        dp.setSortFeature(sortFeature);

        // now register all the features with the table
        assetTable.addPageFeature(pageFeature);
        assetTable.addSortFeature(sortFeature);
        // Places the action list and Go button in the table's action area.
        assetTable.registerWidgetOnActionContainer(actionListContainer);
        // Appended after the search widget, so the table sits below the filters.
        container.add(assetTable);

        // load the columns and data into the Asset Table
        assetTable.initialize(new NeptuneAsyncCallback<Void>() {

            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                Window.alert(new StringBuilder("Failed to initialize Asset Table. Reason: ").append(caught != null ? caught.getMessage() : "").toString());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                // Loads the first page only after the columns have been initialized.
                assetTable.refresh();
            }
        });

    }

    public NeptuneSecurity getSecurity() {
        return security;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public Table<Long, TitleRecord> getAssetTable() {
        return assetTable;
    }

    /**
     * The widget this panel is attached to, or null while it is detached.
     */
    public Widget getParentContainer() {
        return this.getParent();
    }

    /**
     * Shows the exception's localized message as an error.
     */
    public void reportFailure(Throwable caught) {
        messageArea.setErrorMessage(caught.getLocalizedMessage());
    }

    public void reportFailure(String message) {
        messageArea.setErrorMessage(message);
    }

    /**
     * Clears the message area; callers rely on setMessageArea having been called.
     */
    public void cleanup() {
        messageArea.reset();
    }

    /**
     * Refreshes the view
     * 
     * @param infoMessage
     *            - The message to display after the view is refreshed
     */
    public void refresh(String infoMessage) {
        // Goes back to page 1 and the list view before reloading. It then restores the main
        // layout, shows the message and resets the action controls to their no-action state.
        if (assetTable != null) {
            assetTable.getPageFeature().setPageNumber(1);
            // if Asset Table is already created, bring the user back to the list view
            assetTable.showListView();
            assetTable.refresh();
        }
        rootContainer.setWidget(container);
        show(infoMessage);
        setWidgetForNoAction();
    }

    public void show(String infoMessage) {
        messageArea.setInfoMessage(infoMessage);
    }

    public boolean isSelectButtonVisible() {
        return selectButtonVisible;
    }

    public void setSelectButtonVisible(boolean selectButtonVisible) {
        this.selectButtonVisible = selectButtonVisible;
    }

    /**
     * Always null.
     */
    public IActionInput getInputToExecution() {
        return null;
    }

    /**
     * Get seleted local title ids for actions on selections
     * 
     * @return the List of Seleted Local Title Ids
     */
    public List<Long> getSeletedRecordIds() {
        // Maps each selected TitleRecord to its key; the table must already exist, because
        // getAssetTable() is dereferenced directly.
        List<TitleRecord> selectedIds = getAssetTable().getSelectedRecords();
        List<Long> ids = new ArrayList<Long>();
        for (TitleRecord tr : selectedIds) {
            ids.add(tr.getKey());
        }
        return ids;
    }

    /**
     * Passing true enables the Go button and the three list boxes, and false disables them.
     */
    public void show(boolean readOnly) {
        goButton.setEnabled(readOnly);
        actionsListBox.setEnabled(readOnly);
        parameterListBox.setEnabled(readOnly);
        multiSelectParameterListBox.setEnabled(readOnly);
    }

    @Override
    public String getName() {
        // Also used as the tab part of the history anchor in setSelected.
        return "TargetedTitles"; //$NON-NLS-1$
    }

    @Override
    public String getDisplayName() {
        return constants.targetedTitlesTabName();
    }

    @Override
    public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier crudNotifier) {
    }

    /**
     * On selection it records a history token for the site and tab without firing a history event,
     * starts the repeating refresh and refreshes once at once; on deselection it stops the timer.
     * GWT's scheduleRepeating cancels any earlier schedule, so selecting again does not stack
     * timers.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            if (uiSite != null) {
                History.newItem(Anchors.getAnchor(uiSite.getId().intValue(), uiSite.getParentId(), getName()), false);
            }
            refreshTimer.scheduleRepeating(refreshPeriod);
            refreshView();
        } else {
            refreshTimer.cancel();
        }
    }

    @Override
    public boolean setSite(UISite site, Map<String, String> params) {
        boolean retVal = false;

        if (site != null) {
            setUiSite(site);
            UISiteType uiSiteType = uiSite.getType();
            if (UISiteType.DISTRIBUTION.equals(uiSiteType) || UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType) || UISiteType.TRACKING.equals(uiSiteType)) {
                retVal = true;
                clearQuickSearchData(uiSiteType);
            }
        }
        return retVal;
    }

    /**
     * Refreshes the view
     * 
     * @param uiSite
     *            - The Site Object that will be used for refresh and to determine Site Type specific actions
     */
    public void refreshView(UISite uiSite) {
        // The parameter shadows the field. refresh runs first because it resets the action
        // controls; the bar is then hidden and shown again only through showActions for
        // non-logical sites.
        String infoMessage = null;
        refresh(infoMessage);
        actionListContainer.setVisible(false);
        if (uiSite != null) {
            final UISiteType uiSiteType = uiSite.getType();
            // Logical sites get an information message and keep the action bar hidden.
            if (UISiteType.LOGICAL.equals(uiSiteType)) {
                showSuccessMessage("Target Titles View is not applicable for Logical Site : " + uiSite.getName());
            } else {
                showActions(uiSite);
            }

        } else {
            // Reached only when called directly with null, because the no-argument refreshView
            // already skips a null site.
            showErrorMessage("Could not get Site data.");
        }
    }

    /**
     * Handle any error messages of this view
     * 
     * @param message
     *            - The error message
     */
    private void showErrorMessage(String message) {
        messageArea.setErrorMessage(message);
    }

    /**
     * Handle any information and status messages of this view
     * 
     * @param message
     *            - The information or status message
     */
    private void showSuccessMessage(String message) {
        messageArea.setInfoMessage(message);
    }

    /**
     * Shows the label/selection box for action/service selection and execution
     * 
     * @param uiSite
     *            - The Site Object for which actions are supposed to be shown
     */
    private void showActions(UISite uiSite) {
        // Rebuilds the action list from scratch with an empty first entry and adds only the
        // actions the site type and the user's roles allow. A distribution site gets Distribute,
        // Delete and Run Template, and a tracking site gets only Delete.
        if (uiSite != null) {
            parameterListBox.setVisible(false);
            actionsListBox.setVisible(false);
            goButton.setVisible(false);

            final UISiteType uiSiteType = uiSite.getType();

            actionsListBox.clear();
            actionsListBox.addItem("", ""); // $NON-NLS-1$

            /*
             * DISTRIBUTION Type sites should have DISTRIBUTE, DELETE, RUN TEMPLATE TRACKING Type sites should have DELETE action only
             */
            if (UISiteType.DISTRIBUTION.equals(uiSiteType) || UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)) {
                // DISTRIBUTE
                boolean isActive = uiSite.isActive();
                // Distribute needs both an active site and the distribute role.
                if (isActive && security.isUserInRole("Sites_Distribute")) {
                    actionsListBox.addItem("Distribute", ACTION_DISTRIBUTE); //$NON-NLS-1$
                }
                // DELETE
                if (security.isUserInRole("AssetManagement_Delete")) {
                    actionsListBox.addItem("Delete", ACTION_DELETE); //$NON-NLS-1$
                }
                // RUN TEMPLATE
                if (security.isUserInRole("WorkOrderManagement_Create")) {
                    actionsListBox.addItem("Run Template", ACTION_RUN_TEMPLATE); //$NON-NLS-1$ 
                }
                actionsListBox.setVisible(true);
            } else if (UISiteType.TRACKING.equals(uiSiteType)) {
                if (security.isUserInRole("AssetManagement_Delete")) {
                    actionsListBox.addItem("Delete", ACTION_DELETE); //$NON-NLS-1$
                }
                actionsListBox.setVisible(true);
            }

            // showActions runs on every refresh, so the handler added by the previous run is
            // removed before a new one is registered.
            if (actionsChangeRegistration != null) {
                actionsChangeRegistration.removeHandler();
            }
            // Enables Go for any non-empty choice. Choosing Run Template starts an asynchronous
            // fetch of template names; the parameter box is shown at once and filled when the
            // reply arrives.
            actionsChangeRegistration = actionsListBox.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    String actionSelected = actionsListBox.getSelectedItem();
                    if (!actionSelected.trim().isEmpty()) {
                        goButton.setEnabled(true);
                    } else {
                        goButton.setEnabled(false);
                    }

                    if (ACTION_RUN_TEMPLATE.equals(actionSelected)) {
                        siteService.getTemplateNames(new NeptuneAsyncCallback<List<String>>() {
                            public void onNeptuneFailure(Throwable caught) {
                                showErrorMessage(caught.getMessage());
                            }

                            @Override
                            public void onNeptuneSuccess(List<String> result) {
                                // Emptied on each reply so repeated selections do not accumulate
                                // template names.
                                parameterListBox.clear();
                                for (String templateName : result) {
                                    parameterListBox.addItem(templateName, templateName);
                                }
                            }
                        });
                        parameterListBox.setVisible(true);
                    } else {
                        parameterListBox.setVisible(false);
                    }
                }
            });

            goButton.setVisible(true);
            actionListContainer.setVisible(true);

            // Leaves the empty entry selected and Go disabled, so the user must choose an action
            // before Go works.
            setWidgetForNoAction();
        }
    }

    @Override
    public void onClick(ClickEvent event) {
        // Disabled to block a second submission. It is re-enabled here only when nothing is
        // selected; after a successful request, refresh disables it again through
        // setWidgetForNoAction.
        goButton.setEnabled(false);
        List<Long> selectedIds = getSeletedRecordIds();
        String action = actionsListBox.getSelectedItem();
        String templateName = parameterListBox.getSelectedItem();
        if (selectedIds != null && selectedIds.size() > 0) {
            executeAction(selectedIds, action, templateName);
        } else {
            showErrorMessage("Need selecting at least 1 Title Id to run an action.");
            goButton.setEnabled(true);
        }

    }

    /**
     * Dispatches on the action value and sends the request for the stored uiSite's id; an empty or
     * unknown action sends nothing.
     */
    public void executeAction(List<Long> selectedIds, String action, String templateName) {

        if (ACTION_DISTRIBUTE.equals(action)) {
            siteService.distributeImmediately(uiSite.getId(), selectedIds, new NeptuneAsyncCallback<DistributeTitlesResponse>() {
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(DistributeTitlesResponse result) {

                    StringBuilder sb = new StringBuilder();
                    // When no title was distributed, only the error message is shown and the view
                    // is not refreshed.
                    if (result.getDistributeTitleIds().isEmpty()) {
                        showErrorMessage(result.getErrorMsg());
                    } else {
                        // Partial success lists both groups, each id followed by ", ". With ids 5
                        // and 7 scheduled and 9 skipped the text is "Scheduled distribution of
                        // selected titles: 5, 7, \nSkipped distribution of selected titles: 9,
                        // \nReason: " plus the error message.
                        if (!result.getFailedIds().isEmpty()) {
                            sb.append("Scheduled distribution of selected titles: ");
                            for (Long successlocalId : result.getDistributeTitleIds()) {
                                sb.append(successlocalId.toString() + ", ");
                            }
                            sb.append("\nSkipped distribution of selected titles: ");
                            for (Long failedlocalId : result.getFailedIds()) {
                                sb.append(failedlocalId.toString() + ", ");
                            }

                            sb.append("\nReason: " + result.getErrorMsg());
                        } else if (result.getFailedIds().isEmpty()) {
                            sb.append("Scheduled distribution of selected titles.");
                        }
                        refresh(sb.toString());
                    }

                }
            });
        } else if (ACTION_DELETE.equals(action)) {
            siteService.deleteLocalTitles(uiSite.getId(), selectedIds, new NeptuneAsyncCallback<Void>() {
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    // The success message appears at once, and the refresh that resets to page 1
                    // and reloads runs one second later.
                    show("Success deleting selected titles.");
                    Timer timer = new Timer() {
                        @Override
                        public void run() {
                            refresh("Success deleting selected titles.");
                        }
                    };
                    timer.schedule(1000);

                }
            });
        } else if (ACTION_RUN_TEMPLATE.equals(action)) {
            // templateName is the value selected in the parameter box, which the change handler
            // fills only for Run Template.
            siteService.runTemplate(uiSite.getId(), selectedIds, templateName, new NeptuneAsyncCallback<Void>() {
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    refresh("Scheduled work orders for selected titles.");
                }
            });
        }
    }

    /**
     * Selects the empty action, empties and hides the template list and disables Go.
     */
    private void setWidgetForNoAction() {
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        goButton.setEnabled(false);
    }

    public boolean hasActions() {
        // The empty entry is always added, so only a further entry is a real action.
        if (actionsListBox.getItemCount() > 1) {
            return true;
        }
        return false;
    }

    private void showBusyIndicator() {
        busyIndicator.center();
    }

    private void hideBusyIndicator() {
        busyIndicator.hide();

    }

    /**
     * The three handleGetRecords methods show the busy indicator when records are requested and
     * hide it on success or failure; the records themselves are not used here.
     */
    public void handleGetRecordsRequest() {
        showBusyIndicator();
    }

    public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {
        hideBusyIndicator();
    }

    public void handleGetRecordsFailureResponse(Throwable caught) {
        hideBusyIndicator();
    }

    public UISite getUiSite() {
        return uiSite;
    }

    public void setUiSite(UISite uiSite) {
        this.uiSite = uiSite;
    }

    /**
     * While attached, every window resize recomputes the root container height.
     */
    @Override
    protected void onLoad() {
        super.onLoad();

        windowRegistration = Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
                updateMainPanelSize();
            }
        });
    }

    @Override
    protected void onUnload() {
        // remove the window resize handler added in onLoad
        windowRegistration.removeHandler();
        // onUnload assumes onLoad registered the handler; the field is cleared so the next onLoad
        // stores a fresh registration.
        windowRegistration = null;

        super.onUnload();
        // Stops the periodic refresh so a detached panel no longer reloads the table.
        refreshTimer.cancel();
        busyIndicator.hide();
    }

    @Override
    public void setMessageArea(MessageArea messageArea) {
        // Must be called before any method that shows or clears messages, since none of them check
        // for null.
        this.messageArea = messageArea;

    }

    /**
     * Sets the root container height to the window's client height minus 250 pixels, so 1000 gives
     * "750px".
     */
    protected void updateMainPanelSize() {
        // set size for rootContainer
        int offsetHeight = MAIN_PANEL_OFFSET_HEIGHT;
        rootContainer.setHeight(new StringBuilder(String.valueOf(Window.getClientHeight() - offsetHeight)).append("px").toString());
    }

}
