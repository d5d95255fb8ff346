/*
 * Shows a program guide as a time grid: one row per station, with each program cell sized in
 * proportion to its duration under a header of half-hour slots. The constructor builds the
 * widgets, sets the filter on the data provider and calls refresh, which fetches a result
 * asynchronously; setData then rebuilds the header and base table. The up and down arrows move
 * between pages of stations through the shared page feature. The left and right arrows move the
 * filter's time by one hour, and each arrow's enabled state is kept in its image URL. A window
 * resize handler, registered on load and removed on unload, keeps the scroll container's height in
 * step with the window.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeFractionEnum;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class displays the actual content of EPG
 * 
 */

public class ProgramGuideDisplayPanel extends Composite {

	/**
	 * Page size given to the page feature, that is the number of stations per vertical page.
	 */
	private static final int DEFAULT_STATION_COUNT = 5;

	/**
	 * Size that is used to calculate cell size in the Flex table, based on
	 * number of cells needs to be displayed.
	 * 
	 */
	private static final int TABLE_SIZE = 1056;

	/**
	 * used in Grid, to calculate its width based on number of text cells that
	 * displays
	 */
	private static int COLUMN_RATIO = 0;
	/**
	 * Size of border that is used in the grid as bulk content panel.
	 */
	private static final long BORDER_SIZE = 4;

	/** Size of the header column width in px. */
	private String COLUMN_ONE = "140px";

	/** hard coded, required cell height to maintain the row height. */
	private String CELL_HEIGHT = "50px";

	/** Menu and header panel height */
	private static int CMS_HEADER_MENU_SIZE_PX = 115;

	/** The CSS class to be applied to Table header row. */
	private static final String TABLE_HEADER_ROW = "epg-table-header-row";

	/** The CSS class to be applied to Table header non-sortable text label. */
	private static final String TABLE_NONSORTABLE_TEXT = "epg-table-header-nonSortable-text";

	/** CSS class to be applied to Table even data rows. */
	private static final String TABLE_EVEN_ROW = "epg-table-data-even-row";

	/** CSS class to be applied to Table odd data rows. */
	private static final String TABLE_ODD_ROW = "epg-table-data-odd-row";

	/** CSS class to be applied for Overlaping rows. */
	private static final String TABLE_OVERLAPING = "epg-table-overlaping-row";
	
	/** CSS to be appied for grid */
	private static final String PG_CELL_DATA = "epg-TableColumnPanel-dataCell-text";

	/** CSS class to be applied for tabContainer */
	private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";

	/** The CSS class to be applied to this widget. */
	private static final String STYLE_NAME = "content-EPGPanel";

	/** The CSS class to be applied to button panel. */
	private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";

	/** Hours shift while next and previous arrows are clicked */
	private static final int SHIFT_HOUR = 1;

	/**
	 * data provider (calls RPC Service asynchronously)
	 */
	private ProgramGuideDataProvider dataProvider;

	/**
	 * Centered when the data provider reports it is busy and hidden when it is done (see
	 * setFilter).
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();

	/** Base panel that holds all panels. */
	private VerticalPanel panel = new VerticalPanel();

	/** Header that holds metadata of page. */
	private HeaderPanel headerPanel;

	/**
	 * Has a single tab, whose content is the scrolling guide container.
	 */
	private TabContainer tabContainer = new TabContainer();

	/**
	 * Vertical container inside the scroll container; setData appends the table row and the
	 * horizontal arrow row to it.
	 */
	private VerticalContainer tabPanel;

	/** Parent Flex table where cells are inserted with different widgets. */
	private FlexTable mainTable;

	/** Base Flex table this contains headers and data. */
	private FlexTable tableBase;

	/** Header table */
	private FlexTable header;

	/** Data table */
	private Grid grid;

	/** A collaborator that manages paging on tables */
	private PageFeature pageFeature;

	/**
	 * Column beside the table with the up arrow at the top and the down arrow aligned to the
	 * bottom; its height is matched to the table.
	 */
	private VerticalPanel verticalButtonPanel;

	/**
	 * Places the main table and the vertical arrow column side by side.
	 */
	private HorizontalContainer verticalButtonHorizontal;

	/**
	 * Row below the table with the previous-hour and next-hour arrows, given a fixed width of
	 * 1218px.
	 */
	private HorizontalContainer horizontalButtonHorizontal;

	/**
	 * Holds the cancel button; its height is subtracted when the guide container's height is
	 * computed.
	 */
	private HorizontalContainer bottomButtonPanel = new HorizontalContainer();

	/**
	 * Scrolling area whose height is derived from the window height in updateTableContainerSize.
	 */
	private ScrollContainer guideContainer = new ScrollContainer();

	/**
	 * Localized labels, created through GWT deferred binding.
	 */
	private EPGComponentConstants constants = (EPGComponentConstants) GWT
			.create(EPGComponentConstants.class);

	/** The simple container that holds base widget to replace */
	private SimpleContainer baseWidgetToReplace;

	/**
	 * The vertical arrows are enabled or disabled by swapping their image URL; isButtonEnabled
	 * reads that URL back.
	 */
	private Image buttonVerticalNext;

	private Image buttonVerticalPrevious;

	/**
	 * The horizontal arrows are never checked for an enabled state, so their clicks always shift
	 * the time.
	 */
	private Image buttonHorizontalNext;

	private Image buttonHorizontalPrevious;

	/** Registration of the window resize handler. */
	private HandlerRegistration resizeHandlerRegistration;

	/**
	 * Creates the panel and loads the program guide for the given filter.
	 * 
	 * @param filter
	 *            Filter Object that user entered
	 * @param baseWidget
	 *            container that holds the base widget to replace
	 */
	public ProgramGuideDisplayPanel(UiProgramGuideFilter filter,
			SimpleContainer baseWidget) {
		// Kept so that it can be handed to every ScheduleDispWidget built for a program cell.
		this.baseWidgetToReplace = baseWidget;
		initWidgets();
		// Deferred so that the header, tab bar and button heights are measured after the browser
		// has laid the panel out; measured before attachment, they would read 0.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				updateTableContainerSize();
			}
		});
		// The filter must reach the data provider before refresh asks it for records.
		setFilter(filter);
		refresh();

	}

	/**
	 * 
	 * Initializes all the required widgets on this class
	 * 
	 */
	private void initWidgets() {
		// Makes the vertical panel the root of this Composite; it must run before the composite is
		// used.
		initWidget(panel);
		panel.setStylePrimaryName(STYLE_NAME);
		headerPanel = new HeaderPanel(constants.programGuide() + " : "
				+ constants.programGuideData());
		pageFeature = new PageFeatureImpl();
		dataProvider = new ProgramGuideDataProvider(this);
		mainTable = new FlexTable();
		tableBase = new FlexTable();
		header = new FlexTable();
		buttonVerticalNext = new ImageWidget();
		buttonVerticalPrevious = new ImageWidget();
		buttonHorizontalNext = new ImageWidget();
		buttonHorizontalPrevious = new ImageWidget();
		// The vertical arrows start disabled until the first refresh sets them from the record
		// count, while the horizontal arrows start enabled.
		buttonVerticalPrevious
				.setUrl("cms_epgmgmt_ui/images/GoUpDisabled.png");
		buttonHorizontalPrevious
				.setUrl("cms_epgmgmt_ui/images/GoToPrevEnabled.png");
		buttonVerticalNext
				.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
		buttonHorizontalNext
				.setUrl("cms_epgmgmt_ui/images/GoToNextEnabled.png");
		verticalButtonPanel = new VerticalPanel();
		verticalButtonHorizontal = new HorizontalContainer();
		horizontalButtonHorizontal = new HorizontalContainer();
		horizontalButtonHorizontal.setWidth("1218px");
		buttonVerticalNext.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Clicks on a disabled arrow are ignored.
				if (isButtonEnabled(buttonVerticalNext)) {
					// Integer division, so with 12 records and a page size of 5 this gives 2,
					// which does not enable the up arrow here; refresh resets both vertical arrows
					// after loading anyway.
					if (pageFeature.getRecordCount()
							/ pageFeature.getPageSize() > 2) {
						buttonVerticalPrevious
								.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
					}
					pageFeature.setPageNumber(pageFeature.getPageNumber() + 1);
					// After the page number is advanced, for example to page 2 with 12 records and
					// a page size of 5, this gives 12 / 10 = 1 and the down arrow is disabled
					// until refresh recomputes it.
					if (pageFeature.getRecordCount()
							/ (pageFeature.getPageNumber() * pageFeature
									.getPageSize()) <= 1) {
						buttonVerticalNext
								.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
					}
					refresh();
				}
			}
		});
		buttonHorizontalNext.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The filter time is split at the space into "hh:mm" and the AM/PM marker, then at
				// the colon to get the hour; for example "11:30 AM" gives an hour of 11.
				String[] amPM = dataProvider.getUiProgramGuideFilter()
						.getTime().split(" ");
				String[] time = amPM[0].split(":");
				Integer intTime = Integer.parseInt(time[0]);
				Integer enumTimeKey = Integer.parseInt(dataProvider
						.getUiProgramGuideFilter().getTimeKey());
				// The clock hour and the 24-hour time key both move forward by SHIFT_HOUR;
				// changeTime wraps them and rolls the date.
				intTime = intTime + SHIFT_HOUR;
				enumTimeKey = enumTimeKey + SHIFT_HOUR;

				changeTime(amPM, intTime, enumTimeKey, true);
				refresh();
			}
		});
		buttonVerticalPrevious.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Only acts when the up arrow's URL does not mark it as disabled.
				if (isButtonEnabled(buttonVerticalPrevious)) {
					pageFeature
							.setPageNumber(pageFeature.getPageNumber() - 1);
					refresh();
				}
			}
		});
		buttonHorizontalPrevious.addClickHandler(new ClickHandler() {
			

			@Override
			public void onClick(ClickEvent event) {
				String[] amPM = dataProvider.getUiProgramGuideFilter()
						.getTime().split(" ");
				String[] time = amPM[0].split(":");
				Integer intTime = Integer.parseInt(time[0]);
				Integer enumTimeKey = Integer.parseInt(dataProvider
						.getUiProgramGuideFilter().getTimeKey());
				// Moves back by one hour; changeTime handles wrapping below 1 and crossing
				// midnight backwards.
				intTime = intTime - 1;
				enumTimeKey = enumTimeKey - 1;
				changeTime(amPM, intTime, enumTimeKey, false);
				refresh();
			}
		});

		tabContainer.addStyleName(TAB_CONTAINER_STYLE);
		// This page feature instance, given the station page size and shared with the data
		// provider, is the one the click handlers and refresh read from here on.
		pageFeature = new PageFeatureImpl();
		pageFeature.setPageSize(DEFAULT_STATION_COUNT);
		dataProvider.setParentPageFeature(pageFeature);

		tabPanel = new VerticalContainer();
		guideContainer.add(tabPanel);
		tabContainer.add(guideContainer, constants.programGuideData());
		tabContainer.selectTab(0);
		// Panels are stacked in order: header, guide tab, bottom buttons.
		createBottomButtonPanel();
		panel.add(headerPanel);
		panel.add(tabContainer);
		panel.add(bottomButtonPanel);
	}

	/**
	 * This method creates bottom button panel with cancel button in it
	 * 
	 */
	private void createBottomButtonPanel() {
		bottomButtonPanel.setStyleName(BUTTON_PANEL_STYLE);
		ButtonWidget cancelButton = new ButtonWidget(
				constants.buttonLabelCancel());
		cancelButton.addStyleDependentName("dataloss-button");
		cancelButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Leaves the guide by going back one step in the browser history.
				History.back();
			}
		});
		bottomButtonPanel.add(cancelButton);
		if (cancelButton != null) {
			bottomButtonPanel.setCellWidth(cancelButton, "99%");
		}
	}

	/**
	 * This method calculates height of the container, contains program guide
	 * table.
	 * 
	 */
	private void updateTableContainerSize() {
		// The height is the window's client height minus a fixed 115 px for the menu and header,
		// the measured header, tab bar and button heights, and 14 px more; for example 900 - 115 -
		// 40 - 30 - 35 - 14 = 666 px.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
				- headerPanel.getOffsetHeight()
				- tabContainer.getTabBar().getOffsetHeight()
				- bottomButtonPanel.getOffsetHeight() - 14;
		guideContainer.setHeight(height + "px");
		resetVerticalButtonPanelHeight();
	}

	private void resetVerticalButtonPanelHeight() {
		// Heights of 50 px or less, such as the 0 reported before layout, are ignored so that the
		// height set in setData stays.
		if (tableBase.getOffsetHeight() > 50) {
			verticalButtonPanel
					.setHeight(tableBase.getOffsetHeight() + "px");
		}
	}

	/**
	 * time holds the filter time split at the space, hour is the already shifted clock hour, and
	 * sum is true for a forward shift; the method writes the new time, start date, start and end
	 * milliseconds and time key back into the shared filter.
	 */
	private void changeTime(String[] time, Integer hour, Integer enumTimeKey,
			boolean sum) {
		String hourMinute[] = time[0].split(":");
		long startDateInMilliSeconds = 0;
		long endDateInMilliSeconds = 0;
		final UiProgramGuideFilter filter = dataProvider
				.getUiProgramGuideFilter();
		if (sum) {
			// Moving forward to 12 flips AM and PM; "11:00 PM" becomes "12:00 AM" and the start
			// date moves one day ahead.
			if (hour == 12) {
				if (time[1].equals("PM")) {
					// CalendarUtil.addDaysToDate changes the Date it is given, so the filter's own
					// start date is moved.
					CalendarUtil.addDaysToDate(filter.getStartDate(), 1);
					filter.setTime(hour + ":" + hourMinute[1] + " " + "AM");
				} else {
					filter.setTime(hour + ":" + hourMinute[1] + " " + "PM");
				}
			} else if (hour == 13) {
				hourMinute[0] = "01";
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " "
						+ time[1]);
			} else {
				// Other hours are zero-padded to two digits, so 9 becomes "09".
				hourMinute[0] = hour > 9 ? hour.toString() : "0"
						+ hour.toString();
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " "
						+ time[1]);
			}
		} else {
			// Moving back to 11 flips the marker; "12:30 AM" becomes "11:30 PM" on the previous
			// day.
			if (hour == 11) {
				if (time[1].equals("AM")) {
					CalendarUtil.addDaysToDate(dataProvider
							.getUiProgramGuideFilter().getStartDate(), -1);
					filter.setTime(hour + ":" + hourMinute[1] + " " + "PM");
				} else {
					filter.setTime(hour + ":" + hourMinute[1] + " " + "AM");
				}
			} else if (hour == 0) {
				hourMinute[0] = "12";
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " "
						+ time[1]);
			} else {
				hourMinute[0] = hour > 9 ? hour.toString() : "0"
						+ hour.toString();
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " "
						+ time[1]);
			}
		}
		
		// Start and end milliseconds are recomputed from the new date and time; a result of 0
		// leaves the previous values in the filter.
		startDateInMilliSeconds = DateConvert.constructDateInMilliSeconds(
				filter.getStartDate(), filter.getTime());
		if (startDateInMilliSeconds != 0) {
			filter.setStartDateInMilliSeconds(startDateInMilliSeconds);
			endDateInMilliSeconds = filter
					.getEndDateFromStartDate(startDateInMilliSeconds);
			filter.setEndDateInMilliSeconds(endDateInMilliSeconds);
		}
		// Wraps the time key into 0 to 23: -1 becomes 24 - 1 = 23, and 24 becomes |25 - 24| - 1 =
		// 0.
		if (enumTimeKey < 0) {
			filter.setTimeKey(new Integer(24 - Math.abs(enumTimeKey)).toString());
		} else if (enumTimeKey > 23) {
			filter.setTimeKey(new Integer(Math.abs(25 - enumTimeKey) - 1).toString());
		} else {
			filter.setTimeKey(enumTimeKey.toString());
		}
	}

	private boolean isButtonEnabled(Image button) {
		// The check is case-insensitive, so any URL containing "disabled" in any case counts as
		// disabled.
		if (button.getUrl().toUpperCase().contains("DISABLED")) {
			return false;
		} else {
			return true;
		}
	}

	private void setData(UiProgramGuideResult result) {
		// Headers are built first because that step sets COLUMN_RATIO and creates the header table
		// that buildBaseTable places in row 0.
		buildTableHeaders(result.getStartTime(), result.getStartTimeKey(),
				result.getDuration());
		buildBaseTable(result);
		mainTable.setWidget(0, 0, tableBase);
		verticalButtonPanel.add(buttonVerticalPrevious);
		verticalButtonPanel.add(buttonVerticalNext);
		verticalButtonPanel.setBorderWidth(0);
		// One row per station plus the header row, at 50 px plus 9.5 px each; 5 stations give 6 *
		// 50 + 6 * 9.5 = 357.0, so the string is "357.0px".
		int height = result.getGuide().size();
		height = height + 1;
		String buttonSize = (height * 50) + (height * 9.5) + "px";
		verticalButtonPanel.setHeight(buttonSize);
		verticalButtonPanel.setCellVerticalAlignment(buttonVerticalNext,
				HasVerticalAlignment.ALIGN_BOTTOM);
		verticalButtonHorizontal.add(mainTable);
		verticalButtonHorizontal.add(verticalButtonPanel);
		verticalButtonHorizontal.setBorderWidth(0);
		horizontalButtonHorizontal.add(buttonHorizontalPrevious);
		horizontalButtonHorizontal.add(buttonHorizontalNext);
		horizontalButtonHorizontal.setCellHorizontalAlignment(
				buttonHorizontalNext, HasHorizontalAlignment.ALIGN_RIGHT);
		tabPanel.add(verticalButtonHorizontal);
		tabPanel.add(horizontalButtonHorizontal);
	}

	/**
	 * This method builds main base table content.
	 * 
	 * @param result
	 */
	private void buildBaseTable(UiProgramGuideResult result) {

		// Every result gets a fresh table; the old one is emptied and dropped.
		if (tableBase != null) {
			tableBase.removeAllRows();
			tableBase = null;
		}
		tableBase = new FlexTable();
		tableBase.setBorderWidth(1);
		// Row 0 holds the station header label in column 0 and the time header, TABLE_SIZE px
		// wide, in column 1.
		tableBase.getFlexCellFormatter().setWidth(0, 1, TABLE_SIZE + "px");
		tableBase.getFlexCellFormatter().setWidth(0, 0, COLUMN_ONE);
		tableBase.getFlexCellFormatter().setStyleName(0, 0, TABLE_HEADER_ROW);
		LabelWidget label = new LabelWidget(constants.stationTimesHeaderLabel());
		label.setStyleName(TABLE_NONSORTABLE_TEXT);
		tableBase.setWidget(0, 0, label);
		tableBase.setWidget(0, 1, header);
		tableBase.getFlexCellFormatter().setHeight(0, 0, CELL_HEIGHT);
		tableBase.getFlexCellFormatter().setHeight(0, 1, CELL_HEIGHT);

		// Each map entry becomes one row, starting at row 1, in the map's iteration order.
		Map<UiStation, List<UiSchedule>> map = result.getGuide();
		Iterator<Map.Entry<UiStation, List<UiSchedule>>> entries = map.entrySet()
				.iterator();
		int rows = 1;
		boolean overlaping = false;
		while (entries.hasNext()) {
			Map.Entry<UiStation, List<UiSchedule>> entry = entries.next();

			UiStation station = entry.getKey();

			// Station values are escaped since they are rendered as HTML
			HTML labelW = new HTML(
					(station.getStationName() != null ? SafeHtmlUtils
							.htmlEscape(station.getStationName()) : "")
							+ " <br>"
							+ SafeHtmlUtils.htmlEscape(String.valueOf(station
									.getCallSign()))
							+ " <br>"
							+ SafeHtmlUtils.htmlEscape(String.valueOf(station
									.getStationId()))
							+ " <br>"
							+ SafeHtmlUtils.htmlEscape(String.valueOf(station
									.getAffiliation())));
			labelW.setStyleName(TABLE_NONSORTABLE_TEXT);
			tableBase.getFlexCellFormatter().setWidth(rows, 0, COLUMN_ONE);
			tableBase.getFlexCellFormatter().setHeight(rows, 0, CELL_HEIGHT);
			tableBase.getFlexCellFormatter().setStyleName(rows, 0,
					TABLE_HEADER_ROW);
			tableBase.setWidget(rows, 0, labelW);
			Long gridRatio = 0L;
			int columns = 0;
			Long gridTotal = 0L;
			// A station with no schedules still gets a one-column grid; later cells are added with
			// resizeColumns.
			final int gridSize = entry.getValue().size() == 0 ? 1 : entry
					.getValue().size();
			grid = new Grid(1, gridSize);
			grid.setStyleName(PG_CELL_DATA);
			// For example, a duration of 3 gives 1056 + 6 - 4 = 1058 px.
			long width = TABLE_SIZE + Integer.parseInt(result.getDuration())
					* 2 - BORDER_SIZE;
			grid.setWidth(width + "px");
			// The overlap flag and the gap tracking below are reset for every station.
			overlaping = false;
			List<UiSchedule> uiScheduleList = entry.getValue();
			boolean lastProgramPadding = false;
			Long lastProgramPaddingRatio = 0L;
			// Tracks the end of the previous program, starting at the window start; a program that
			// starts later than this leaves a gap, drawn as a blank spacer cell.
			Date startDate = result.getStartDate();
			for (int i = 0; i < uiScheduleList.size(); i++) {
				boolean ProgramPadding = false;
				long overlapTime = 0;
				long overlapRatio = 0;
				UiSchedule uiSchedule = uiScheduleList.get(i);
				gridRatio = 0L;
				if (uiSchedule.getStartTime().after(startDate)) {
					ProgramPadding = true;
					long secondsBetween = Math.abs(startDate.getTime()
							- uiSchedule.getStartTime().getTime()) / 1000;
					// Cell widths scale with time: COLUMN_RATIO pixels for every 30 minutes. For
					// example, with a ratio of 176, a 45-minute gap gives 176 * 45 / 30 = 264 px.
					// Integer division floors short gaps to 0, so a zero result gives a spacer
					// cell of 0 px.
					gridRatio = COLUMN_RATIO * (Math.abs(secondsBetween) / 60)
							/ 30;
					gridRatio = gridRatio == 0 ? BORDER_SIZE : gridRatio;
					if (columns >= 0) {
						grid.resizeColumns(grid.getColumnCount() + 1);
					}
					Long borderFactor = gridRatio / COLUMN_RATIO;
					borderFactor = borderFactor == 0 ? 1 : borderFactor;
					grid.getCellFormatter().setWidth(0, columns,
							gridRatio - BORDER_SIZE + "px");
					grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
					grid.setText(0, columns++, "  ");
					gridTotal = gridTotal + gridRatio;
				}
				// The next program's gap is measured from this program's end.
				startDate = uiSchedule.getEndTime();
				// For the first program, a spacer has already been added if needed, and only the
				// part inside the window is sized.
				if (i == 0) {
					ProgramPadding = false;
					if (uiSchedule.getStartTime().before(
							result.getStartDate())) {
						// A program that started before the window keeps only its visible part: a
						// 60-minute program starting 15 minutes early gives |3600 - 900| / 60 =
						// 45, and with a ratio of 176 that is 176 * 45 / 30 = 264 px; a zero
						// result falls back to the full duration.
						long secondsBetween = Math.abs(result.getStartDate()
								.getTime() - uiSchedule.getStartTime().getTime()) / 1000;
						gridRatio = COLUMN_RATIO
								* (Math.abs(uiSchedule.getDuration()
										- secondsBetween) / 60) / 30;
						gridRatio = gridRatio == 0 ? COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30 : gridRatio;
					} else {
						gridRatio = COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30;
					}
				} else if (i == uiScheduleList.size() - 1) {
					if (uiSchedule.getEndTime().after(result.getEndDate())) {
						ProgramPadding = false;
						// Running past the window end trims the cell; a 60-minute program ending
						// 20 minutes late gives |1200 - 3600| / 60 = 40, so 176 * 40 / 30 = 234
						// px.
						long secondsBetween = Math.abs(result.getEndDate()
								.getTime() - uiSchedule.getEndTime().getTime()) / 1000;
						gridRatio = COLUMN_RATIO
								* (Math.abs(secondsBetween
										- uiSchedule.getDuration()) / 60) / 30;
						// A trimmed width of 0 falls back to the full duration unless the program
						// starts exactly at the window end.
						if (gridRatio == 0) {
							if (!result.getEndDate().equals(
									uiSchedule.getStartTime())) {
								gridRatio = COLUMN_RATIO
										* (uiSchedule.getDuration() / 60) / 30;
							}
						}
					} else if (uiSchedule.getEndTime().before(
							result.getEndDate())) {
						// Ending early keeps the full width and remembers a trailing filler; with
						// a ratio of 176, a 30-minute program and 45 minutes left, the filler is
						// 264 - 8 = 256 px.
						lastProgramPadding = true;
						long secondsBetween = Math.abs(result.getEndDate()
								.getTime() - uiSchedule.getEndTime().getTime()) / 1000;
						gridRatio = COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30;
						Long borderFactor = gridRatio / COLUMN_RATIO;
						borderFactor = borderFactor == 0 ? 1 : borderFactor;
						lastProgramPaddingRatio = COLUMN_RATIO
								* (Math.abs(secondsBetween) / 60) / 30;
						lastProgramPaddingRatio = lastProgramPaddingRatio
								- (BORDER_SIZE * 2 * borderFactor);
					} else {
						gridRatio = COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30;
					}
					if (ProgramPadding) {
						ProgramPadding = false;
						gridRatio = COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30;
					}
					// The last program is also checked for overlap with the one before it.
					if (i > 0) {
						if (uiSchedule.getStartTime().before(
								uiScheduleList.get(i - 1).getEndTime())) {
							overlapTime = Math.abs(uiSchedule.getStartTime()
									.getTime()
									- uiScheduleList.get(i - 1).getEndTime()
											.getTime()) / 1000;
							overlaping = true;
						}
					}
				} else {
					if (i > 0) {
						// A middle program that starts before the previous one ends is flagged as
						// overlapping and is sized in the overlap step; otherwise it gets its full
						// duration.
						if (uiSchedule.getStartTime().before(
								uiScheduleList.get(i - 1).getEndTime()) == true) {
							overlaping = true;
						} else {
							gridRatio = COLUMN_RATIO
									* (uiSchedule.getDuration() / 60) / 30;
						}
					} else {
						gridRatio = COLUMN_RATIO
								* (uiSchedule.getDuration() / 60) / 30;
					}
				}
				// For an overlap, overlapTime is the gap from this start to the previous end and
				// overlapRatio is the gap between the two end times; the previous cell's widget is
				// styled as overlapping.
				if (overlaping) {
					overlapTime = Math.abs(uiSchedule.getStartTime().getTime()
							- uiScheduleList.get(i - 1).getEndTime().getTime()) / 1000;
					overlapRatio = Math.abs((uiScheduleList.get(i - 1)
							.getEndTime().getTime() - uiSchedule.getEndTime()
							.getTime()) / 1000);
					grid.getWidget(0, columns - 1).addStyleName(TABLE_OVERLAPING);
					// When the overlap equals this program's duration, the program is dropped by
					// removing the last grid column and skipping to the next schedule; otherwise
					// the cell width comes from the difference between the end times.
					if (Long.valueOf((overlapTime - uiSchedule.getDuration())) != 0) {
						gridRatio = COLUMN_RATIO
								* Math.abs((overlapRatio / 60)) / 30;
						gridTotal = gridTotal + (COLUMN_RATIO
								* (Math.abs(overlapTime) / 60) / 30);
					} else {
						overlaping = false;
						grid.resizeColumns(grid.getColumnCount() - 1);
						continue;
					}
				}
				// The border is taken off and the width is clamped between 0 and TABLE_SIZE, so
				// 176 becomes 172 px.
				gridRatio = gridRatio - BORDER_SIZE;
				gridRatio = gridRatio > 0 ? gridRatio : 0;
				gridRatio = gridRatio > TABLE_SIZE ? TABLE_SIZE : gridRatio;
				gridTotal = gridTotal + gridRatio;
				grid.getCellFormatter().setWidth(0, columns,
						gridRatio.toString() + "px");
				grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
				// Each cell widget receives its pixel width, the container to replace and this
				// panel.
				final ScheduleDispWidget text = new ScheduleDispWidget(
						uiSchedule, gridRatio, baseWidgetToReplace, this);
				// Cells alternate between even and odd styles by column index, and any pending
				// overlap style goes onto this program's widget and clears the flag.
				if (columns >= 0 && columns % 2 == 0) {
					grid.getCellFormatter().setStyleName(0, columns,
							TABLE_EVEN_ROW);
						if(overlaping){
							text.addStyleName(TABLE_OVERLAPING);
							overlaping = false;
						}
					} else if (columns >= 0 && columns % 2 != 0) {
						grid.getCellFormatter().setStyleName(0, columns,
								TABLE_ODD_ROW);
						if (overlaping) {
							text.addStyleName(TABLE_OVERLAPING);
							overlaping = false;
						}

					}
				grid.setWidget(0, columns, text);
				columns++;
			}
			// A trailing blank cell is added when the last program ended early and there is room,
			// or when nothing was placed, so an empty station gets one 1056 px blank cell.
			if (((new Long(TABLE_SIZE) - gridTotal) > 0 && lastProgramPadding)
					|| gridTotal == 0) {
				// With existing columns, one more is added at index columns; an empty grid reuses
				// its single column.
				if (columns > 0)
					grid.resizeColumns(columns + 1);
				if (lastProgramPadding)
					grid.getCellFormatter().setWidth(0, columns,
							lastProgramPaddingRatio + "px");
				else {
					grid.getCellFormatter().setWidth(
							0,
							columns,
							new Long(TABLE_SIZE).longValue()
									- gridTotal.longValue() + "px");
				}
				grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
				grid.setText(0, columns, "  ");
			}
			columns = 0;
			// The station's grid goes into column 1 of its row, and the row counter moves on.
			tableBase.setWidget(rows++, 1, grid);
		}
	}

	/**
	 * This method builds table column headers
	 * 
	 * @param startTime
	 * @param startTimeKey
	 * @param duration
	 */
	private void buildTableHeaders(String startTime, String startTimeKey,
			String duration) {
		// Two columns per unit of duration; a duration of 3 gives 6 columns and COLUMN_RATIO =
		// 1056 / 6 = 176 px.
		int columns = new Integer(duration);
		columns = columns * 2;
		COLUMN_RATIO = TABLE_SIZE / columns;
		// The start time key is wrapped into 0 to 23 the same way changeTime does it.
		if (Integer.parseInt(startTimeKey) < 0) {
			startTimeKey = new Integer(24 - Math.abs(Integer
					.parseInt(startTimeKey))).toString();
		} else if (Integer.parseInt(startTimeKey) > 23) {
			startTimeKey = new Integer(Math.abs(25 - Integer
					.parseInt(startTimeKey)) - 1).toString();
		}
		// The header table is replaced; buildBaseTable puts the new one into row 0.
		if (header != null) {
			header.removeAllRows();
			header = null;
		}
		header = new FlexTable();
		header.setBorderWidth(1);
		header.getRowFormatter().setStyleName(0, TABLE_HEADER_ROW);
		// The time key is mapped to an enum name and then to its half-hour slot value, which is
		// the first header label.
		String enumName = TimeEnum.getEnumNameByValue(Integer
				.parseInt(startTimeKey));
		int timeValue = TimeFractionEnum.valueOf(enumName).getValue();
		for (int i = 0; i < columns; i++) {
			// Slot values wrap from 47 back to 0, so a start at 46 is labelled 46, 47, 0, 1 and so
			// on.
			timeValue = timeValue > 47 ? 0 : timeValue;
			LabelWidget label = new LabelWidget(TimeFractionEnum
					.getTextByValue(timeValue++).toString());
			label.setStyleName(TABLE_NONSORTABLE_TEXT);
			header.setWidget(0, i, label);
			header.getFlexCellFormatter()
					.setWidth(0, i, COLUMN_RATIO + "px");
			header.getCellFormatter().setHeight(0, i, CELL_HEIGHT);
		}
	}

	private void refresh() {

		// The fetch is asynchronous; a failure only shows the error's localized message in an
		// alert.
		dataProvider.getRecords(new AsyncCallback<UiProgramGuideResult>() {
			@Override
			public void onFailure(Throwable caught) {
				Window.alert(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(UiProgramGuideResult result) {
				
				setData(result);
				// The page count is rounded up: 12 records with a page size of 5 give 2 + 1 = 3
				// pages, so the down arrow is disabled on page 3.
				int pagingSize = pageFeature.getRecordCount()
						/ pageFeature.getPageSize();
				int pageSize = (pageFeature.getRecordCount()
						% pageFeature.getPageSize()) == 0 ? pagingSize
						: pagingSize + 1;
				if (pageFeature.getPageNumber() < pageSize) {
					buttonVerticalNext
							.setUrl("cms_epgmgmt_ui/images/GoDownEnabled.png");
				} else {
					buttonVerticalNext
							.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
				}
				// The up arrow is enabled on any page after the first.
				if (pageFeature.getPageNumber() > 1) {
					buttonVerticalPrevious
							.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
				} else {
					buttonVerticalPrevious
							.setUrl("cms_epgmgmt_ui/images/GoUpDisabled.png");
				}
				// Run after setData so that the arrow column matches the new table height.
				resetVerticalButtonPanelHeight();

			}
		});
	}

	/**
	 * Sets the filter on the data provider and hooks up the busy indicator.
	 * 
	 * @param filter
	 *            filter used to load the program guide
	 */
	private void setFilter(UiProgramGuideFilter filter) {
		// A provider is created only when none exists yet.
		if (dataProvider == null) {
			dataProvider = new ProgramGuideDataProvider(this);
			
		}
		dataProvider.setUiProgramGuideFilter(filter);
		// The busy notifier shows the busy indicator while the provider works and hides it when
		// the provider is done.
		dataProvider.setBusyNotifier(new ProgramGuideDataProvider.IBusyNotifier() {

			@Override
			public void startingToBeBusy() {
				busyIndicator.center();
			}

			@Override
			public void doneBeingBusy() {
				busyIndicator.hide();
			}
		});
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		// Registered on each attach and removed in onUnload, so a detached panel keeps no resize
		// handler.
		resizeHandlerRegistration = Window.addResizeHandler(new ResizeHandler() {

			@Override
			public void onResize(ResizeEvent event) {
				updateTableContainerSize();
			}
		});
	}

	@Override
	protected void onUnload() {
		// The handler is removed before the superclass unload runs.
		resizeHandlerRegistration.removeHandler();
		resizeHandlerRegistration = null;
		super.onUnload();
	}
}
