/*
 * Shows a paged program guide: a header row of half-hour time slots and one row per station, with
 * each station's schedules laid out as cells whose pixel widths follow their durations. The
 * constructor builds the widgets, stores the filter in a ProgramGuideDataProvider and calls
 * refresh. refresh fetches records asynchronously, and its callback hands them to setData, which
 * rebuilds the header and the station table and then attaches them with the arrow images. The
 * up/down arrows page through stations through the shared PageFeature. The left/right arrows shift
 * the filter's time by one hour, moving the start date a day when midnight is crossed. The static
 * COLUMN_RATIO is set in buildTableHeaders, so every width computed by getRatio depends on the
 * header being built first.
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
import com.google.gwt.i18n.client.DateTimeFormat;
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

public class ProgramGuideDisplayPanel extends Composite {
	/**
	 * The default maximum number of stations to display at one time.
	 */
	private static final int DEFAULT_STATION_COUNT = 5;
	/**
	 * Pixel width of the schedule area; buildTableHeaders divides it by the number of half-hour
	 * columns to get COLUMN_RATIO, e.g. a 3 hour duration gives 6 columns of 1056 / 6 = 176 px.
	 */
	private static final int TABLE_SIZE = 1056;
	/**
	 * Pixel width of one half-hour column, computed from the guide duration.
	 */
	private static int COLUMN_RATIO = 0;
	/**
	 * Subtracted from each cell width to leave room for the cell border; it is also the minimum
	 * width given to a gap filler before that subtraction.
	 */
	private static final long BORDER_SIZE = 4;
	private static final String COLUMN_ONE = "140px";
	private static final String CELL_HEIGHT = "50px";
	/**
	 * Pixels reserved above this panel that updateTableContainerSize subtracts from the window
	 * height.
	 */
	private static int CMS_HEADER_MENU_SIZE_PX = 115;
	private static final String TABLE_HEADER_ROW = "epg-table-header-row";
	private static final String TABLE_NONSORTABLE_TEXT = "epg-table-header-nonSortable-text";
	private static final String TABLE_BOLD_TEXT = "epg-table-header-bold-text";
	private static final String TABLE_EVEN_ROW = "epg-table-data-even-row";
	private static final String TABLE_ODD_ROW = "epg-table-data-odd-row";
	private static final String TABLE_OVERLAPING = "epg-table-overlaping-row";
	private static final String PG_CELL_DATA = "epg-TableColumnPanel-dataCell-text";
	private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";
	private static final String STYLE_NAME = "content-EPGPanel";
	private static final String BUTTON_PANEL_STYLE = "epg-tabContainer-buttonPanel";
	/**
	 * Step in hours applied both to the hour text of the filter time and to its numeric time key
	 * by the left/right arrows.
	 */
	private static final int SHIFT_HOUR = 1;
	/**
	 * Divisor that turns Date millisecond differences into seconds for getRatio.
	 */
	private static final long MILL_SECONDS = 1000;
	/**
	 * Created in initWidgets with a back reference to this panel; it holds the filter that refresh
	 * queries with and the PageFeature used for station paging.
	 */
	private ProgramGuideDataProvider dataProvider;

	private final BusyIndicator busyIndicator = new BusyIndicator();

	private final VerticalPanel panel = new VerticalPanel();
	private HeaderPanel headerPanel;
	private final TabContainer tabContainer = new TabContainer();
	private VerticalContainer tabPanel;
	

	/**
	 * Outer table whose cell (0,0) receives the freshly built tableBase on each setData.
	 */
	private FlexTable mainTable;
	/**
	 * Rebuilt on every buildBaseTable: row 0 holds the corner label and the time header, and rows
	 * 1 onward hold one station each.
	 */
	private FlexTable tableBase;
	/**
	 * Rebuilt by buildTableHeaders and placed into tableBase cell (0,1), so it must be built
	 * before buildBaseTable runs.
	 */
	private FlexTable header;
	/**
	 * Reassigned to a new single-row Grid for every station row inside buildBaseTable.
	 */
	private Grid grid;
	/**
	 * Page size, page number and record count here decide which station page is requested and
	 * whether the up/down arrows are enabled.
	 */
	private PageFeature pageFeature;
	private VerticalPanel verticalButtonPanel;
	private HorizontalContainer verticalButtonHorizontal;
	private HorizontalContainer horizontalButtonHorizontal;
	private final HorizontalContainer bottomButtonPanel = new HorizontalContainer();
	private final ScrollContainer guideContainer = new ScrollContainer();
	private final EPGComponentConstants constants = GWT
			.create(EPGComponentConstants.class);
	/**
	 * Handed to every ScheduleDispWidget created for a schedule cell.
	 */
	private final SimpleContainer baseWidgetToReplace;

	/**
	 * The enabled state of the up/down arrows is held only in their image URL; isButtonEnabled
	 * reads it back from there.
	 */
	private Image buttonVerticalNext;
	private Image buttonVerticalPrevious;

	private Image buttonHorizontalNext;
	private Image buttonHorizontalPrevious;

	/**
	 * Set in onLoad and cleared in onUnload, so each attach registers exactly one window resize
	 * handler.
	 */
	private HandlerRegistration resizeHandlerRegistration;

	public ProgramGuideDisplayPanel(final UiProgramGuideFilter filter,
			final SimpleContainer baseWidget) {
		super();
		baseWidgetToReplace = baseWidget;
		initWidgets();

		// Deferred so the sizing runs after the widgets are laid out and their offset heights can
		// be measured.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			public void execute() {
				updateTableContainerSize();
			}
		});

		// request the initial data
		setFilter(filter);
		// Runs after setFilter because the data provider queries with the filter stored there.
		refresh();
	}

	private void initWidgets() {
		initWidget(panel);
		panel.setStylePrimaryName(STYLE_NAME);
		headerPanel = new HeaderPanel(constants.programGuide() + " : "
				+ constants.programGuideData());
		// This instance is replaced later in this method; only the later instance gets the page
		// size and is handed to the data provider.
		pageFeature = new PageFeatureImpl();
		dataProvider = new ProgramGuideDataProvider(this);
		mainTable = new FlexTable();
		tableBase = new FlexTable();
		header = new FlexTable();
		buttonVerticalNext = new ImageWidget();
		buttonVerticalPrevious = new ImageWidget();
		buttonHorizontalNext = new ImageWidget();
		buttonHorizontalPrevious = new ImageWidget();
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
		// Fixed width so the right arrow, aligned right, sits under the far edge of the guide.
		horizontalButtonHorizontal.setWidth("1218px");
		// Down arrow: does nothing while its image is the disabled one, otherwise advances one
		// page and refreshes.
		buttonVerticalNext.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				if (isButtonEnabled(buttonVerticalNext)) {
					// Integer division, e.g. 12 records with page size 5 gives 2, so the up arrow
					// is not switched here; after moving to page 2, 12 / (2 * 5) = 1 disables the
					// down arrow.
					int pagingSize = pageFeature.getRecordCount()
							/ pageFeature.getPageSize();
					if (pagingSize > 2) {
						buttonVerticalPrevious
								.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
					}
					pageFeature.setPageNumber(pageFeature.getPageNumber() + 1);

					pagingSize = pageFeature.getRecordCount()
							/ (pageFeature.getPageNumber() * pageFeature
									.getPageSize());

					if (pagingSize <= 1) {
						buttonVerticalNext
								.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
					}
					// The refresh callback recomputes both up/down arrow images from the page
					// number, overriding the URLs set just above.
					refresh();
				}
			}
		});
		// Right arrow: the filter time is expected as "hh:mm AM" or "hh:mm PM". For example "09:30
		// PM" with time key "21" becomes hour 10 and key 22 before changeTime applies them.
		buttonHorizontalNext.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				String[] amPM = dataProvider.getUiProgramGuideFilter().getTime()
						.split(" ");
				String[] time = amPM[0].split(":");
				Integer intTime = Integer.parseInt(time[0]);
				Integer enumTimeKey = Integer.parseInt(dataProvider
						.getUiProgramGuideFilter().getTimeKey());
				intTime = intTime + SHIFT_HOUR;
				enumTimeKey = enumTimeKey + SHIFT_HOUR;
				changeTime(amPM, intTime, enumTimeKey, true);
				refresh();
			}
		});
		// Up arrow: moves one page back only when its image is not the disabled one.
		buttonVerticalPrevious.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				if (isButtonEnabled(buttonVerticalPrevious)) {
					pageFeature.setPageNumber(pageFeature.getPageNumber() - 1);

					refresh();
				}
			}
		});
		// Left arrow: same parsing as the right arrow, shifting the hour and time key back by one;
		// there is no enabled check.
		buttonHorizontalPrevious.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				String[] amPM = dataProvider.getUiProgramGuideFilter().getTime()
						.split(" ");
				String[] time = amPM[0].split(":");
				Integer intTime = Integer.parseInt(time[0]);
				Integer enumTimeKey = Integer.parseInt(dataProvider
						.getUiProgramGuideFilter().getTimeKey());
				intTime = intTime - SHIFT_HOUR;
				enumTimeKey = enumTimeKey - SHIFT_HOUR;
				changeTime(amPM, intTime, enumTimeKey, false);
				refresh();

			}
		});
		tabContainer.addStyleName(TAB_CONTAINER_STYLE);

		// Replaces the instance created at the top of this method; this one receives the page size
		// of 5 and is shared with the data provider.
		pageFeature = new PageFeatureImpl();
		
		pageFeature.setPageSize(DEFAULT_STATION_COUNT);
		
		dataProvider.setParentPageFeature(pageFeature);

		tabPanel = new VerticalContainer();
		guideContainer.add(tabPanel);
		tabContainer.add(guideContainer, constants.programGuideData());
		tabContainer.selectTab(0);
		createBottomButtonPanel();
		panel.add(headerPanel);
		panel.add(tabContainer);
		panel.add(bottomButtonPanel);

	}

	/**
	 * set the CANCEL button at the bottom.
	 */
	private void createBottomButtonPanel() {
		bottomButtonPanel.setStyleName(BUTTON_PANEL_STYLE);
		final ButtonWidget cancelButton = new ButtonWidget(
				constants.buttonLabelCancel());
		cancelButton.addStyleDependentName("dataloss-button");
		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				History.back();
			}
		});
		bottomButtonPanel.add(cancelButton);
		// cancelButton was just constructed, so this branch is always taken.
		if (cancelButton != null) {
			bottomButtonPanel.setCellWidth(cancelButton, "99%");
		}
	}

	/** Update the size of the tab contain based on the size of the page. */
	private void updateTableContainerSize() {

		// Available height is the window height minus the reserved menu area, the header, the tab
		// bar and the button bar.
		int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
				- headerPanel.getOffsetHeight()
				- tabContainer.getTabBar().getOffsetHeight()
				- bottomButtonPanel.getOffsetHeight()
				- 14; // fudge factor
		guideContainer.setHeight(height + "px");
		// Keeps the arrow column as tall as the station table after the container height changes.
		resetVerticalButtonPanelHeight();
	}

	private void resetVerticalButtonPanelHeight() {
		// Only applied once the table is taller than a single 50 px row, so a table that is
		// detached or empty does not shrink the arrow column.
		if (tableBase.getOffsetHeight() > 50) {
			verticalButtonPanel.setHeight(tableBase.getOffsetHeight() + "px");
		}
	}

	/**
	 * hour and enumTimeKey arrive already shifted by one, and time is the original "hh:mm" /
	 * "AM|PM" pair. For example "11:00 PM" forward gives hour 12, moves the start date to the next
	 * day and yields "12:00 AM", while "12:30 PM" forward gives hour 13 and yields "01:30 PM".
	 */
	private void changeTime(String[] time, Integer hour,
			Integer enumTimeKey, boolean sum) {

		String[] hourMinute = time[0].split(":");
		long startDateInMilliSeconds = 0;
		long endDateInMilliSeconds = 0;
		UiProgramGuideFilter filter = dataProvider
				.getUiProgramGuideFilter();
		if (sum) {
			if (hour == 12) {
				if (time[1].equals("PM")) {
					// CalendarUtil.addDaysToDate changes the Date object in place, so the filter's
					// own start date is advanced.
					CalendarUtil.addDaysToDate(filter.getStartDate(), 1);
					filter.setTime(hour + ":" + hourMinute[1] + " " + "AM");
				} else {
					filter.setTime(hour + ":" + hourMinute[1] + " " + "PM");
				}
			} else if (hour == 13) {
				hourMinute[0] = "01";
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " " + time[1]);
			} else {
				// Pads single-digit hours to two digits, e.g. 9 becomes "09".
				hourMinute[0] = (hour > 9) ? hour.toString() : "0"
						+ hour.toString();
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " " + time[1]);
			}
		} else {
			// Going back: "12:00 AM" gives hour 11, moves the start date one day back and yields
			// "11:00 PM", while "01:00 AM" gives hour 0 and yields "12:00 AM".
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
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " " + time[1]);
			} else {
				hourMinute[0] = (hour > 9) ? hour.toString() : "0"
						+ hour.toString();
				filter.setTime(hourMinute[0] + ":" + hourMinute[1] + " " + time[1]);
			}
		}
		// Recomputes the query window from the updated date and time; a zero result leaves the
		// previous start and end milliseconds on the filter.
		startDateInMilliSeconds = DateConvert
				.constructDateInMilliSeconds(filter.getStartDate(),
						filter.getTime());
		if (startDateInMilliSeconds != 0) {
			filter.setStartDateInMilliSeconds(startDateInMilliSeconds);
			endDateInMilliSeconds = filter
					.getEndDateFromStartDate(startDateInMilliSeconds);
			filter.setEndDateInMilliSeconds(endDateInMilliSeconds);
		}

		// wrap the time key around the 24 hours of a day
		if (enumTimeKey < 0) {
			// For example a key of -1 becomes 23.
			filter.setTimeKey(String
					.valueOf(24 - Math.abs(enumTimeKey)));
		} else if (enumTimeKey > 23) {
			// For example a key of 24 becomes |25 - 24| - 1 = 0.
			filter.setTimeKey(String.valueOf(Math
					.abs(25 - enumTimeKey) - 1));
		} else {
			filter.setTimeKey(enumTimeKey.toString());
		}
	}

	private boolean isButtonEnabled(final Image button) {
		// Case-insensitive match on "DISABLED" anywhere in the image URL.
		if (button.getUrl().toUpperCase().contains("DISABLED")) {
			return false;
		}
		return true;
	}

	// Getting response back from the server.
	private void setData(UiProgramGuideResult result) {
		// Headers come first because buildTableHeaders sets COLUMN_RATIO and creates the header
		// that buildBaseTable embeds.
		buildTableHeaders(result.getStartDate(),result.getStartTimeKey(),result.getDuration());
		buildBaseTable(result);
		mainTable.setWidget(0, 0, tableBase);
		verticalButtonPanel.add(buttonVerticalPrevious);
		verticalButtonPanel.add(buttonVerticalNext);
		verticalButtonPanel.setBorderWidth(0);
		// One row per station on the page plus the header row, each estimated at 50 px plus 9.5 px
		// of spacing. For example 5 stations give 6 * 50 + 6 * 9.5 = 357.0, so the string is
		// "357.0px".
		int height = result.getGuide().size();
		height = height + 1;

		String buttonSize = (height * 50) + (height * 9.5)+ "px";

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
	 * For each station, walks its schedules in list order and fills a one-row Grid with gap
	 * fillers and program cells. Widths come from getRatio, and the first and last programs are
	 * clipped to the guide window. gridTotal tracks the pixels used, so a trailing filler can
	 * complete the row.
	 */
	private void buildBaseTable(UiProgramGuideResult result) {

		if (tableBase!=null){
			tableBase.removeAllRows();
			tableBase = null;
		}
		tableBase = new FlexTable();
		tableBase.setBorderWidth(1);
		// Column 1 holds the header and each station's grid, so it gets the full schedule width.
		tableBase.getFlexCellFormatter().setWidth(0, 1,TABLE_SIZE + "px");
		tableBase.getFlexCellFormatter().setWidth(0, 0, COLUMN_ONE);
		tableBase.getFlexCellFormatter().setStyleName(0, 0, TABLE_HEADER_ROW);
		LabelWidget label = new LabelWidget(
				constants.stationTimesHeaderLabel());
		label.setStyleName(TABLE_NONSORTABLE_TEXT);
		tableBase.setWidget(0, 0, label);
		tableBase.setWidget(0, 1, header);
		tableBase.getFlexCellFormatter().setHeight(0, 0,CELL_HEIGHT);
		tableBase.getFlexCellFormatter().setHeight(0, 1,CELL_HEIGHT);
		Map<UiStation, List<UiSchedule>> map = result.getGuide();
		Iterator<Map.Entry<UiStation, List<UiSchedule>>> entries = map
				.entrySet().iterator();
		// Station rows start at 1 because row 0 is the header.
		int rows = 1;
		boolean overlaping = false;
		while (entries.hasNext()) {
			Map.Entry<UiStation, List<UiSchedule>> entry = entries.next();
			UiStation station = entry.getKey();
			// A null station name is shown as empty. The other fields go through escapeText, and
			// each part is HTML-escaped before being joined with line breaks.
			HTML labelW = new HTML(escapeText((station.getStationName() != null) ? station
					.getStationName()
					: "") + " "
							+ "<br>" + escapeText(station.getCallSign()) + " "
							+ "<br>" + escapeText(station.getStationId()) + " " + "<br>"
							+ escapeText(station.getAffiliation()));
			labelW.setStyleName(TABLE_NONSORTABLE_TEXT);
			tableBase
					.getFlexCellFormatter()
					.setWidth(rows, 0, COLUMN_ONE);
			tableBase.getFlexCellFormatter()
					.setHeight(rows, 0,CELL_HEIGHT);
			tableBase.getFlexCellFormatter().setStyleName(rows, 0,
					TABLE_HEADER_ROW);
			tableBase.setWidget(rows, 0, labelW);
			// gridRatio is the width of the cell being built, columns is the next grid column
			// index and gridTotal is the pixels placed so far in this row.
			Long gridRatio = 0L;
			int columns = 0;
			Long gridTotal = 0L;
			// A station without schedules still gets one column, so the trailing filler has a cell
			// to use.
			int gridSize = ((entry.getValue().size() == 0) ? 1 : entry
					.getValue().size());
			grid = new Grid(1, gridSize);
			grid.setStyleName(PG_CELL_DATA);
			// For example a duration of "3" gives 1056 + 6 - 4 = 1058 px.
			long width = TABLE_SIZE + (Integer.parseInt(result.getDuration()) * 2) - BORDER_SIZE;
			grid.setWidth(width + "px");
			overlaping = false;
			List<UiSchedule> uiScheduleList = entry.getValue();
			boolean lastProgramPadding = false;
			long lastProgramPaddingRatio = 0;
			// Tracks the end of the previous program, starting at the guide start, to detect gaps
			// before each program.
			Date startDate = result.getStartDate();
			for (int i = 0; i < uiScheduleList.size(); i++) {
				boolean programPadding = false;
				long overlapTime = 0L;
				long overlapRatio = 0L;
				UiSchedule uiSchedule = uiScheduleList.get(i);
				gridRatio = 0L;
				// A gap between the previous program's end (or the guide start) and this program's
				// start becomes an empty filler cell of the gap's width. If the gap rounds to 0
				// px, the filler cell is 0 px wide.
				if (uiSchedule.getStartTime().after(startDate)) {
					programPadding = true;
					// For example with COLUMN_RATIO 176 a 15 minute gap is 900 s, giving 176 * 15
					// / 30 = 88 px and a cell of 84 px.
					long secondsBetween = Math.abs(startDate.getTime()
							- uiSchedule.getStartTime().getTime())
							/ MILL_SECONDS;
					gridRatio = getRatio(secondsBetween);
					gridRatio = (gridRatio == 0) ? BORDER_SIZE : gridRatio;
					if (columns >= 0) {
						// The grid was sized for one column per schedule, so each filler needs one
						// extra column.
						grid.resizeColumns(grid.getColumnCount() + 1);
					}

					long borderFactor = gridRatio / COLUMN_RATIO;
					borderFactor = (borderFactor == 0) ? 1 : borderFactor;
					grid.getCellFormatter().setWidth(
							0,
							columns,
							(gridRatio - BORDER_SIZE)
									+ "px");
					grid.getCellFormatter()
							.setHeight(0, columns,CELL_HEIGHT);
					grid.setText(0, columns++, "  ");
					// The filler's full width, including its border allowance, counts toward the
					// row total.
					gridTotal = gridTotal + gridRatio;
				}
				// The next iteration measures its gap from this program's end.
				startDate = uiSchedule.getEndTime();
				if (i == 0) {
					programPadding = false;
					// A program that started before the guide shows only the part inside the
					// window. For example a 60 minute program starting 30 minutes early gives 3600
					// - 1800 = 1800 s, or 176 px; a zero result falls back to the full duration.
					if (uiSchedule.getStartTime().before(
							result.getStartDate())) {
						long secondsBetween = getSecondsWithStartTime(result,
								uiSchedule);
						gridRatio = getRatio(uiSchedule.getDuration()
								- secondsBetween);
						gridRatio = (gridRatio == 0) ? getRatio(uiSchedule
								.getDuration()) : gridRatio;
					} else {
						// A program starting inside the window is capped at the time left until
						// the guide end.
						long secondsBetween = Math.abs(result.getEndDate()
								.getTime()
								- uiSchedule.getStartTime().getTime())
								/ MILL_SECONDS;
						if (uiSchedule.getDuration() > secondsBetween) {
							gridRatio = getRatio(secondsBetween);
						} else {
							gridRatio = getRatio(uiSchedule.getDuration());
						}
					}
					// A lone program ending before the guide end needs a trailing filler, whose
					// width comes from extractLastPaddingRatio.
					if (uiScheduleList.size() == 1
							&& uiSchedule.getEndTime().before(
									result.getEndDate())) {
						lastProgramPadding = true;
						lastProgramPaddingRatio = extractLastPaddingRatio(
								result, uiSchedule);
					}
				} else if (i == uiScheduleList.size() - 1) {
					// getRatio takes the absolute value, so an overrun shorter than the program
					// gives duration minus overrun. For example a 60 minute program running 20
					// minutes past the end gives 2400 s, or 234 px at ratio 176.
					if (uiSchedule.getEndTime().after(result.getEndDate())) {
						programPadding = false;
						long secondsBetween = getSecondsWithEndTime(result,
								uiSchedule);
						gridRatio = getRatio(secondsBetween
								- uiSchedule.getDuration());
						// Falls back to the full duration unless the program starts exactly at the
						// guide end.
						if (gridRatio == 0
								&& !result.getEndDate().equals(
										uiSchedule.getStartTime())) {
							gridRatio = getRatio(uiSchedule.getDuration());
						}
					} else if (uiSchedule.getEndTime().before(
							result.getEndDate())) {
						// Ends before the guide end: the program gets its full width and the
						// trailing filler loses 8 px per column the program spans, with a minimum
						// of one column.
						lastProgramPadding = true;
						gridRatio = getRatio(uiSchedule.getDuration());
						Long borderFactor = gridRatio / COLUMN_RATIO;
						borderFactor = (borderFactor == 0) ? 1 : borderFactor;
						lastProgramPaddingRatio = getRatio(getSecondsWithEndTime(
								result, uiSchedule));
						lastProgramPaddingRatio = lastProgramPaddingRatio - (8L * borderFactor);
					} else {
						gridRatio = getRatio(uiSchedule.getDuration());

					}

					// If a gap filler preceded this last program, its width is reset to the full
					// duration, replacing the clipping above.
					if (programPadding) {
						programPadding = false;
						gridRatio = getRatio(uiSchedule.getDuration());
					}
					if (i > 0) {
						if (uiSchedule.getStartTime().before(
								uiScheduleList.get(i - 1).getEndTime())) {
							overlapTime = Math.abs(uiSchedule.getStartTime()
									.getTime()
									- (uiScheduleList.get(i - 1).getEndTime())
											.getTime())
									/ MILL_SECONDS;
							overlaping = true;
						}
					}

				} else {
					// For a middle program, an overlap with the previous one leaves gridRatio at 0
					// for the overlap block to set; otherwise the full duration is used.
					if (i > 0) {
						if (uiSchedule.getStartTime().before(
								(uiScheduleList.get(i - 1)).getEndTime())) {
							overlaping = true;
						} else {
							gridRatio = getRatio(uiSchedule.getDuration());
						}
					} else {
						gridRatio = getRatio(uiSchedule.getDuration());
					}
				}
				if (overlaping) {
					// overlapTime is how long the previous program runs past this start;
					// overlapRatio is the time between the two end times. The previous cell's
					// widget is marked as overlapping.
					overlapTime = Math.abs(uiSchedule.getStartTime()
							.getTime()
							- (uiScheduleList.get(i - 1).getEndTime())
									.getTime())
							/ MILL_SECONDS;
					overlapRatio = Math
							.abs(((uiScheduleList.get(i - 1).getEndTime())
									.getTime() - uiSchedule.getEndTime()
									.getTime()) / MILL_SECONDS);
					grid.getWidget(0, columns - 1).addStyleName(
							TABLE_OVERLAPING);
					// overlapTime equals the duration only when this program ends exactly when the
					// previous one does. It is then dropped by removing one grid column and
					// skipping the rest of the loop.
					if (overlapTime - uiSchedule.getDuration() == 0) {
						overlaping = false;

						grid
								.resizeColumns(grid.getColumnCount() - 1);
						continue;
					}
					// Only the part after the previous program ends gets its own width, while the
					// overlap width still counts toward the row total.
					gridRatio = getRatio(overlapRatio);
					gridTotal = gridTotal + getRatio(overlapTime);
				}

				// Each cell loses the border allowance and is clamped to between 0 and TABLE_SIZE
				// pixels.
				gridRatio = gridRatio - (BORDER_SIZE);
				gridRatio = (gridRatio > 0) ? gridRatio : 0;
				gridRatio = (gridRatio > TABLE_SIZE) ? TABLE_SIZE : gridRatio;
				gridTotal = gridTotal + gridRatio;

				grid.getCellFormatter().setWidth(0, columns,
						gridRatio.toString() + "px");
				grid.getCellFormatter()
						.setHeight(0, columns,CELL_HEIGHT);

				ScheduleDispWidget text = new ScheduleDispWidget(uiSchedule,
						gridRatio, baseWidgetToReplace, this);

				// Cells alternate even and odd styles by column index. The overlap style moves
				// onto this program's widget and the flag is cleared so it does not carry to the
				// next schedule.
				if (columns >= 0 && (columns % 2) == 0) {
					grid.getCellFormatter().setStyleName(0, columns,
							TABLE_EVEN_ROW);
					if (overlaping) {
						text.addStyleName(TABLE_OVERLAPING);
						overlaping = false;
					}
				} else if(columns >= 0 && (columns % 2) != 0) {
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

			// && binds tighter than ||, so a filler is added when there is room left and trailing
			// padding was requested, or whenever nothing was placed in the row at all.
			if ((new Long(TABLE_SIZE) - gridTotal) > 0
					&& lastProgramPadding || gridTotal == 0) {
				// With zero columns used, the grid's initial column serves as the filler cell.
				if (columns > 0) {
					grid.resizeColumns(columns + 1);
				}
				if (lastProgramPadding) {
					grid.getCellFormatter().setWidth(0, columns,
							lastProgramPaddingRatio + "px");
				} else {
					// An empty row gets the whole remaining width, e.g. 1056 - 0 = 1056 px.
					grid.getCellFormatter().setWidth(0, columns,
							new Long(TABLE_SIZE - gridTotal) + "px");
				}
				grid.getCellFormatter().setHeight(0, columns,CELL_HEIGHT);
				grid.setText(0, columns, "  ");
			}

			// The column counter is reset per station, and rows advances to the next table row.
			columns = 0;
			tableBase.setWidget(rows++, 1, grid);
		}
	}

	private static String escapeText(Object value) {
		// String.valueOf turns a null value into the text "null" before escaping.
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	private long getSecondsWithStartTime(UiProgramGuideResult result,
			UiSchedule uiSchedule) {
		// Absolute difference in whole seconds between the guide start and the program start.
		return Math.abs(result.getStartDate().getTime()
				- uiSchedule.getStartTime().getTime())
				/ MILL_SECONDS;
	}

	private long getSecondsWithEndTime(UiProgramGuideResult result,
			UiSchedule uiSchedule) {
		// Absolute difference in whole seconds between the guide end and the program end.
		return Math.abs(result.getEndDate().getTime()
				- uiSchedule.getEndTime().getTime())
				/ MILL_SECONDS;
	}

	/**
	 * Converts a number of seconds into a pixel width; each column holds a
	 * 30 min program.
	 * 
	 * @param secondsBetween
	 * @return the width in pixels
	 */
	private long getRatio(long secondsBetween) {
		// Seconds are truncated to whole minutes, then scaled by multiplying before dividing by
		// 30. For example 3600 s at ratio 176 gives 176 * 60 / 30 = 352 px; the sign is dropped.
		return COLUMN_RATIO * (Math.abs(secondsBetween) / 60) / 30;
	}

	private long extractLastPaddingRatio(UiProgramGuideResult result,
			UiSchedule uiSchedule) {
		// For example a 30 minute program at ratio 176 spans one column. If it ends 60 minutes
		// before the guide end, the filler is 352 - 8 = 344 px.
		long borderFactorForLast = getRatio(uiSchedule.getDuration())
				/ COLUMN_RATIO;
		borderFactorForLast = (borderFactorForLast == 0) ? 1
				: borderFactorForLast;
		long lastProgramPaddingRatio = getRatio(getSecondsWithEndTime(result,
				uiSchedule));
		lastProgramPaddingRatio = lastProgramPaddingRatio
				- (8L * borderFactorForLast);
		return lastProgramPaddingRatio;
	}

	/**
	 * Below code set the Base Header and sub match headers
	 * 
	 * @param startDate
	 * @param startTimeKey
	 * @param duration 
	 */
	private void buildTableHeaders(Date startDate, String startTimeKey, String duration) {
		// Works on a copy, so advancing 30 minutes per column does not change the result's start
		// date.
		Date clonStartDate = new Date();
		clonStartDate.setTime(startDate.getTime());
		int columns = Integer.parseInt(duration);
		// Two half-hour columns per hour of duration.
		columns = columns * 2;
		String timeKey = startTimeKey;
		// Stored in the static field used by getRatio everywhere. A duration of "0" makes this
		// integer division throw ArithmeticException.
		COLUMN_RATIO = TABLE_SIZE / columns;
		// The start key wraps into 0 to 23 the same way changeTime wraps the filter key.
		if (Integer.parseInt(startTimeKey) < 0) {
			timeKey = String.valueOf(24
					- Math.abs(Integer.parseInt(startTimeKey)));
		} else if (Integer.parseInt(startTimeKey) > 23) {
			timeKey = String.valueOf(Math
					.abs(25
							- Integer.parseInt(startTimeKey)) - 1);
		}
		if (header!=null){
			header.removeAllRows();
			header = null;
		}
		header = new FlexTable();
		header.setBorderWidth(1);

		header.getRowFormatter().setStyleName(0, TABLE_HEADER_ROW);
		header.getElement().getStyle().setProperty("margin", "0 auto");
		// The hour key is mapped through the TimeEnum name to a TimeFractionEnum value that counts
		// half hours.
		String enumName = TimeEnum.getEnumNameByValue(Integer.parseInt(timeKey));
		// Operation performed on Enum Time values to get time in incring order;
		int timeValue = TimeFractionEnum.valueOf(enumName).getValue();
		for (int i = 0; i < columns; i++) {
			// Wraps past the last half-hour index of the day back to 0.
			timeValue = timeValue > 47 ? 0 : timeValue;
			HorizontalContainer dateTimePanel = createCellDatePanel(
					clonStartDate, timeValue++);
			header.setWidget(0, i, dateTimePanel);
			header.getFlexCellFormatter().setWidth(0, i, COLUMN_RATIO + "px");
			header.getCellFormatter().setHeight(0, i,CELL_HEIGHT);
			// java.util.Date rolls minutes past 59 into the next hour, and the next day when
			// needed.
			clonStartDate.setMinutes(clonStartDate.getMinutes() + 30);

		}
	}

	private HorizontalContainer createCellDatePanel(final Date startDate,
			int timeValue) {
		// The date label uses the localized date format pattern from the constants.
		LabelWidget dateLabel = new LabelWidget(DateTimeFormat.getFormat(
				constants.activityLogDateFormat()).format(startDate));
		dateLabel.setStyleName("epg-table-header-small-text");
		LabelWidget timeLabel = new LabelWidget(TimeFractionEnum.getTextByValue(timeValue).toString());
		timeLabel.setStyleName(TABLE_BOLD_TEXT);
		FlexTable container = new FlexTable();
		container.setCellSpacing(7);
		container.setWidget(0, 0, dateLabel);
		container.setWidget(1, 0, timeLabel);
		HorizontalContainer horiContainer = new HorizontalContainer();
		horiContainer.setWidth("100%");
		horiContainer.setHorizontalAlignment(HorizontalContainer.ALIGN_CENTER);
		horiContainer.add(container);

		return horiContainer;
	}

	/**
	 * On success the grid is rebuilt and both up/down arrows are recomputed from the page count.
	 * For example 12 records with page size 5 give 2 pages plus 1 for the remainder, so page 3
	 * disables the down arrow, while any page above 1 enables the up arrow.
	 */
	private void refresh() {
		dataProvider.getRecords(new AsyncCallback<UiProgramGuideResult>() {

			public void onFailure(final Throwable caught) {
				// Failures are shown only as a browser alert; the current grid is left as it is.
				Window.alert(caught.getLocalizedMessage());
			}

			public void onSuccess(UiProgramGuideResult result) {
				setData(result);
				int pagingSize = pageFeature.getRecordCount()
						/ pageFeature.getPageSize();
				// Rounds the page count up: an exact multiple keeps the quotient, otherwise one
				// more page is added.
				int pageSize = (pageFeature.getRecordCount()
						% pageFeature.getPageSize() == 0) ? pagingSize
						: pagingSize + 1;

				if (pageFeature.getPageNumber() < pageSize) {
					buttonVerticalNext
							.setUrl("cms_epgmgmt_ui/images/GoDownEnabled.png");
				} else {
					buttonVerticalNext
							.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
				}
				if (pageFeature.getPageNumber() > 1) {
					buttonVerticalPrevious
							.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
				} else {
					buttonVerticalPrevious
							.setUrl("cms_epgmgmt_ui/images/GoUpDisabled.png");
				}
				resetVerticalButtonPanelHeight();

			}

		});
	}

	/**
	 * Stores the filter on the data provider and wires its busy callbacks to show the centred
	 * BusyIndicator and hide it.
	 */
	private void setFilter(UiProgramGuideFilter filter) {

		if (dataProvider == null) {

			dataProvider = new ProgramGuideDataProvider(this);
		}
		dataProvider.setUiProgramGuideFilter(filter);

		dataProvider.setBusyNotifier(new ProgramGuideDataProvider.IBusyNotifier() {

			public void startingToBeBusy() {
				busyIndicator.center();
			}

			public void doneBeingBusy() {
				busyIndicator.hide();
			}

		});

	}

	@Override
	protected void onLoad() {
		// Registers the resize handler on each attach; onUnload removes it so it is not left on
		// the window after detach.
		super.onLoad();
		resizeHandlerRegistration = Window
				.addResizeHandler(new ResizeHandler() {
					public void onResize(ResizeEvent event) {
						updateTableContainerSize();
					}
				});
	}

	@Override
	protected void onUnload() {
		// Relies on onLoad having run first, since the registration is created there.
		resizeHandlerRegistration.removeHandler();
		resizeHandlerRegistration = null;
		super.onUnload();
	}

}
