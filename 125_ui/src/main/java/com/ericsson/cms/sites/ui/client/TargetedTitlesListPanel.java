/*
 * Shows the titles targeted at a site as a GWT tab: a filter row with text and status inputs, a
 * paged and sortable table, and an action dropdown with a Go button. The constructor builds the
 * widgets and then initialises the data provider asynchronously; when that succeeds the table is
 * built, initialised, and asked for its first page. setSite stores the site and rebuilds the
 * status options. setSelected starts a repeating timer that calls refreshView, which resets the
 * table and rebuilds the action list for the current site. setMessageArea must be called before
 * any refresh, cleanup or error report, because each of those writes to the message area.
 */
package com.ericsson.cms.sites.ui.client;

import com.ericsson.cms.sites.ui.client.entities.UISite;
import com.ericsson.cms.sites.ui.client.entities.UISiteType;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesConstants;
import com.ericsson.cms.sites.ui.client.i18n.I18nSitesMessages;
import com.ericsson.cms.ui.common.client.widgets.QuickSearchTextBox;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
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
import com.sysavio.cms.portal.content.client.model.UiServiceItem;
import com.sysavio.cms.portal.content.client.services.title.DeleteService;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ActionListDataProvider;
import com.sysavio.cms.portal.content.client.tab.list.actionlist.ServiceMap;
import com.sysavio.cms.portal.content.client.tab.list.goButton.ButtonClickListener;
import com.sysavio.cms.portal.ui.title.client.model.title.UIDistributionStatus;
import com.sysavio.cms.portal.ui.title.client.model.title.UITrackingStatus;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.ITitleService;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IView;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.ServiceLoader;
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

public class TargetedTitlesListPanel extends Composite implements IView,
		ISiteTab {
	/**
	 * Pixels subtracted from the window's client height by updateMainPanelSize to size the scroll
	 * container.
	 */
	private static final int MAIN_PANEL_OFFSET_HEIGHT = 250;

	private static final String STYLE_NAME = "content-TitleListPanel";

	/**
	 * Percent widths forced onto the header cells of the title id and failure reason columns by
	 * adjustTableColumnWidth.
	 */
	private static final int COLUMN_WIDTH_ID = 5;
	private static final int COLUMN_WIDTH_FAILURE_REASON = 25;

	// The standard spacing between elements.
	private static final int SPACING = 2;

	private ScrollContainer rootContainer;

	private VerticalContainer container;

	private NeptuneSecurity security;
	private ServiceLoader serviceLoader;

	private String specificationName;

	/**
	 * Created when the field is initialised so the constructor can show it before any other setup
	 * runs.
	 */
	private final BusyIndicator busyIndicator = new BusyIndicator();

	private MessageArea messageArea;
	private boolean selectButtonVisible = false;
	private Table<Long, TitleRecord> assetTable;
	private TargetedTitlesTableDataProvider dp;
	ButtonWidget goButton;
	private TextBox searchBox = new QuickSearchTextBox();
	private ListBoxWidget<String> statusFilter = new ListBoxWidget<String>();

	ListBoxWidget<String> actionsListBox;

	/**
	 * showActions runs on every refresh, so this flag makes sure the change handler is added to
	 * actionsListBox only once.
	 */
	private boolean changeHandlerAttachedForActionList = false;

	ListBoxWidget<String> parameterListBox;

	private HorizontalContainer actionListContainer;

	/**
	 * Key in the constructor's info map whose value is the refresh period in seconds.
	 */
	private static final String TARGETED_TITLES_LIST_PANEL_REFRESH_KEY = "site.targetedtitles.refreshTime";
	private static final int DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME = 60; // 60
																					// seconds
	private I18nSitesConstants constants = new I18nSitesConstants();
	private I18nSitesMessages messages = new I18nSitesMessages();

	private Timer refreshTimer;
	/**
	 * Holds milliseconds, as returned by getRefreshPeriod, for Timer.scheduleRepeating.
	 */
	private int refreshPeriod;
	private UISite uiSite;
	/**
	 * Set in onLoad and removed and cleared in onUnload, so the resize handler lives only while
	 * the panel is attached.
	 */
	private HandlerRegistration windowRegistration = null;

	/**
	 * Shared by the action item provider, the Go button listener and the action change handler,
	 * which uses it to turn a selected class name into a service class.
	 */
	ServiceMap serviceMap = new ServiceMap();
	private List<UiServiceItem> uiServiceItems;

	public TargetedTitlesListPanel(Map<String, String> info) {
		// Shown and hidden around synchronous setup only; the asynchronous table setup started
		// below can still hide it again on failure.
		showBusyIndicator();

		security = NeptuneApplication.getApplication().getSecurity();
		serviceLoader = NeptuneApplication.getApplication().getServiceLoader();

		// Null when the key is absent from the info map.
		specificationName = info.get("ContentComponent.Specification");
		refreshPeriod = getRefreshPeriod(info);
		ActionListDataProvider<ITitleService> listItemProvider = new ActionListDataProvider<ITitleService>(
				ITitleService.class, serviceLoader, false, true, true);
		// These items become the entries of actionsListBox each time showActions runs.
		uiServiceItems = listItemProvider.getItems(serviceMap);
		// Widgets must exist first, because initializeTable later adds the table to container and
		// registers actionListContainer with it.
		initWidgets();
		initializeDataProvider();

		// The timer is only created here; setSelected starts and cancels it.
		refreshTimer = new Timer() {
			@Override
			public void run() {
				refreshView();
			}
		};

		// Deferred so the height is computed after the current event cycle, once the panel can be
		// placed in the page.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				updateMainPanelSize();
			}
		});
		hideBusyIndicator();
	}

	/**
	 * Does nothing until setSite has stored a site.
	 */
	private void refreshView() {
		if (uiSite != null) {
			refreshView(uiSite);
		}

	}

	/**
	 * Builds a header label above one row holding the text box, the status list, and the Filter
	 * and Clear buttons.
	 */
	private Widget getSearchWidget() {
		VerticalPanel container = new VerticalPanel();

		HorizontalPanel mainPanel = new HorizontalPanel();
		mainPanel.addStyleName("cms_button_container");

		Label title = new Label(constants.filterListLabel());

		SimpleContainer simpleContainer = new SimpleContainer();
		simpleContainer.setWidget(title);
		simpleContainer.addStyleName("targeted-titles-filter-panel-header");

		container.add(simpleContainer);

		container.add(mainPanel);
		searchBox.setVisibleLength(40);
		Label text = new Label(constants.textLabel());
		mainPanel.add(text);
		mainPanel.add(searchBox);
		searchBox.addKeyDownHandler(new KeyDownHandler() {
			public void onKeyDown(KeyDownEvent event) {
				// Enter acts like the Filter button: it clears messages and reloads the table;
				// getTextFilter and getStatusFilter expose the current box values.
				if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER) {
					cleanup();
					// The table is null until the data provider and table have finished their
					// asynchronous initialisation.
					if (assetTable != null) {
						assetTable.refresh();
					}
				}
			}
		});

		Button search = new Button(constants.filterButton());
		search.removeStyleName("gwt-Button");
		search.addStyleName("ebBtn");
		search.addStyleName("ebBtn_color_darkBlue");
		search.addStyleName("search_button_icon");
		search.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cleanup();
				if (assetTable != null) {
					assetTable.refresh();
				}
			}
		});
		Button clear = new Button(constants.clearButton());
		clear.removeStyleName("gwt-Button");
		clear.addStyleName("ebBtn");
		clear.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				cleanup();
				searchBox.setText("");
				// Index 0 is the blank entry that clearQuickSearchData always puts first.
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

		// Vertically center every widget in the row
		for (int i = 0; i < mainPanel.getWidgetCount(); i++) {
			Widget w = mainPanel.getWidget(i);
			mainPanel.setCellVerticalAlignment(w,
					HasVerticalAlignment.ALIGN_MIDDLE);
		}
		mainPanel.addStyleName("target-titles-filter-panel");
		return container;
	}

	/**
	 * Clears the text and rebuilds the status options with a blank first entry. Distribution and
	 * mediapath distribution sites get the distribution statuses, tracking sites the tracking
	 * statuses, and any other type only the blank entry. Each option's label is the constants
	 * string keyed by the lower-cased enum name, and its value is the enum name itself. The site
	 * type must not be null.
	 */
	public void clearQuickSearchData(UISiteType uiSiteType) {
		searchBox.setText("");
		statusFilter.clear();
		statusFilter.addItem("", "");
		if (uiSiteType.equals(UISiteType.DISTRIBUTION)
				|| uiSiteType.equals(UISiteType.MEDIAPATH_DISTRIBUTION)) {
			for (UIDistributionStatus item : UIDistributionStatus.values()) {
				statusFilter.addItem(
						constants.getString(item.name().toLowerCase()),
						item.name());
			}
		} else if (uiSiteType.equals(UISiteType.TRACKING)) {
			for (UITrackingStatus item : UITrackingStatus.values()) {
				statusFilter.addItem(
						constants.getString(item.name().toLowerCase()),
						item.name());
			}
		}
	}

	public String getTextFilter() {
		// Surrounding spaces are dropped, so "  abc " becomes "abc".
		return searchBox.getText().trim();
	}

	public String getStatusFilter() {
		// Returns an empty string rather than null when nothing is selected.
		if (statusFilter.getSelectedItem() == null) {
			return "";
		} else {
			return statusFilter.getSelectedItem();
		}
	}

	/**
	 * Converts the configured seconds to milliseconds, raising anything below 60 up to 60. A
	 * missing key makes trim throw, and that, like a parse failure, is caught and yields the 60
	 * second default. Examples: "30" gives 60000, "90" gives 90000, "abc" gives 60000.
	 */
	private int getRefreshPeriod(Map<String, String> info) {

		String refreshPeriod = info
				.get(TARGETED_TITLES_LIST_PANEL_REFRESH_KEY);

		int refresh;
		try {
			refresh = Integer.parseInt(refreshPeriod.trim());// Read seconds
			if (refresh < 60) {
				refresh = 60;
			}
		} catch (Exception e) {
			return 1000 * DEFAULT_TARGETED_TITLES_LIST_PANEL_REFRESH_TIME;
		}

		return (refresh * 1000);// return in gwt timer format... ms

	}

	private void initWidgets() {

		rootContainer = new ScrollContainer();
		rootContainer.setStylePrimaryName(STYLE_NAME);
		// initWidget binds the scroll container as this composite's root widget.
		initWidget(rootContainer);

		container = new VerticalContainer();
		container.add(getSearchWidget());
		rootContainer.setWidget(container);
		container.setSpacing(SPACING);

		// Not added to container here; initializeTable hands it to the table through
		// registerWidgetOnActionContainer.
		actionListContainer = new HorizontalContainer();
		actionListContainer.addStyleName("cms_button_container");
		actionListContainer.setSpacing(SPACING);

		// Actions List
		actionsListBox = new ListBoxWidget(false);
		parameterListBox = new ListBoxWidget(false);
		// Hidden until a selected action returns parameters.
		parameterListBox.setVisible(false);

		// Actions List button
		goButton = new ButtonWidget(constants.goButtonName());
		goButton.removeStyleName("gwt-Button");
		goButton.addStyleName("ebBtn");
		goButton.addStyleName("ebBtn_color_green");

		// The listener shares both list boxes, this view and serviceMap, so it acts on whatever
		// action and parameter are selected when Go is clicked.
		ButtonClickListener actionButtonHandler = new ButtonClickListener(
				actionsListBox, parameterListBox, this, serviceMap);
		goButton.addClickHandler(actionButtonHandler);

		actionListContainer.add(actionsListBox);
		actionListContainer.add(parameterListBox);
		actionListContainer.add(goButton);
	}

	/**
	 * On failure the busy indicator is hidden and an alert is shown, with the reason appended only
	 * when a throwable is given; on success the table is built.
	 */
	private void initializeDataProvider() {
		dp = new TargetedTitlesTableDataProvider(this);
		dp.init(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();

				Window.alert(messages.errFailedToInitializeAssetTableDP()
						+ (caught != null ? messages.errReason(caught
						.getMessage()) : ""));
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				initializeTable();
			}
		});
	}

	/**
	 * Both features are created and attached to the data provider and to the table before
	 * initialize is called. Column widths are set right after the table is created because that
	 * step needs its header widgets. The page feature is cookie backed under the name "titleList".
	 */
	private void initializeTable() {
		assetTable = new Table<Long, TitleRecord>(dp);
		adjustTableColumnWidth();
		CookieStoreBasedPageFeatureImpl pageFeature = new CookieStoreBasedPageFeatureImpl("titleList");
		dp.setPageFeature(pageFeature);

		SortFeatureImpl<Long, TitleRecord> sortFeature = new SortFeatureImpl<Long, TitleRecord>(
				dp.getDefaultSortColumn(), dp.getDefaultSortOrder());
		for (Column<?, TitleRecord> sortableCol : dp.getSortableColumns()) {
			sortFeature.addSortableColumn(sortableCol);
		}
		dp.setSortFeature(sortFeature);

		assetTable.addPageFeature(pageFeature);
		assetTable.addSortFeature(sortFeature);
		assetTable.registerWidgetOnActionContainer(actionListContainer);

		container.add(assetTable);

		// On success the first page is fetched. On failure the busy indicator is hidden and the
		// user is alerted.
		assetTable.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				hideBusyIndicator();

				Window.alert(messages.errFailedToInitializeAssetTableDP()
						+ (caught != null ? messages.errReason(caught
						.getMessage()) : ""));
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				assetTable.refresh();
			}
		});
	}

	/**
	 * Adjust column width for specific columns in this list
	 */
	private void adjustTableColumnWidth() {
		// Each header widget's parent element gets a style attribute such as "width:5%!important";
		// a column the data provider returns as null is skipped. setAttribute replaces any style
		// already on that element.
		Column<String, TitleRecord> titleIdColumn = dp.getTitleIdColumn();
		Column<String, TitleRecord> distFailureReasonColumn = dp
				.getDistFailureReasonColumn();

		if (titleIdColumn != null) {
			assetTable.getHeaderWidgetForColumn(titleIdColumn).getElement()
					.getParentElement()
					.setAttribute("style", "width:" + COLUMN_WIDTH_ID + "%!important");
		}
		if (distFailureReasonColumn != null) {
			assetTable
					.getHeaderWidgetForColumn(distFailureReasonColumn)
					.getElement()
					.getParentElement()
					.setAttribute("style",
							"width:" + COLUMN_WIDTH_FAILURE_REASON + "%!important");
		}
	}

	@Override
	public NeptuneSecurity getSecurity() {
		return security;
	}

	@Override
	public String getSpecificationName() {
		return specificationName;
	}

	public Table<Long, TitleRecord> getAssetTable() {
		return assetTable;
	}


	@Override
	public Widget getParentContainer() {
		return getParent();
	}


	@Override
	public void reportFailure(Throwable caught) {
		// Shows the throwable's localized message as an error.
		messageArea.setErrorMessage(caught.getLocalizedMessage());
	}

	@Override
	public void reportFailure(String message) {
		messageArea.setErrorMessage(message);
	}

	@Override
	public void cleanup() {
		// Only resets the message area; the filter inputs and the table are left as they are.
		messageArea.reset();
	}


	/**
	 * Jumps back to page 1, switches the table to its list view and reloads it when the table
	 * exists. It then makes container the root's widget again, shows the given message, and resets
	 * the action widgets to the blank, no-parameter state.
	 */
	@Override
	public void refresh(String infoMessage) {
		if (assetTable != null) {
			assetTable.getPageFeature().setPageNumber(1);
			assetTable.showListView();
			assetTable.refresh();
		}

		rootContainer.setWidget(container);
		show(infoMessage);
		setWidgetForNoAction();

	}


	@Override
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
	 * Needs a site to have been set; the tracking flag is true only for TRACKING sites.
	 */
	@Override
	public IActionInput getInputToExecution() {
		return new TitleListActionInput(null, uiSite.getId(), (UISiteType.TRACKING
				.equals(uiSite.getType())));
	}

	/**
	 * Collects the key of each selected table record, in the order the table returns them.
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
		// The enabled state of Go, the action list and the parameter list follows the argument
		// directly.
		goButton.setEnabled(readOnly);
		actionsListBox.setEnabled(readOnly);
		parameterListBox.setEnabled(readOnly);

	}

	@Override
	public String getName() {
		return "TargetedTitles";
	}

	@Override
	public String getDisplayName() {
		return constants.targetedTitlesTabName();
	}

	@Override
	public void setCRUDNotifier(SitesTabContainer.SiteCRUDNotifier crudNotifier) {

	}

	/**
	 * When selected, records a history token without firing a history event, starts the repeating
	 * refresh and refreshes at once instead of waiting a full period. Deselecting stops the timer.
	 */
	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			if (uiSite != null) {
				History.newItem(Anchors.getAnchor(uiSite.getId().intValue(),
						uiSite.getParentId(), getName()), false);
			}

			refreshTimer.scheduleRepeating(refreshPeriod);
			refreshView();
		} else {
			refreshTimer.cancel();
		}
	}

	/**
	 * Stores any non-null site, but returns true only for distribution, mediapath distribution and
	 * tracking sites, which are also the only ones whose filter inputs are reset. A null site
	 * returns false and leaves the stored site unchanged.
	 */
	@Override
	public boolean setSite(UISite site, Map<String, String> params) {
		boolean retVal = false;
		if (site != null) {
			setUiSite(site);
			UISiteType uiSiteType = uiSite.getType();

			if (UISiteType.DISTRIBUTION.equals(uiSiteType)
					|| UISiteType.MEDIAPATH_DISTRIBUTION.equals(uiSiteType)
					|| UISiteType.TRACKING.equals(uiSiteType)) {
				retVal = true;
				clearQuickSearchData(uiSiteType);
			}
		}
		return retVal;
	}

	public void refreshView(UISite uiSite) {
		final String infoMessage = null;
		// refresh leaves actionListContainer in its current state, so it is hidden here and shown
		// again only by showActions.
		refresh(infoMessage);
		actionListContainer.setVisible(false);

		if (uiSite != null) {
			UISiteType uiSiteType = uiSite.getType();

			// Logical sites get an info message and no action list.
			if (UISiteType.LOGICAL.equals(uiSiteType)) {
				showSuccessMessage(messages
						.targetTitlesViewNotApplicableForLogicalSite(uiSite
								.getName()));

			} else {
				showActions(uiSite);
			}
		} else {
			showErrorMessage(constants.cannotGetSiteData());
		}

	}

	final void showErrorMessage(String message) {
		messageArea.setErrorMessage(message);
	}

	private void showSuccessMessage(String message) {
		messageArea.setInfoMessage(message);
	}

	/**
	 * Hides the controls while actionsListBox is refilled from the filtered items, then shows the
	 * action list and Go and resets the selection. The parameter list stays hidden until an action
	 * with parameters is chosen.
	 */
	private void showActions(UISite uiSite) {
		if (uiSite != null) {

			parameterListBox.setVisible(false);
			goButton.setVisible(false);
			actionsListBox.setVisible(false);

			actionsListBox.clear();

			for (UiServiceItem item : filterActionForTrackingSite(uiSite,
					uiServiceItems)) {
				// Each item's display text is its name and its value is its class name, which
				// serviceMap resolves when an action is selected.
				actionsListBox.addItem(item.getName(), item.getClassName());
			}

			actionsListBox.setVisible(true);

			if (!changeHandlerAttachedForActionList) {
				actionsListBox.addChangeHandler(new ChangeHandler() {
					@Override
					public void onChange(ChangeEvent event) {

						ListBoxWidget<String> lb = (ListBoxWidget<String>) event
								.getSource();
						int selIdx = lb.getSelectedIndex();
						// An index of -1 means nothing is selected.
						if (selIdx < 0) {
							return;
						}
						// Go stays disabled until the parameter request succeeds; on failure it is
						// left disabled.
						goButton.setEnabled(false);

						// The selected value is the action's class name, used as the serviceMap
						// key.
						String serviceName = lb.getValue(selIdx);
						// This reads the current site each time, because the handler is
						// attached only once.
						IActionInput input = new TitleListActionInput(null, getUiSite()
								.getId(), UISiteType.TRACKING.equals(getUiSite()
								.getType()));

						Class<?> serviceClass = serviceMap.get(serviceName);
						serviceLoader
								.get(ITitleService.class)
								.get(serviceClass)
								.getParameters(
										input,
										new NeptuneAsyncCallback<List<String>>() {
											@Override
											public void onNeptuneFailure(Throwable caught) {
												parameterListBox.setVisible(false);
												showErrorMessage(caught.getMessage());
											}

											@Override
											public void onNeptuneSuccess(List<String> result) {
												// A null result keeps the parameter box as it was
												// but still enables Go.
												if (result != null) {
													setParameterList(parameterListBox, result);
													parameterListBox.setVisible(true);
												}
												goButton.setEnabled(true);
											}
										});

					}

					// Fills the parameter list box with the parameters of the selected action
					private void setParameterList(ListBoxWidget<String> listBox,
							List<String> parameters) {
						// Each parameter is used as both its label and its value.
						listBox.clear();
						for (String parameter : parameters) {
							listBox.addItem(parameter, parameter);
						}
					}

				});
				changeHandlerAttachedForActionList = true;
			}

			goButton.setVisible(true);
			actionListContainer.setVisible(true);
			setWidgetForNoAction();
		}
	}

	/**
	 * Any site type other than TRACKING gets the list unchanged. Tracking sites get a new list
	 * with only the entries whose class name is DeleteService, plus entries with an empty name.
	 */
	private List<UiServiceItem> filterActionForTrackingSite(UISite uiSite,
															List<UiServiceItem> items) {
		// Special treatment for tracking sites
		UISiteType siteType = uiSite.getType();

		if (!UISiteType.TRACKING.equals(siteType)) {
			return items;
		}

		List<UiServiceItem> trackingSiteItems = new ArrayList<UiServiceItem>();
		// hardcoded mapping
		String[] trackingSiteAvailableActionClassNames = new String[] {
				DeleteService.class.getName(),};

		for (UiServiceItem item : items) {

			if (isActionAvailableForTrackingSite(
					trackingSiteAvailableActionClassNames, item)) {
				trackingSiteItems.add(item);
			}
		}
		return trackingSiteItems;
	}

	private boolean isActionAvailableForTrackingSite(
			String[] trackingSiteAvailableActionClassNames, UiServiceItem item) {
		// Entries with an empty name are kept so the dropdown still has its blank choice.
		if (item.getName().isEmpty()) { // Always show blank action on dropdown
			return true;
		}
		for (String className : trackingSiteAvailableActionClassNames) {
			if (className.equals(item.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects the blank action, empties and hides the parameter list, and disables Go until an
	 * action is chosen.
	 */
	final void setWidgetForNoAction() {
		actionsListBox.setSelectedItem("");
		parameterListBox.clear();
		parameterListBox.setVisible(false);
		goButton.setEnabled(false);
	}

	@Override
	public boolean hasActions() {
		// Any entry counts, including the blank one, so this is true whenever showActions has
		// filled the list.
		if (actionsListBox.getItemCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void showBusyIndicator() {
		busyIndicator.center();
	}

	private void hideBusyIndicator() {
		busyIndicator.hide();
	}

	/**
	 * Together with the two handlers below, covers each record fetch: the indicator is shown when
	 * a request starts and hidden on success or failure.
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

	@Override
	protected void onLoad() {
		super.onLoad();
		// Keeps the scroll container's height in step with the browser window while the panel is
		// attached.
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateMainPanelSize();
			}
		});
	}

	@Override
	protected void onUnload() {
		// Relies on onLoad having registered the handler before this runs.
		windowRegistration.removeHandler();
		windowRegistration = null;
		super.onUnload();
		// The timer is cancelled so that periodic refreshes stop once the panel is detached.
		refreshTimer.cancel();
		busyIndicator.hide();
	}

	@Override
	public void setMessageArea(MessageArea messageArea) {
		this.messageArea = messageArea;
	}

	/**
	 * Example: a window with a client height of 900px gives a height of 900 - 250 = 650px.
	 */
	protected void updateMainPanelSize() {
		int offsetHeight = MAIN_PANEL_OFFSET_HEIGHT;
		rootContainer
				.setHeight((Window.getClientHeight() - offsetHeight) + "px");
	}

}
