/*
 * A non-modal, glass-backed popup that runs a one-off export of the program guide described by the
 * given UiProgramGuideFilter. Construction copies the filter's selected stations into
 * station-filter items. It then builds two tabs that share one UITask model: a form for format,
 * file location, schedule window, stations and an updated-only checkbox, and a plugin-property
 * tab. Changing the format reloads the plugin properties and updates the location form. The export
 * button validates the form, fills the model, packs extra filters into a map and sends a
 * QuickExportAction, keeping the buttons disabled until the call ends.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UITask;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.model.UiStationFilter;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.model.util.EpgFormatUtil;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.task.EndpointForm;
import com.ericsson.cms.epgmgmt.client.task.FileLocationFormFactory;
import com.ericsson.cms.epgmgmt.client.task.TaskEpgformatForm;
import com.ericsson.cms.epgmgmt.client.task.TaskPluginPropertyTab;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ExportCancelButtonPanel;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TimeScopeDateBox;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedMultipleSelectListBox;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetScheduleByPGFilterAction;
import com.ericsson.cms.epgmgmt.shared.ListResult;
import com.ericsson.cms.epgmgmt.shared.QuickExportAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleResult;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.TimeZone;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class QuickExportPopupPanel extends PopupPanel {
	private final Logger logger = Logger.getLogger("QuickExportPopupPanel");

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
	private static final String DIALOG_WIDTH = "850px";
	public static final String TAB_HEIGHT = "365px";
	public static final String PLUGINPROPERTY_HEIGHT = "407px";

	private final MessageArea messageArea = new MessageArea();

	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	private final LabelWidget title = new LabelWidget();
	private ExportCancelButtonPanel exportCancelButtonPanel;

	// model
	private UITask model;

	// container
	private TabContainer tabContainer; // 2 tabs
	private TaskPluginPropertyTab pluginPropertiesTab;

	// form panels
	private EndpointForm locationForm;
	private TaskEpgformatForm epgformatForm;

	/**
	 * Supplies the selected stations, the time zone offset and the default schedule window, and is
	 * sent unchanged with both the schedule fetch and the export action.
	 */
	private final UiProgramGuideFilter pgFilter;
	/**
	 * Filled once by initStationFilter and then handed to the station list widget as its item
	 * list.
	 */
	private final List<UiStationFilter> stationFilter = new ArrayList<UiStationFilter>();
	private TypedMultipleSelectListBox<UiStationFilter> stationFilterWidget;

	private CheckBoxWidget exportUpdate;
	private CaptionContainer caption;
	/**
	 * Used only for each updated schedule's start time; timeFormat is used for the update time
	 * shown beside each program.
	 */
	private DateTimeFormat dateTimeFormat = DateTimeFormat.getFormat(" yyyy-MM-dd HH:mm");
	private DateTimeFormat timeFormat = DateTimeFormat.getFormat("HH:mm ");
	private ScrollPanel scrollPanel;
	private Widget endpointWidget;
	private TimeScopeDateBox scheduleWindow;

	/**
	 * initStationFilter must run before init, because init builds the station list widget from
	 * stationFilter.
	 */
	public QuickExportPopupPanel(UiProgramGuideFilter pgFilter) {
		this.pgFilter = pgFilter;

		initStationFilter();

		init();
	}

	/**
	 * A null or empty selection leaves stationFilter empty, so the widget is built with no
	 * stations to choose.
	 */
	private void initStationFilter() {
		List<UiStation> stations = pgFilter.getSelectedStations();
		if (CollectionUtils.isEmpty(stations)) {
			return;
		}

		for (UiStation station : stations) {
			UiStationFilter sFilter = new UiStationFilter(station.getStationId(), station.getCallSign(), station.getStationName());
			stationFilter.add(sFilter);

		}
	}

	/**
	 * The model is created first because the format, location and plugin-property forms are all
	 * bound to it.
	 */
	private void init() {
		model = UITask.createEmptyModel();

		setModal(false);
		setAnimationEnabled(true);
		setGlassEnabled(true);
		setWidth(DIALOG_WIDTH);

		VerticalContainer vc = new VerticalContainer();
		vc.addStyleName("epg_PopupContent");
		vc.addStyleName("epg_content_with_padding_border");

		initMessageArea(vc);

		// export Program Guide
		title.setText(constants.quickExportTitle());
		title.addStyleName("epg-title");
		vc.add(title);

		// tabs: endpoint, plugin properties
		tabContainer = new TabContainer();
		vc.add(tabContainer);

		// Must precede initContent, which adds the endpointWidget assigned here as the first tab.
		createFormatEndpointPanel();

		initContent();

		VerticalContainer main = new VerticalContainer();
		main.add(vc);

		exportCancelButtonPanel = new ExportCancelButtonPanel(createExportButtonClickHandler(), createCloseButtonClickHandler());
		main.add(exportCancelButtonPanel);

		add(main);
	}

	private void initContent() {
		tabContainer.setWidth("100%");
		tabContainer.addStyleName("tabContainer");

		// The same model is passed twice, so plugin-property edits and the export read one shared
		// UITask. The format handlers bound earlier read this field when they fire, so it must be
		// set before any format change.
		pluginPropertiesTab = new TaskPluginPropertyTab(model, model);
		pluginPropertiesTab.setHeight(PLUGINPROPERTY_HEIGHT);

		// add tabs to container
		tabContainer.add(endpointWidget, constants.exportDirectTabName());
		tabContainer.add(pluginPropertiesTab, pluginPropertiesTab.getDisplayName());

		// Index 0 is the endpoint form, added first above.
		tabContainer.selectTab(0);
	}

	/**
	 * Create export UI widget:
	 * "FORMAT TYPE, EXPORT FILE LOCATION, FILTER BY SCHEDULE WINDOW, STATION FILTER"
	 */
	private void createFormatEndpointPanel() {
		MultiColumnForm formTable = new MultiColumnForm();
		// This subclass removes the PUB-IMG plugin from the choices.
		epgformatForm = new QuickExportTaskEpgformatForm(model);
		epgformatForm.setWidth("120px");
		bindEpgformatChangeHandler();// if format change, reload pluginProperties
		formTable.addField(new LabelWidget(constants.formatType()), epgformatForm, true, 2);

		locationForm = FileLocationFormFactory.getFileLocationForm(model, EndpointCategory.Export);
		LabelWidget retrievalLabel = new LabelWidget(constants.exportFileLocation());
		formTable.addField(retrievalLabel, locationForm, true, 2);

		scheduleWindow = createTimeScheduleWidget();
		formTable.addField(new LabelWidget(constantsMsg.publisherFilterByScheduleName()), scheduleWindow, false, 2);

		boolean isLongText = true;
		stationFilterWidget = new TypedMultipleSelectListBox<UiStationFilter>(stationFilter, isLongText);
		// Every station starts checked, so by default the export covers all stations selected in
		// the guide filter.
		stationFilterWidget.checkAll();
		formTable.addField(new LabelWidget(constants.stationFilterQuickExport()), stationFilterWidget, true, 2);

		HorizontalPanel fieldPanel = new HorizontalPanel();

		exportUpdate = new CheckBoxWidget("", constants.onlyQuickExportUpdateDataTips());
		// Ticking or clearing the box shows or hides the update list; ticking it also starts a new
		// fetch.
		exportUpdate.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				fetchUpdatedSchedule(event.getValue());
			}
		});
		fieldPanel.add(exportUpdate);

		caption = new CaptionContainer();
		// Stays hidden until the updated-only box is ticked.
		caption.setVisible(false);
		caption.addStyleName("epg_quickexport_schedule");

		scrollPanel = new ScrollPanel();
		caption.add(scrollPanel);

		fieldPanel.add(caption);
		formTable.addField(new LabelWidget(constants.onlyUpdatedSchedule()), fieldPanel);

		formTable.setHeight(TAB_HEIGHT);

		endpointWidget = formTable;
	}

	private TimeScopeDateBox createTimeScheduleWidget() {
		// The window starts at the filter's start and end times and uses the filter's time zone
		// offset.
		TimeScopeDateBox widget = new TimeScopeDateBox(getSearchStartTime(), getSearchEndTime(), pgFilter.getTimeZoneOffset());
		widget.setHelpInfo(constants.scheduleWindowTips());
		return widget;
	}

	private Date getSearchEndTime() {
		return new Date(pgFilter.getEndDateInMilliSeconds());
	}

	private Date getSearchStartTime() {
		// A start of 0 milliseconds means the filter holds no absolute start, so one is built from
		// its date and time fields instead.
		return pgFilter.getStartDateInMilliSeconds() == 0 ? DateConvert.newDate(pgFilter.getStartDate(), pgFilter.getTime()) : new Date(pgFilter
				.getStartDateInMilliSeconds());
	}

	/**
	 * The caption's visibility always follows the checkbox. Clearing the box returns without a
	 * call, and each tick empties the scroll panel before fetching again, so results do not pile
	 * up.
	 */
	private void fetchUpdatedSchedule(boolean onlyExportUpdate) {
		caption.setVisible(onlyExportUpdate);
		if (!onlyExportUpdate) {
			return;
		}

		scrollPanel.clear();
		rpc.execute(new GetScheduleByPGFilterAction(pgFilter), new UIHandler<ScheduleResult>() {
			@Override
			public boolean handleFailure(Throwable caught) {
				scrollPanel.add(new LabelWidget(constantsMsg.failFetchUpdatedSchedules()));
				return false;
			};

			@Override
			public void onSuccess(ScheduleResult result) {
				// A null result and an empty schedule list both show the same "no updated
				// schedules" label.
				if (result == null || CollectionUtils.isEmpty(result.getSchedules())) {
					scrollPanel.add(new LabelWidget(constantsMsg.noUpatedSchedules()));
				} else {
					scrollPanel.add(createUpdatedRecord(result.getSchedules()));
				}
			};
		});
	}

	/**
	 * Builds a two-column table that groups consecutive schedules of one program. When the program
	 * id changes, the update time goes in column 0 and the title in column 1 of the current row,
	 * then each schedule adds a line in column 1. For schedules A, A, B with titles: row 0 holds
	 * A's time and title, rows 1 and 2 hold A's schedules, row 3 holds B's header and row 4 its
	 * schedule.
	 */
	private Widget createUpdatedRecord(List<UiSchedule> uiSchedules) {
		FlexTable table = new FlexTable();
		table.setCellSpacing(5);
		String programId = "";
		int row = 0;
		for (UiSchedule uiSchedule : uiSchedules) {
			if (!programId.equals(uiSchedule.getUiProgram().getProgramId())) {
				String programTitle = uiSchedule.getUiProgram().getTitle();

				// Grouping compares only with the previous schedule, so a program whose schedules
				// are not adjacent gets a second header.
				table.setWidget(row, 0, new LabelWidget(timeFormat.format(uiSchedule.getUpdateDate())));
				table.getCellFormatter().setVerticalAlignment(row, 0, HasVerticalAlignment.ALIGN_TOP);
				// Without a title, row is not advanced, so the first schedule line shares the row
				// with the update time.
				if (!Strings.isNullOrEmpty(programTitle)) {
					table.setWidget(row++, 1, new LabelWidget(programTitle));
				}

				programId = uiSchedule.getUiProgram().getProgramId();

			}
			// Each start time is shown in the schedule's own time zone offset, not the browser's.
			String dateStr = dateTimeFormat.format(new Date(uiSchedule.getStartTime()),
					TimeZone.createTimeZone(uiSchedule.getScheduleTimeZoneOffset()));
			String line = constantsMsg.updatedSchedule(uiSchedule.getStationId(), dateStr);
			table.setWidget(row++, 1, new LabelWidget(line));
		}
		return table;

	}

	private ClickHandler createExportButtonClickHandler() {
		return new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// A failed validation has already shown its messages, so the click just stops.
				if (!validate()) {
					return;
				}

				doExport();
			}
		};
	}

	/**
	 * Buttons are disabled while the request is built. They are re-enabled when building fails or
	 * when the asynchronous call returns.
	 */
	private List<String> doExport() {
		enableActionBar(false);
		List<String> messages = new ArrayList<String>();

		try {
			// The model is filled from the forms only at export time; edits before that live only
			// in the widgets.
			String formatId = epgformatForm.getSelectedFormat();

			List<UIPluginProperty> pps = pluginPropertiesTab.getPluginPropertiesFormValues(formatId);

			// populate model from UI
			UIEndPoint endPoint = this.locationForm.parseFormToUIEndPointEntity();
			model.setEndpoint(endPoint);
			model.setFormatName(EpgFormatUtil.getName(formatId));
			model.setPluginPropertyValues(pps);

			// Extra filters go to the server by these string keys beside the model and the guide
			// filter.
			Map<String, Object> extendionFilters = new HashMap<String, Object>();
			extendionFilters.put("onlyExportUpdatedData", this.exportUpdate.getValue());
			// A window bound of 0 falls back to the filter's default, which is put as a Date; a
			// set bound is put as a Long of milliseconds.
			extendionFilters.put("scheduleFrom",
					scheduleWindow.getStartTime() == 0 ? getSearchStartTime() : Long.valueOf(scheduleWindow.getStartTime()));
			extendionFilters.put("scheduleTo",
					scheduleWindow.getEndTime() == 0 ? getSearchEndTime() : Long.valueOf(scheduleWindow.getEndTime()));

			// Comma-joined ids of the checked stations, for example "5,9".
			extendionFilters.put("station", getStationFilterIds());

			rpc.executeImmediate(new QuickExportAction(model, pgFilter, extendionFilters), new UIHandler<ListResult<String>>() {
				@Override
				public boolean handleFailure(Throwable caught) {
					enableActionBar(true);
					return super.handleFailure(caught);
				}

				@Override
				public void onSuccess(ListResult<String> result) {
					enableActionBar(true);
					messageArea.reset();
					// A null result means success: the popup closes and a notice is shown.
					// Otherwise the list holds server error messages, shown while the popup stays
					// open.
					if (result == null) {
						hide();
						PopupBuilder.inform(constantsMsg.exportedSuccessfully());
					} else {
						// There are error messages from server side
						List<String> megs = result.getList();
						MessageAreaUtils.displayErrorMessages("", megs, "", messageArea);
					}
				}

			});
		} catch (Exception e) {
			// The error is logged, shown in the message area and returned to the caller.
			logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			messages.add(e.getLocalizedMessage());
			MessageAreaUtils.displayErrorMessages("", messages, "", messageArea);
			enableActionBar(true);
			return messages;
		}
		return messages;
	}

	/**
	 * Export and cancel are always switched together, so the popup cannot be closed while an
	 * export request is in flight.
	 */
	private void enableActionBar(boolean enable) {
		exportCancelButtonPanel.setExportButtonEnable(enable);
		exportCancelButtonPanel.setCancelButtonEnable(enable);
	}

	/**
	 * Returns an empty string when nothing is checked. Through the export button this case does
	 * not arise, since validate rejects an empty selection before doExport runs.
	 */
	private String getStationFilterIds() {
		if (CollectionUtils.isEmpty(this.stationFilterWidget.getSelectedItems())) {
			return "";
		}

		List<UiStationFilter> selectedStation = Lists.newArrayList(this.stationFilterWidget.getSelectedItems());
		List<String> selectedStationIds = new ArrayList<String>();
		for (UiStationFilter filter : selectedStation) {
			selectedStationIds.add(filter.getId());
		}

		return StringUtils.join(selectedStationIds.toArray(), ",");
	}

	/**
	 * Collects every problem before returning, so all of them show at once rather than only the
	 * first. Earlier error marks are cleared first so fixed fields lose their highlight.
	 */
	private boolean validate() {
		clearErrorState();
		List<String> validationMessages = new ArrayList<String>();

		if (epgformatForm.getSelectedFormat() == null) {
			validationMessages.add(constantsMsg.requiredFormatTypeName());
			epgformatForm.setErrorState();
		}

		validationMessages.addAll(locationForm.validate());

		List<UiStationFilter> selectedStation = stationFilterWidget.getSelectedItems();
		if (CollectionUtils.isEmpty(selectedStation)) {
			validationMessages.add(constantsMsg.stationFilterShouldApply());
			stationFilterWidget.setErrorState();
		}

		// The schedule window is checked against the filter's default start and end as bounds.
		validationMessages.addAll(scheduleWindow.validate(getSearchStartTime(), getSearchEndTime()));

		if (!validationMessages.isEmpty()) {
			MessageAreaUtils.displayErrorMessages("", validationMessages, "", messageArea);
			return false;
		}

		return true;
	}

	private void clearErrorState() {
		messageArea.reset();
		epgformatForm.clearErrorState();
		this.stationFilterWidget.clearErrorState();
	}

	private ClickHandler createCloseButtonClickHandler() {
		return new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				hide();
			}
		};
	}

	/**
	 * Two handlers are bound: the format list handler reloads plugin properties, and the
	 * form-level handler passes the new format name to the location form.
	 */
	private void bindEpgformatChangeHandler() {
		epgformatForm.getFormatTypeList().addValueChangeHandler(new ValueChangeHandler<String>() {

			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				String formatName = EpgFormatUtil.getName(event.getValue());
				// Picking the format the tab already shows skips the reload, keeping the property
				// values entered so far.
				if (formatName.equals(pluginPropertiesTab.getCurrentFormatName())) {
					return;
				}
				loadPluginProperties();

			}
		});

		epgformatForm.addValueChangedHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {

				String newFormat = EpgFormatUtil.getName(event.getValue());

				// populate endpoint info
				locationForm.formatChanged(newFormat);
			}
		});

	}

	/**
	 * Clears old messages before reloading, so errors from the previous format's properties do not
	 * linger.
	 */
	public void loadPluginProperties() {
		this.messageArea.reset();
		pluginPropertiesTab.loadProperties();
	}

	public TabContainer getTabContainer() {
		return this.tabContainer;
	}

	/**
	 * The message area goes into the content before the title, so errors appear at the top of the
	 * popup.
	 */
	private void initMessageArea(VerticalContainer vc) {
		messageArea.reset();

		HorizontalContainer hc = new HorizontalContainer();
		hc.addStyleName("epg-task-error-panel");
		hc.add(messageArea);
		vc.add(hc);
	}
}
