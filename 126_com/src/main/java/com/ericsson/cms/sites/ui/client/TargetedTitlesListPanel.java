/*
 * Tab panel that lists the titles targeted to one site in a paged, sortable table, with an action
 * bar to distribute, delete or run a template on the selected titles. The constructor builds the
 * widgets and starts an asynchronous chain: the data provider initializes, then the table is
 * created and initialized, then it loads its first page. setSite stores the site, and setSelected
 * starts a repeating timer that re-renders the view. Each re-render resets paging, rebuilds the
 * role-gated action list and writes messages to a MessageArea supplied through setMessageArea.
 * Clicking Go sends the chosen action with the selected record keys to the site service and
 * refreshes the table on success.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.SitesConstants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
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
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements ClickHandler itself so that the Go button, registered in initWidgets, routes its
 * clicks to onClick; the IView record-request hooks toggle the busy indicator.
 */
public class TargetedTitlesListPanel extends Composite implements IView, ISiteTab, ClickHandler {

    /**
     * Height in pixels
     */
    private static final int MAIN_PANEL_OFFSET_HEIGHT = 250;


    private static final String STYLE_NAME = "content-TitleListPanel";

    private static final int SPACING = 2; // in pixels

    private ScrollContainer rootContainer;
    private VerticalContainer container;

    private NeptuneSecurity security;
    private String specificationName;

    /**
     * Centered while records are fetched and hidden on the response, on initialization failures
     * and on unload.
     */
    private final BusyIndicator busyIndicator = new BusyIndicator();
    private MessageArea messageArea;

    private boolean selectButtonVisible = false;
    private Table<Long, TitleRecord> assetTable;
    private TargetedTitlesTableDataProvider dp;

    private ButtonWidget goButton;
    private ListBoxWidget<String> actionsListBox;
    private ListBoxWidget<String> parameterListBox;
    private ListBoxWidget<String> multiSelectParameterListBox;
    private HorizontalContainer actionListContainer;


    /**
     * Values stored behind the action list entries; onClick and executeAction dispatch on these
     * strings.
     */
    private static final String ACTION_DISTRIBUTE = "DISTRIBUTE";
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_RUN_TEMPLATE = "RUN_TEMPLATE";
    /**
     * Key looked up in the constructor's info map for the auto-refresh period, given in seconds.
     */
    private String TARGETED_TITLES_LIST_PANEL_REFRESH_KEY = "site.targetedtitles.refreshTime";
    //The auto refresh time in seconds
    private int DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME = 60;

    @SuppressWarnings("unused")
    ButtonClickListener actionButtonHandler = null;
    boolean useMultiSelectParameters = false;

    private SitesConstants constants = (SitesConstants) GWT.create(SitesConstants.class);
    private IUISiteServiceAsync siteService = GWT.create(IUISiteService.class);

    private Timer refreshTimer;
    /**
     * Auto-refresh interval in milliseconds as computed by getRefreshPeriod, which keeps it at
     * 60000 or more.
     */
    private int refreshPeriod;

    /**
     * Set by setSite; the timer-driven refreshView does nothing while it is null.
     */
    private UISite uiSite;
    private HandlerRegistration windowRegistration = null;
    private HandlerRegistration actionsChangeRegistration = null;

    /**
     * info must not be null; a missing specification entry just leaves specificationName null.
     */
    public TargetedTitlesListPanel(Map<String, String> info) {

        showBusyIndicator();

        this.security = NeptuneApplication.getApplication().getSecurity();
        this.specificationName = (String) info.get("ContentComponent.Specification");
        refreshPeriod = getRefreshPeriod(info);

        initWidgets();
        initializeDataProvider();

        // Re-renders the current site each period; setSelected starts and stops it and onUnload
        // cancels it.
        refreshTimer = new Timer()
        {
            @Override
            public void run() {
                refreshView();
            }
        };

        // Size the main panel once the widget has been attached
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            @Override
            public void execute() {
                // Deferred so the height is computed after the current event loop finishes; the
                // resize handler from onLoad keeps it current afterwards.
                updateMainPanelSize();
            }
        });

        // Hidden once the synchronous setup returns; the data provider and table initialization
        // started above complete later in their callbacks.
        hideBusyIndicator();

    }

    /**
     * A no-op until setSite has stored a site, so timer ticks before that do nothing.
     */
    private void refreshView() {
        if (uiSite != null) {
            refreshView(uiSite);
        }
    }

    /**
     * Reads the period in seconds, raises values below 60 to 60 and returns milliseconds: "90"
     * gives 90000, "15" gives 60000, and a missing value (trim on null) or non-numeric text throws
     * inside the try and falls back to 60000.
     */
    private int getRefreshPeriod(Map<String, String> info)
    {
        int refresh;
        String refreshPeriod = info.get(TARGETED_TITLES_LIST_PANEL_REFRESH_KEY);
        try
        {
            refresh = Integer.parseInt(refreshPeriod.trim());
            if ( refresh < DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME)
            {
                refresh = DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME;
            }
        }
        catch (Exception ex)
        {
            return DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME * 1000;
        }

        return refresh * 1000;
    }

    /**
     * Builds the scroll root, the inner vertical container and an action bar of the actions list,
     * the single-select parameter list and the Go button; the bar is attached later through the
     * table in initializeTable.
     */
    private void initWidgets() {
        // Make the rootContainer put vertical scroll bar on demand
        rootContainer = new ScrollContainer();

        rootContainer.setStylePrimaryName(STYLE_NAME);
        // Composite requires initWidget before the panel is used; rootContainer becomes the widget
        // this panel displays.
        initWidget(rootContainer);

        // Add main container
        container = new VerticalContainer();
        rootContainer.setWidget(container);
        container.setSpacing(SPACING);

        actionListContainer = new HorizontalContainer();
        actionListContainer.setSpacing(SPACING);

        actionsListBox = new ListBoxWidget<String>(false);
        parameterListBox = new ListBoxWidget<String>(false);
        parameterListBox.setVisible(false);

        multiSelectParameterListBox = new ListBoxWidget<String>(true);
        multiSelectParameterListBox.setVisible(false);

        goButton = new ButtonWidget(constants.goButtonName());
        goButton.addClickHandler(this);

        goButton.addStyleDependentName("do-button");

        actionListContainer.add(actionsListBox);
        actionListContainer.add(parameterListBox);
        actionListContainer.add(goButton);
    }

    /**
     * The provider receives this panel as its view; the table is built only after provider init
     * succeeds, so on failure assetTable stays null.
     */
    private void initializeDataProvider() {
        dp = new TargetedTitlesTableDataProvider(this);
        dp.init(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                Window.alert("Failed to initialize Asset Table Data Provider. Reason: " + (caught != null ? caught.getMessage() : ""));
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                initializeTable();
            }
        });
    }

    /**
     * Page and sort features are set on the provider and added to the table before initialize, and
     * the first page is requested only after initialize succeeds.
     */
    private void initializeTable() {
        assetTable = new Table<Long, TitleRecord>(dp);

        // Paging state is kept under the name "titleList".
        CookieStoreBasedPageFeatureImpl pageFeature = new CookieStoreBasedPageFeatureImpl("titleList");
        dp.setPageFeature(pageFeature);

        SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long, TitleRecord>(
                dp.getDefaultSortColumn(), dp.getDefaultSortOrder());

        // The sortable columns come from the provider, so sorting matches what it can serve.
        for (Column<?, TitleRecord> sortableCol : dp.getSortableColumns()) {
            sortFeature.addSortableColumn(sortableCol);
        }

        dp.setSortFeature(sortFeature);

        assetTable.addPageFeature(pageFeature);
        assetTable.addSortFeature(sortFeature);

        // The action bar is shown together with the table; it is never added to the container
        // directly.
        assetTable.registerWidgetOnActionContainer(actionListContainer);

        container.add(assetTable);

        assetTable.initialize(new NeptuneAsyncCallback<Void>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                Window.alert("Failed to initialize Asset Table. Reason: " + (caught != null ? caught.getMessage() : ""));
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                assetTable.refresh();
            }
        });
    }

    @Override
    public NeptuneSecurity getSecurity() {
        return security;
    }

    @Override
    public String getSpecificationName() {
        return specificationName;
    }

    @Override
    public Table<Long, TitleRecord> getAssetTable() {
        return assetTable;
    }

    public Widget getParentContainer() {
        return this.getParent();
    }

    /**
     * Shows the localized message; messageArea must already be set.
     */
    public void reportFailure(Throwable caught) {
        messageArea.setErrorMessage(caught.getLocalizedMessage());
    }

    @Override
    public void cleanup() {
        messageArea.reset();
    }

    /**
     * Resets the table to page 1 in list view and reloads it when the table exists, then shows the
     * given info message; refreshView passes null.
     */
    @Override
    public void refresh(String infoMessage) {
        if (assetTable != null) {
            assetTable.getPageFeature().setPageNumber(1);
            assetTable.showListView();
            assetTable.refresh();
        }
        // Reinstates container as the scroll content on every refresh.
        rootContainer.setWidget(container);
        show(infoMessage);
    }

    public void show(String infoMessage) {
        messageArea.setInfoMessage(infoMessage);
    }

    @Override
    public boolean isSelectButtonVisible() {
        return selectButtonVisible;
    }

    @Override
    public void setSelectButtonVisible(boolean selectButtonVisible) {
        this.selectButtonVisible = selectButtonVisible;
    }

    @Override
    public IActionInput getInputToExecution() {
        return null;
    }

    /**
     * Collects the keys of the currently selected rows, giving an empty list when none are
     * selected; the table must already exist.
     */
    @Override
    public List<Long> getSeletedRecordIds() {
        List<TitleRecord> selectedIds = getAssetTable().getSelectedRecords();
        List<Long> ids = new ArrayList<Long>();
        for (TitleRecord tr : selectedIds) {
            ids.add(tr.getKey());
        }
        return ids;
    }

    @Override
    public void show(boolean readOnly) {
        goButton.setEnabled(readOnly);

        actionsListBox.setEnabled(readOnly);
        parameterListBox.setEnabled(readOnly);
        multiSelectParameterListBox.setEnabled(readOnly);
    }

    /**
     * Fixed tab name, also used as the last part of the history anchor built in setSelected.
     */
    @Override
    public String getName() {
        return "Targeted Titles";
    }

    @Override
    public String getDisplayName() {
        return constants.targetedTitlesTabName();
    }

    @Override
    public void setCRUDNotifier(final SitesTabContainer.SiteCRUDNotifier crudNotifier) {
        //Not Implemented. Not used here. No Need to add any code here
    }

    /**
     * Selecting records a history token for the site's id, parent id and tab name without firing
     * history events (second argument false), starts the repeating refresh and refreshes at once
     * instead of waiting one period; deselecting only stops the timer.
     */
    @Override
    public void setSelected(boolean selected)
    {
        if ( selected )
        {
            if (uiSite != null)
            {
                History.newItem(Anchors.getAnchor(
                        uiSite.getId().intValue(),
                        uiSite.getParentId(),
                        this.getName()
                       ), false);
            }
            refreshTimer.scheduleRepeating(refreshPeriod);
            refreshView();

        }
        else
        {
            refreshTimer.cancel();

        }

    }

	@Override
	public boolean setSite(final UISite site, final Map<String, String> params) {
		boolean retVal = false;
		if (site != null) {
			setUiSite(site);
			UISiteType uiSiteType = this.uiSite.getType();

			if (UISiteType.DISTRIBUTION.equals(uiSiteType)
					|| UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)
					||  UISiteType.TRACKING.equals(uiSiteType)) {
				retVal = true;
			}
		}
		return retVal;
	}

    /**
     * Each call resets the table and clears the info text through refresh(null), then hides the
     * action bar. A logical site gets an explanatory message, any other site gets its actions
     * rebuilt, and a null site gets an error.
     */
    public void refreshView(UISite uiSite) {
        String infoMessage = null;
        refresh(infoMessage);

        actionListContainer.setVisible(false);

        if (uiSite != null) {
            UISiteType uiSiteType = uiSite.getType();
            if (UISiteType.LOGICAL.equals(uiSiteType)) {
                showSuccessMessage("Target Titles View is not applicable for Logical Site : " + uiSite.getName());
            } else {
                showActions(uiSite);
            }
        } else {
            showErrorMessage("Could not get Site data.");
        }
    }

    private void showErrorMessage(String message) {

        messageArea.setErrorMessage(message);
    }


    private void showSuccessMessage(String message) {

        messageArea.setInfoMessage(message);
    }


    /**
     * Rebuilds the action list from scratch. Distribution and mediapath distribution sites offer
     * Distribute only when the site is active and the user has Sites_Distribute, plus Delete and
     * Run Template by role. Tracking sites offer only Delete, gated by Sites_Delete. Other types
     * keep just the blank entry with the list hidden.
     */
    private void showActions(final UISite uiSite) {
        if (uiSite != null) {

            parameterListBox.setVisible(false);
            actionsListBox.setVisible(false);
            goButton.setVisible(false);
            actionsListBox.clear();

            // Blank first entry keeps Go disabled until a real action is picked, and hasActions
            // counts past it.
            actionsListBox.addItem("", "");

            UISiteType uiSiteType = uiSite.getType();
            if ( UISiteType.DISTRIBUTION.equals(uiSiteType) ||
                    UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType) ) {

                boolean isActive = uiSite.isActive();
                if (isActive)
                {
                    if (security.isUserInRole("Sites_Distribute") )
                    {
                        actionsListBox.addItem("Distribute"
                                , ACTION_DISTRIBUTE);
                    }
                }

                if (security.isUserInRole("AssetManagement_Delete")) {
                    actionsListBox.addItem("Delete", ACTION_DELETE);
                }

                if (security.isUserInRole("WorkOrderManagement_Create")) {
                    actionsListBox.addItem("Run Template", ACTION_RUN_TEMPLATE);
                }

                actionsListBox.setVisible(true);
            } else if ( UISiteType.TRACKING.equals(uiSiteType) )
            {
                if ( security.isUserInRole("Sites_Delete")) {
                    actionsListBox.addItem("Delete", ACTION_DELETE);
                }

                actionsListBox.setVisible(true);
            }

            // A new change handler is added on every rebuild, and the earlier one is removed.
            if (actionsChangeRegistration != null) {
                actionsChangeRegistration.removeHandler();
            }
            // Go is enabled only for a non-blank choice. Run Template asks the site service for
            // this site's template names and shows the parameter list right away, filling it when
            // the reply arrives; any other choice hides the list.
            actionsChangeRegistration = actionsListBox.addChangeHandler(new ChangeHandler() {
                @Override
                public void onChange(ChangeEvent event) {
                    String actionSelected = actionsListBox.getSelectedItem();

                    if (!actionSelected.trim().isEmpty())
                    {
                        goButton.setEnabled(true);
                    }
                    else
                    {
                        goButton.setEnabled(false);
                    }
                    if (ACTION_RUN_TEMPLATE.equals(actionSelected)) {
                        siteService.getTemplateNames(uiSite.getId(), new NeptuneAsyncCallback<List<String>>() {


                            @Override
                            public void onNeptuneFailure(Throwable caught) {
                                showErrorMessage(caught.getMessage());
                            }

                            @Override
                            public void onNeptuneSuccess(List<String> result) {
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

            // Leaves no action selected and Go disabled, so a rebuild discards any earlier choice.
            setWidgetForNoAction();
        }
    }

    /**
     * Reads the selected rows, action and template at click time; with no rows selected it only
     * shows an error and sends nothing.
     */
    @Override
    public void onClick(ClickEvent event) {

        List<Long> selectedIds = getSeletedRecordIds();
        String action = actionsListBox.getSelectedItem();
        String templateName = parameterListBox.getSelectedItem();

        if ( (selectedIds != null) && (selectedIds.size() > 0) ) {
            executeAction(selectedIds, action, templateName);
        } else {
            showErrorMessage("Need selecting at least 1 Title Id to run an action.");
        }
    }

    /**
     * Dispatches on the action value, and a blank or unknown action sends nothing; templateName is
     * sent only for Run Template. Each success shows a confirmation, refreshes the table and
     * resets the controls, while a failure only shows the error and keeps the current selection.
     */
    public void executeAction(List<Long> selectedIds, String action, String templateName)
    {
        if (ACTION_DISTRIBUTE.equals(action)) {
            siteService.distributeImmediately(uiSite.getId(), selectedIds, new NeptuneAsyncCallback<Void>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    showSuccessMessage("Scheduled distribution of selected titles.");
                    assetTable.refresh();
                    setWidgetForNoAction();
                }
            });
        } else if (ACTION_DELETE.equals(action)) {
            siteService.deleteLocalTitles(uiSite.getId(), selectedIds, new NeptuneAsyncCallback<Void>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    showSuccessMessage("Success deleting selected titles.");
                    assetTable.refresh();
                    setWidgetForNoAction();
                }
            });
        } else if (ACTION_RUN_TEMPLATE.equals(action)) {
            siteService.runTemplate(uiSite.getId(), selectedIds, templateName, new NeptuneAsyncCallback<Void>() {

                @Override
                public void onNeptuneFailure(Throwable caught) {
                    showErrorMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    showSuccessMessage("Scheduled work orders for selected titles.");
                    assetTable.refresh();
                    setWidgetForNoAction();
                }
            });
        }
    }

    /**
     * Selects the blank entry, empties and hides the template list and disables Go.
     */
    private void setWidgetForNoAction() {
        actionsListBox.setSelectedItem("");
        parameterListBox.clear();
        parameterListBox.setVisible(false);
        goButton.setEnabled(false);
    }

    /**
     * More than one item means at least one real action beyond the blank entry; for example, a
     * tracking site whose user lacks Sites_Delete has 1 item, so the result is false.
     */
    public boolean hasActions() {
        return (actionsListBox.getItemCount() > 1);
    }

    private void showBusyIndicator() {
        busyIndicator.center();
    }

    private void hideBusyIndicator() {
        busyIndicator.hide();
    }

    /**
     * Record-fetch hooks: the busy indicator is shown on request and hidden on either a success or
     * a failure response.
     */
    @Override
    public void handleGetRecordsRequest() {
        showBusyIndicator();
    }

    @Override
    public void handleGetRecordsSuccessResponse(List<TitleRecord> records) {
        hideBusyIndicator();
    }

    @Override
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
     * Registers a window resize handler on each attach; onUnload removes it again.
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

    /**
     * Also cancels the refresh timer so that a detached panel stops polling, and hides any visible
     * busy indicator.
     */
    @Override
    protected void onUnload() {
        windowRegistration.removeHandler();
        windowRegistration = null;
        super.onUnload();
        refreshTimer.cancel();

        busyIndicator.hide();
    }

    /**
     * messageArea has no default, so this must be called before any refresh or message method
     * runs.
     */
    @Override
    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
    }


    /**
     * Example: a client height of 900 gives a container height of 650px.
     */
    protected void updateMainPanelSize() {
        int offsetHeight = MAIN_PANEL_OFFSET_HEIGHT;
        rootContainer.setHeight((Window.getClientHeight() - offsetHeight) + "px");
    }

}
