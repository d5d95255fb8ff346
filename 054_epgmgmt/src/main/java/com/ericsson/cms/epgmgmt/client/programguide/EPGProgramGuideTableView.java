/*
 * Renders a program-guide grid: a header row of half-hour time columns, then one table row per
 * guide row, with each schedule placed as an absolutely positioned widget whose left offset and
 * width scale with time. A result arrives through setData(result, width), or through refresh() and
 * the two arrow buttons, which fetch a new result and re-render with the stored width. Each render
 * builds a fresh FlexTable and swaps it into the wrapped container. buildTableHeaders must run
 * before any row is built, because it sets columnRatio and duration, and every pixel calculation
 * divides by or multiplies with these.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EPGProgramGuideTableView extends Composite {
    /**
     * Smallest pixel width a placed schedule gets; a 1-minute schedule in a 3-hour, 996 px view
     * computes to 5 px and is widened to 15.
     */
    private static final long MIN_WIDTH = 15;
    public static final String HEADER_CELL_HEIGHT = "40px";
    public static final int CELL_HEIGHT_INT = 75;
    public static final String CELL_HEIGHT = CELL_HEIGHT_INT + "px";
    public static final int CELL_CONTENT_WIDTH = 100;
    /**
     * Fixed width of the first column; getWidth() adds it to tableWidth to give the full table
     * width.
     */
    public static final int COLUMN_ONE_INT = 206;
    public static final String COLUMN_ONE = COLUMN_ONE_INT + "px";

    protected IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private static final int SHIFT_HOUR = 1;
    private static final long MILL_SECONDS = 1000L;
    /**
     * Span of one header column; getHalfHourRightBorder rounds schedule ends up to a multiple of
     * it.
     */
    private static final long HALF_HOUR_IN_SECONDS = 30 * 60L;

    private FlexTable tableBase;
    private final SimpleContainer simpleContainer = new SimpleContainer();

    private ProgramGuideDataProvider dataProvider;
    /**
     * Pixel width of the time area, trimmed on each render to a multiple of the column count so
     * each column gets whole pixels.
     */
    private int tableWidth;
    /**
     * Pixels per half-hour column, derived from tableWidth in buildTableHeaders.
     */
    private int columnRatio;
    /**
     * Seconds shown across the time area, set per render by buildTableHeaders and used as the
     * divisor in getWidth.
     */
    private long duration;
    private boolean isDisplayImage;
    private EPGProgramGuideDisplayPanel parentPanel;
    /**
     * Taken from each result before any header label is formatted.
     */
    private int scheduleTimezoneOffset = 0;

    public EPGProgramGuideTableView(final ProgramGuideDataProvider dataProvider, final boolean isDisplayImage,
            EPGProgramGuideDisplayPanel displayPanel) {
        this.dataProvider = dataProvider;
        this.isDisplayImage = isDisplayImage;
        this.parentPanel = displayPanel;
        // The container is the root widget; nothing is shown until the first setData, which puts a
        // table into it.
        super.initWidget(simpleContainer);

    }

    public void refreshSearchPanel() {
        this.parentPanel.refreshSearchPanel();
    }

    /**
     * Uses the stored tableWidth, so the callbacks that carry only a result reuse the width from
     * the last public call; for a 3-hour result, 6 columns turn a width of 1000 into 996.
     */
    private void setData(final UiProgramGuideResult result) {
        int columns = getColumns(result.getDuration());
        tableWidth -= tableWidth % columns;

        buildDataTable(result, columns);
        parentPanel.enableExportButton(result.isContainSchedule());
    }

    public void setData(final UiProgramGuideResult result, final int width) {
        tableWidth = width;
        setData(result);
    }

    public int getWidth() {
        return COLUMN_ONE_INT + tableWidth;
    }

    protected Image buildHorizonButtonPrevious() {
        Image buttonHorizontalPrevious = new ImageWidget();
        buttonHorizontalPrevious.setStylePrimaryName("epg-toggle-image");
        buttonHorizontalPrevious.setUrl("cms_epgmgmt_ui/images/pagination-double-left-arrow.png");
        buttonHorizontalPrevious.addClickHandler(new ShiftHourHandler(dataProvider, -SHIFT_HOUR));

        return buttonHorizontalPrevious;

    }

    protected Image buildHorizonButtonNext() {
        Image buttonHorizontalNext = new ImageWidget();
        buttonHorizontalNext.setStylePrimaryName("epg-toggle-image");
        buttonHorizontalNext.setUrl("cms_epgmgmt_ui/images/pagination-double-right-arrow.png");
        buttonHorizontalNext.addClickHandler(new ShiftHourHandler(dataProvider, SHIFT_HOUR));
        return buttonHorizontalNext;
    }

    protected boolean canScrollLeft(final String hourHeaderTag) {
        return true;
    }

    protected boolean canScrollRight(final String hourHeaderTag) {

        return true;

    }

    /**
     * Parity of the table row index picks the class; data rows start at index 2, so the first data
     * row gets the odd-row style and the second the even-row style.
     */
    protected String getTableFirstColumnStyle(final int rows) {
        return rows % 2 == 0 ? "epg-table-program-guide-odd-row" : "epg-table-program-guide-even-row";
    }

    private FlowPanel buildTableHeaders(Date startDate, final int columns) {
        // Two columns per hour, so 6 columns give 3 hours, or 10800 seconds.
        duration = TimeUnit.HOURS.toSeconds(columns / 2);
        // A copy is advanced by half an hour per column, leaving the passed date unchanged.
        Date clonStartDate = new Date(startDate.getTime());
        columnRatio = tableWidth / columns;
        FlowPanel header = new FlowPanel();
        header.setStyleName("epg-table-program-guide-time-header");
        long halfHourMilliSeconds = 30 * 60 * MILL_SECONDS;
        for (int i = 0; i < columns; i++) {
            boolean isFirst = i == 0;
            boolean isLast = i == columns - 1;
            HorizontalContainer dateTimePanel = createDateHeaderContainer(isFirst, isLast, clonStartDate);
            dateTimePanel.setWidth(columnRatio + "px");
            clonStartDate.setTime(clonStartDate.getTime() + halfHourMilliSeconds);
            SimplePanel sp = new SimplePanel();
            sp.add(dateTimePanel);
            sp.addStyleName("epg-pg-schedule-column-header");
            header.add(sp);
        }
        return header;
    }

    private int getColumns(final int duration) {
        return duration * 2;
    }

    private void buildDataTable(final UiProgramGuideResult result, final int columns) {
        scheduleTimezoneOffset = result.getScheduleTimeZoneOffset();
        tableBase = new FlexTable();
        // Widths are set on the header cells; the data rows below share these table columns.
        tableBase.getFlexCellFormatter().setWidth(0, 1, tableWidth + "px");
        tableBase.getFlexCellFormatter().setWidth(0, 0, COLUMN_ONE);
        tableBase.setWidget(0, 0, getHeaderFirstColumnWidget(result.getStartDate()));
        FlowPanel header = buildTableHeaders(new Date(result.getStartDate()), columns);
        tableBase.setWidget(0, 1, header);
        // Row 0 holds the headers; guide rows are written from index 2, and row 1 stays empty.
        int rows = 2;

        for (UiProgramGuideRow row : result.getGuide()) {
            rows = buildRow(rows, row);
        }

        simpleContainer.setWidget(tableBase);
    }

    /**
     * Places one guide row's schedules left to right, either as new widgets or as overlaps
     * attached to the last shown widget, and returns the next free row index.
     */
    private int buildRow(int rows, UiProgramGuideRow row) {
        FlowPanel rowContainer = new FlowPanel();
        // Relative positioning makes each absolutely positioned child offset from this row's
        // container.
        rowContainer.getElement().getStyle().setPosition(Style.Position.RELATIVE);
        tableBase.setWidget(rows, 0, getFirstColumnWidget(rows, row));
        tableBase.setWidget(rows, 1, rowContainer);
        tableBase.getRowFormatter().setStyleName(rows, getTableFirstColumnStyle(rows));
        long rowStartDate = row.getStartTime();
        // Tracks the end of the last placed schedule, clamped to the row end; a later schedule
        // starting before it counts as an overlap.
        long startDate = row.getStartTime();
        ScheduleItemWidget lastDispWidget = null;
        long lastRightEdge = 0L;

        List<UiSchedule> uiScheduleList = row.getSchedule();
        for (UiSchedule uiSchedule : uiScheduleList) {
            // Compares by reference with the first element, so the first schedule is never treated
            // as an overlap.
            boolean isNotFirstCol = uiSchedule != uiScheduleList.get(0);
            boolean overlap = (uiSchedule.getStartTime() < startDate) && isNotFirstCol && lastDispWidget != null;
            if (overlap) {
                // Offset is the pixel distance by which the previous end passes this start, minus
                // 20, floored at 0; a 30-minute overlap at 996 px over 3 hours gives 166 - 20 =
                // 146.
                long right = Math.max(0L, getWidth(startDate, uiSchedule.getStartTime()) - 20L);
                lastDispWidget.addOverlapProgram(uiSchedule, right);
            } else {
                startDate = ((row.getEndTime()) < uiSchedule.getEndTime()) ? row.getEndTime() : uiSchedule.getEndTime();
                long leftEdge = caculateLeftEdge(row, uiSchedule);
                long rightEdge = caculateRightEdge(row, uiSchedule);
                // Pushes the widget right of the previous one so placed widgets do not cover each
                // other.
                long actualLeftEdge = Math.max(lastRightEdge, leftEdge);
                long actualColWidth = Math.max(MIN_WIDTH, rightEdge - actualLeftEdge);
                // Pixel position of the end of the half-hour column that holds the schedule end,
                // plus 2 pixels of slack.
                int halfHourRightBorder = getHalfHourRightBorder(rowStartDate, uiSchedule.getEndTime()) + 2;

                lastDispWidget = new ScheduleItemWidget(this, uiSchedule, actualColWidth);
                setDisplayWidgetPosition(lastDispWidget, actualLeftEdge, rowContainer);
                lastRightEdge = actualLeftEdge + actualColWidth;

                // With a 996 px, 3-hour view, a 29 to 30 minute schedule gets left edge 161 and,
                // after widening to 15, a right edge of 176, which passes the border of 166 + 2 =
                // 168.
                boolean noSpaceToShowOnRightEdge = (actualLeftEdge + actualColWidth) > halfHourRightBorder;
                boolean replaceToNoPositionAlertMarker = noSpaceToShowOnRightEdge && isNotMaximumScheduleHourView();
                if (replaceToNoPositionAlertMarker) {
                    lastDispWidget.setDisplayNoneMode();
                    // Without a widget, the next schedule goes through placement again instead of
                    // being attached as an overlap.
                    lastDispWidget = null;
                    displayNoPositionAlertMarker(rowContainer, actualLeftEdge, halfHourRightBorder);
                    // Later widgets start no further left than just inside this column border.
                    lastRightEdge = halfHourRightBorder - 1;
                }
            }
        }
        return rows + 1;
    }

    /**
     * True when the parent's duration exceeds 1; otherwise widgets are never swapped for the
     * marker.
     */
    private boolean isNotMaximumScheduleHourView() {
        return parentPanel.getDuration().intValue() > 1;
    }

    /**
     * Marker starts one pixel left of the hidden widget and stretches to the half-hour border.
     */
    private void displayNoPositionAlertMarker(FlowPanel rowContainer, long actualLeftEdge, int halfHourRightBorder) {
        SimplePanel hints = new SimplePanel();
        setDisplayWidgetPosition(hints, actualLeftEdge - 1, rowContainer);
        hints.setTitle(constants.moreScheduleHintMsg());
        hints.setWidth((halfHourRightBorder - actualLeftEdge - 1) + "px");
        hints.addStyleName("epg-more-schedule-hints");
    }

    private void setDisplayWidgetPosition(Widget widget, long leftEdge, FlowPanel rowContainer) {
        widget.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
        widget.getElement().getStyle().setLeft(leftEdge, Style.Unit.PX);
        // Every placed widget shares this fixed upward offset inside its row container.
        widget.getElement().getStyle().setTop(-35.0, Style.Unit.PX);
        rowContainer.add(widget);
    }

    /**
     * Rounds the gap up to whole half-hour columns; an end 40 minutes after row start gives 2400
     * s, which rounds to 2 columns, or 332 px at 166 px per column.
     */
    private int getHalfHourRightBorder(long rowStartDate, long scheduleEndDate) {
        long timeGapInSeconds = (scheduleEndDate - rowStartDate) / 1000L;
        long temp = timeGapInSeconds % HALF_HOUR_IN_SECONDS != 0 ? timeGapInSeconds / HALF_HOUR_IN_SECONDS + 1
                : timeGapInSeconds / HALF_HOUR_IN_SECONDS;
        return (int) temp * columnRatio;
    }

    protected Widget getFirstColumnWidget(final int rowIndex, final UiProgramGuideRow row) {
        return new PGFirstColumnWidget(isDisplayImage, row, rowIndex);
    }

    protected Widget getHeaderFirstColumnWidget(final long startDate) {
        String dateString = ScheduleFormatter.formatByPattern(StandardDateFormatter.getGuideDateFormat(), startDate,
                scheduleTimezoneOffset);
        String localizedDate = ScheduleFormatter.convertToLocalizeDateForWeekend(dateString);
        return createFirstColumnWidget(localizedDate);
    }

    protected Widget createFirstColumnWidget(String label) {
        LabelWidget labelWidget = new LabelWidget(label);
        labelWidget.addStyleName("epg-table-program-guide-date-header");

        return labelWidget;
    }

    private HorizontalContainer createDateHeaderContainer(boolean isFirst, boolean isLast, Date clonStartDate) {
        HorizontalContainer horiContainer = new HorizontalContainer();
        horiContainer.addStyleName("epg-pg-schedule-column-date-header");
        VerticalPanel dataLablePanel = new VerticalPanel();

        String dateString = ScheduleFormatter.formatToHeader(clonStartDate, scheduleTimezoneOffset);
        LabelWidget timeLabel = new LabelWidget(dateString);
        timeLabel.setStyleName("epg-table-header-bold-text");

        // Midnight in any column but the first marks a new day, so its label is rebuilt in small
        // text and the column is darkened.
        boolean isNewDayHeader = "00:00".equals(timeLabel.getText()) && !isFirst;
        if (isNewDayHeader) {
            timeLabel = new LabelWidget(dateString);
            timeLabel.setStyleName("epg-table-header-small-text");
            horiContainer.addStyleName("epg-table-header-dark-text-column");
        }
        dataLablePanel.add(timeLabel);
        horiContainer.setHorizontalAlignment(HorizontalContainer.ALIGN_CENTER);
        horiContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        // Only the first column can carry the previous arrow and only the last the next arrow,
        // each subject to the overridable check.
        if (isFirst && canScrollLeft(dateString)) {
            addNavigatorButton(horiContainer, buildHorizonButtonPrevious());
        }

        horiContainer.add(dataLablePanel);

        if (isLast && canScrollRight(dateString)) {
            addNavigatorButton(horiContainer, buildHorizonButtonNext());
        }

        return horiContainer;
    }

    private void addNavigatorButton(HorizontalContainer horiContainer, Image button) {
        horiContainer.add(button);
        horiContainer.setCellHorizontalAlignment(button, HorizontalContainer.ALIGN_CENTER);
    }

    /**
     * The first argument is the later time; the millisecond gap becomes seconds and is scaled by
     * tableWidth / duration with truncating long arithmetic, so 1800 s in a 996 px, 10800 s view
     * gives 166 px.
     */
    private long getWidth(final long endTime, final long startTime) {
        long seconds = (endTime - startTime) / MILL_SECONDS;

        return (tableWidth * seconds) / duration;

    }

    /**
     * The schedule start is clamped to the row start, so an earlier start is placed at the left
     * edge of the time area; the +1 matches the right edge.
     */
    private long caculateLeftEdge(final UiProgramGuideRow row, final UiSchedule uiSchedule) {
        long programStartDate = (row.getStartTime()) > uiSchedule.getStartTime() ? row.getStartTime() : uiSchedule
                .getStartTime();
        return getWidth(programStartDate, row.getStartTime()) + 1;
    }

    /**
     * The schedule end is clamped to the row end, so a schedule running past the row stops at its
     * right edge.
     */
    private long caculateRightEdge(final UiProgramGuideRow row, final UiSchedule uiSchedule) {
        long programEndDate = row.getEndTime() < uiSchedule.getEndTime() ? row.getEndTime() : uiSchedule.getEndTime();
        return getWidth(programEndDate, row.getStartTime()) + 1;
    }

    /**
     * Asks the data provider to shift by the given hours, then re-renders the result at the stored
     * width.
     */
    private final class ShiftHourHandler implements ClickHandler {

        private ProgramGuideDataProvider dataProvider;
        private int hour;

        ShiftHourHandler(final ProgramGuideDataProvider dataProvider, final int hour) {
            this.dataProvider = dataProvider;
            this.hour = hour;
        }

        @Override
        public void onClick(final ClickEvent event) {
            dataProvider.shiftHour(new DefaultAsyncCallback<UiProgramGuideResult>() {

                @Override
                public void onSuccess(final UiProgramGuideResult result) {
                    setData(result);
                }
            }, hour);
        }

    }

    /**
     * The parent's search criteria are refreshed first, then the records are fetched and rendered
     * at the stored width.
     */
    public void refresh() {
        parentPanel.refreshSearchCriterias();
        dataProvider.getRecords(new DefaultAsyncCallback<UiProgramGuideResult>() {
            @Override
            public void onSuccess(final UiProgramGuideResult result) {
                setData(result);
            }
        });
    }

}
