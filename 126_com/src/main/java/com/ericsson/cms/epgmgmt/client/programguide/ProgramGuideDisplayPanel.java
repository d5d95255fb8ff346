/*
 * Renders a program guide as a grid of stations (rows) by half-hour columns, with paging buttons
 * for stations and hour-shift buttons for time. Each button click updates either the shared
 * PageFeature or the filter's time fields and then calls refresh, which asks
 * ProgramGuideDataProvider for records asynchronously; on success setData rebuilds the header and
 * base tables and places them in the tab container. buildTableHeaders must run before
 * buildBaseTable because it sets the static COLUMN_RATIO that every schedule cell width is
 * computed from.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeFractionEnum;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ProgramGuideDisplayPanel extends Composite {
	/**
	 * Total pixel width of the time area; the header columns and each station row's cells are
	 * sized to add up to about this value.
	 */
	private final static int TABLE_SIZE = 1056;
	/**
	 * Pixels per half-hour column, recomputed by buildTableHeaders on every setData; being static,
	 * it is shared by all instances of this panel.
	 */
	private static int COLUMN_RATIO = 0;
	private final static long BORDER_SIZE = 4;
	private String COLUMN_ONE = "140px";
	private String CELL_HEIGHT = "50px";

	//TABLE RELATED STYLE NAMES
	private static final String TABLE_HEADER_ROW = "epg-table-header-row";
	private static final String TABLE_NONSORTABLE_TEXT = "epg-table-header-nonSortable-text";
	private static final String TABLE_EVEN_ROW = "epg-table-data-even-row";
	private static final String TABLE_ODD_ROW = "epg-table-data-odd-row";
	private static final String TABLE_OVERLAPING = "epg-table-overlaping-row";
	private static final String PG_CELL_DATA = "epg-TableColumnPanel-dataCell-text";
	private static final String STYLE_NAV_BUTTON = "table-nav-button";
	private static final String STYLE_GENERAL_TEXT = "table-general-text";
	private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";



	/**
	 * Number of hours the horizontal previous and next buttons move the guide window on each
	 * click.
	 */
	private static final int SHIFT_HOUR = 1;
	private ProgramGuideDataProvider dataProvider;
	private BusyIndicator busyIndicator = new BusyIndicator();

	private VerticalPanel panel = new VerticalPanel();
	private TabContainer tabContainer = new TabContainer();
	private VerticalContainer tabPanel;

	private FlexTable mainTable;
	private FlexTable tableBase ;
	private FlexTable header ;
	private Grid grid;
	private PageFeature pageFeature;

	private VerticalPanel buttonPanel;
	private HorizontalContainer verticalButtonHorizontal;
	private HorizontalContainer horizontalButtonHorizontal;

	private Image buttonVerticalNext;
	private Image buttonVerticalPrevious;
	private Image buttonHorizontalNext;
	private Image buttonHorizontalPrevious;



	/**
	 * setFilter runs first and creates the data provider, so the null check in initWidgets keeps
	 * that provider and the filter set on it.
	 */
	public ProgramGuideDisplayPanel(UiProgramGuideFilter filter) {
		setFilter(filter);
		initWidgets();
	}
	public ProgramGuideDisplayPanel(){
		initWidgets();
	}

	private void initWidgets(){
		initWidget(panel);
		pageFeature = new PageFeatureImpl();
		if (dataProvider == null)
			dataProvider = new ProgramGuideDataProvider(this);
		mainTable = new FlexTable();
		tableBase = new FlexTable();
		header =   new FlexTable();
		buttonVerticalNext = new ImageWidget();
		buttonVerticalPrevious = new ImageWidget();
		buttonHorizontalNext = new ImageWidget();
		buttonHorizontalPrevious = new ImageWidget();
		buttonVerticalPrevious.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
		buttonHorizontalPrevious.setUrl("cms_epgmgmt_ui/images/GoToPrevEnabled.png");
		buttonVerticalNext.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
		buttonHorizontalNext.setUrl("cms_epgmgmt_ui/images/GoToNextEnabled.png");
		buttonPanel = new VerticalPanel();
		verticalButtonHorizontal = new HorizontalContainer();
		horizontalButtonHorizontal = new HorizontalContainer();
		horizontalButtonHorizontal.setWidth("1218px");

		// Moves to the next page of stations. The page count is checked with integer division:
		// with 12 records and a page size of 5, going from page 1 to 2 gives 12/10 = 1, so the
		// next image switches to its disabled URL.
		buttonVerticalNext.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				if (isButtonEnabled(buttonVerticalNext)){
					if ((pageFeature.getRecordCount()/pageFeature.getPageSize() ) > 2)
						buttonVerticalPrevious.setUrl("cms_epgmgmt_ui/images/GoUpEnabled.png");
					pageFeature.setPageNumber(pageFeature.getPageNumber() + 1);
					if ((pageFeature.getRecordCount()/(pageFeature.getPageNumber()*pageFeature.getPageSize()) ) <= 1)
						buttonVerticalNext.setUrl("cms_epgmgmt_ui/images/GoDownDisabled.png");
					refresh();
				}
			}
		});

		// Moves the window one hour later. The time string is split as "hour:minutes suffix", and
		// only the hour changes; the minutes and the suffix after the space are written back
		// unchanged.
		buttonHorizontalNext.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				String[] amPM = dataProvider.getUiProgramGuideFilter().getTime().split(" ");
				String[] time = amPM[0].split(":");

				Integer intTime = Integer.parseInt(time[0]);
				Integer timeKey = Integer.parseInt(dataProvider.getUiProgramGuideFilter().getTimeKey());
				intTime = intTime + SHIFT_HOUR;
				timeKey = timeKey + SHIFT_HOUR;
				// checkTime wraps the time key and moves the filter start date by a day when it
				// crosses midnight. The displayed hour is wrapped without touching the date.
				intTime = wrapDisplayHour(intTime);
				// Example: a time key of 23 becomes 24 here, and checkTime turns it into 0 and
				// moves the filter start date one day forward.
				timeKey = checkTime(timeKey, true);

				dataProvider.getUiProgramGuideFilter().setTime(intTime+":"+time[1]+" "+amPM[1]);
				dataProvider.getUiProgramGuideFilter().setTimeKey(Integer.toString(timeKey));
				refresh();
			}
		});

		// The page number is never lowered below 1, so clicking on the first page does nothing.
		buttonVerticalPrevious.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				if (isButtonEnabled(buttonVerticalPrevious) && pageFeature.getPageNumber() > 1){
					pageFeature.setPageNumber(pageFeature.getPageNumber() - 1);
					refresh();
				}
			}
		});

		// Moves the window one hour earlier. A time key of 0 becomes -1 and checkTime turns it
		// into 23, moving the start date back one day.
		buttonHorizontalPrevious.addClickHandler(new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				String[] amPM = dataProvider.getUiProgramGuideFilter().getTime().split(" ");
				String[] time = amPM[0].split(":");

				Integer intTime = Integer.parseInt(time[0]);
				Integer timeKey = Integer.parseInt(dataProvider.getUiProgramGuideFilter().getTimeKey());
				intTime = intTime - SHIFT_HOUR;
				timeKey = timeKey - SHIFT_HOUR;
				intTime = wrapDisplayHour(intTime);
				timeKey = checkTime(timeKey, false);

				dataProvider.getUiProgramGuideFilter().setTime(intTime+":"+time[1]+" "+amPM[1]);
				dataProvider.getUiProgramGuideFilter().setTimeKey(Integer.toString(timeKey));
				refresh();
			}
		});
		tabContainer.addStyleName(TAB_CONTAINER_STYLE);
		// This instance replaces the one created above and is handed to the data provider, so the
		// provider and the click handlers, which read the field at click time, share the same
		// paging state.
		pageFeature = new PageFeatureImpl();
		pageFeature.setPageSize(5);
		dataProvider.setParentPageFeature(pageFeature);
		tabPanel = new VerticalContainer();
		tabContainer.add(tabPanel,"Guide Data");
		tabContainer.selectTab(0);
	}

	/**
	 * Keeps a 24-hour key in range when it is stepped forward (sum true) or backward.
	 * CalendarUtil.addDaysToDate changes the Date it is given in place, so the filter's start date
	 * shifts without any setter being called.
	 */
	private int  checkTime(Integer time, boolean sum){
		if (sum){
			if (time == 24){
				time = 0;
				CalendarUtil.addDaysToDate(dataProvider.getUiProgramGuideFilter().getStartDate(),1);
			}else if (time > 24 ){
				time = time -24;
				CalendarUtil.addDaysToDate(dataProvider.getUiProgramGuideFilter().getStartDate(),1);
			}
		}else{		
			if (time < 0 ){
				time = 24 - Math.abs(time);
				CalendarUtil.addDaysToDate(dataProvider.getUiProgramGuideFilter().getStartDate(),-1);
			}
		}
		return time;
	}


	/**
	 * Keeps a displayed hour within 1..12 without touching the filter start date.
	 */
	private int wrapDisplayHour(int hour){
		if (hour > 12)
			return hour - 12;
		if (hour < 1)
			return hour + 12;
		return hour;
	}

	/**
	 * A button's enabled state is read from its image URL: any URL containing "disabled" in any
	 * letter case counts as disabled.
	 */
	private boolean isButtonEnabled(Image button){
		if (button.getUrl().toUpperCase().contains("DISABLED"))
			return false;

		return true;
	}

	/**
	 * Each call adds the button panels, the tables and the tab container to their parents again;
	 * refresh calls this on every successful fetch.
	 */
	public void setData(UiProgramGuideResult result ) {
		buildTableHeaders(result.getStartTime(),result.getStartTimeKey(), result.getDuration());
		buildBaseTable(result);
		mainTable.setWidget(0, 0, tableBase);

		buttonPanel.add(buttonVerticalPrevious);
		buttonPanel.add(buttonVerticalNext);
		buttonPanel.setBorderWidth(0);
		buttonPanel.setHeight("355px");
		buttonPanel.setCellVerticalAlignment(buttonVerticalNext,HasVerticalAlignment.ALIGN_BOTTOM);
		verticalButtonHorizontal.add(mainTable);
		verticalButtonHorizontal.add(buttonPanel);
		verticalButtonHorizontal.setBorderWidth(0);
		horizontalButtonHorizontal.add(buttonHorizontalPrevious);
		horizontalButtonHorizontal.add(buttonHorizontalNext);
		horizontalButtonHorizontal.setCellHorizontalAlignment(buttonHorizontalNext,HasHorizontalAlignment.ALIGN_RIGHT);
		tabPanel.add(verticalButtonHorizontal);
		tabPanel.add(horizontalButtonHorizontal);

		panel.add(tabContainer);
	}


	/**
	 * Builds one row per station in the map's iteration order. Row 0 holds the "Station\Times"
	 * label and the header table, and each later row holds a one-row Grid whose cells are a gap or
	 * a program, sized in pixels from COLUMN_RATIO.
	 */
	private void buildBaseTable(UiProgramGuideResult result){
		if (tableBase != null){
			tableBase.removeAllRows();
			tableBase = null;
		}
		tableBase = new FlexTable();
		tableBase.setBorderWidth(1);		
		tableBase.getFlexCellFormatter().setWidth(0, 1, TABLE_SIZE+"px");	
		tableBase.getFlexCellFormatter().setWidth(0, 0, COLUMN_ONE);
		tableBase.getFlexCellFormatter().setStyleName(0, 0, TABLE_HEADER_ROW);
		LabelWidget label = new LabelWidget("Station\\Times");
		label.setStyleName(TABLE_NONSORTABLE_TEXT);
		tableBase.setWidget(0,0,label);
		tableBase.setWidget(0, 1, header);
		tableBase.getFlexCellFormatter().setHeight(0, 0, CELL_HEIGHT); 
		tableBase.getFlexCellFormatter().setHeight(0, 1, CELL_HEIGHT); 
		Map<UiStation, List<UiSchedule>> map  = result.getGuide();
		Iterator<Entry<UiStation, List<UiSchedule>>> entries = map.entrySet().iterator();
		int rows = 1;
		boolean overlaping = false;
		while (entries.hasNext()) {
			Entry<UiStation, List<UiSchedule>> entry = entries.next();
			LabelWidget labelW = new LabelWidget(entry.getKey().getStationName());
			labelW.setStyleName(TABLE_NONSORTABLE_TEXT);
			tableBase.getFlexCellFormatter().setWidth(rows, 0, COLUMN_ONE);
			tableBase.getFlexCellFormatter().setHeight(rows, 0, CELL_HEIGHT); 
			tableBase.getFlexCellFormatter().setStyleName(rows, 0, TABLE_HEADER_ROW);
			tableBase.setWidget(rows,0,labelW);
			Long gridRatio = 0L;
			int columns = 0;
			Long gridTotal = 0L;
			// A station with no schedules still gets a one-column grid, which the padding step
			// below fills.
			int gridSize = entry.getValue().size()==0 ? 1 : entry.getValue().size();
			grid = new Grid(1, gridSize);
			grid.setStyleName(PG_CELL_DATA);
			// Example: a duration of "3" gives 1056 + 6 - 4 = 1058 pixels of grid width.
			long width = (TABLE_SIZE)+((Integer.parseInt(result.getDuration())*2)-BORDER_SIZE);
			grid.setWidth(width+"px");
			String test = "";
			overlaping = false;
			List<UiSchedule> uiScheduleList = entry.getValue();
			boolean lastProgram = false;
			Date startDate = result.getStartDate();
			for (int i=0; i<uiScheduleList.size();i++){
				test = "";
				UiSchedule uiSchedule = uiScheduleList.get(i);
				// A program that starts after the previous program's end (or after the window
				// start for the first one) is preceded by a blank gap cell as wide as that
				// interval.
				if (uiSchedule.getStartTime().after(startDate)){
					long secondsBetween = Math.abs(startDate.getTime() - uiSchedule.getStartTime().getTime()) / 1000; 
					gridRatio = ((COLUMN_RATIO)*(Math.abs(secondsBetween)/60)/30);
					// If the first formula truncates to zero, multiplying before dividing keeps
					// short gaps visible: with 176 px per column, a 20-second gap gives 0 first,
					// then 176*20/60/30 = 1.
					gridRatio = ((gridRatio == 0) ? ((COLUMN_RATIO)*Math.abs(secondsBetween)/60/30) : gridRatio);
					if (columns >= 0)
						grid.resizeColumns(grid.getColumnCount()+1);
					grid.getCellFormatter().setWidth(0, columns,gridRatio+BORDER_SIZE+"px");
					grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
					grid.setText(0,columns++,"  ");
					gridTotal = (gridTotal + gridRatio);
				}
				// The next gap is measured from the end of this program, not from the window
				// start.
				startDate = uiSchedule.getEndTime();

				// A lone program is marked as last, so its width keeps the border pixels instead
				// of having them subtracted.
				if (uiScheduleList.size()<=1){
					lastProgram=true;
					gridRatio = ((COLUMN_RATIO)*(uiSchedule.getDuration()/60)/30);		
				}else{
					if (i==0){
						// A first program that began before the window only shows the part inside
						// it. Example: it starts 600 s early and lasts 1800 s, so |600-1800| =
						// 1200 s = 20 min, which at 176 px per column is 176*20/30 = 117 px.
						if(uiSchedule.getStartTime().before(result.getStartDate())){
							long secondsBetween = Math.abs(result.getStartDate().getTime() - uiSchedule.getStartTime().getTime()) / 1000; 
							gridRatio = ((COLUMN_RATIO)*(Math.abs(secondsBetween-uiSchedule.getDuration())/60)/30);
							gridRatio = ((gridRatio == 0) ? ((COLUMN_RATIO)*(uiSchedule.getDuration()/60)/30) : gridRatio);
						}else{
							gridRatio = ((COLUMN_RATIO)*(uiSchedule.getDuration()/60)/30);		
						}
					}else if (i == (uiScheduleList.size()-1)  && uiSchedule.getEndTime().after(result.getEndDate())){
						lastProgram=true;
						long secondsBetween = Math.abs(result.getEndDate().getTime() - uiSchedule.getEndTime().getTime()) / 1000; 
						gridRatio = ((COLUMN_RATIO)*(Math.abs(secondsBetween-uiSchedule.getDuration())/60)/30);
						if (gridRatio == 0 && !result.getEndDate().equals(uiSchedule.getStartTime()))
							gridRatio = ((COLUMN_RATIO)*(uiSchedule.getDuration()/60)/30);

						if (i>0 && uiSchedule.getStartTime().before(uiScheduleList.get(i-1).getEndTime())){
							test = "OVERLAPING... ";
							overlaping = true;
						}

					}else{
						// Width for a program in the middle of the list. With the duration in
						// seconds, a 1800-second program at 176 px per column gives 176*30/30 =
						// 176 px.
						gridRatio = ((COLUMN_RATIO)*(uiSchedule.getDuration()/60)/30);
						// A program starting before the previous one ends is flagged, and its
						// widget gets the overlap style below.
						if (i > 0  && uiSchedule.getStartTime().before(uiScheduleList.get(i-1).getEndTime())){
							test= "OVERLAPING... " ;
							overlaping = true;
						}
					}
				}
				// Border pixels come off every cell except the last program's. The width is then
				// clamped to between 0 and TABLE_SIZE.
				if (!lastProgram)
					gridRatio= gridRatio - BORDER_SIZE;

				gridRatio= (gridRatio>0)? gridRatio : 0;
				gridRatio= gridRatio>TABLE_SIZE ? TABLE_SIZE : gridRatio;

				gridTotal = (gridTotal + gridRatio);
				grid.getCellFormatter().setWidth(0, columns,gridRatio.toString()+"px");
				grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
				ScheduleDispWidget text = new ScheduleDispWidget(uiSchedule,gridRatio);
				// Cells alternate even and odd styles by column index. The overlap flag is used by
				// the widget it was set for, then cleared.
				if (columns >= 0 && columns % 2 == 0 ){  
					grid.getCellFormatter().setStyleName(0, columns, TABLE_EVEN_ROW);
					if (overlaping){
						text.addStyleName(TABLE_OVERLAPING);
						overlaping = false;
					}
				}else if (columns >= 0 && columns % 2 != 0 ){
					grid.getCellFormatter().setStyleName(0, columns, TABLE_ODD_ROW); 
					if (overlaping){
						text.addStyleName(TABLE_OVERLAPING);
						overlaping = false;
					}
				}
				grid.setWidget(0,columns,text);
				columns++;
			}
			// Any width left over after the gaps and programs goes to a blank trailing cell, so
			// the row fills TABLE_SIZE.
			if ((new Long(TABLE_SIZE) - gridTotal ) > 0){
				if (columns > 0 )
					grid.resizeColumns(columns + 1);

				grid.getCellFormatter().setWidth(0, columns, new Long(TABLE_SIZE).longValue()-gridTotal.longValue()+"px");					
				grid.getCellFormatter().setHeight(0, columns, CELL_HEIGHT);
				grid.setText(0,columns,"  ");
			}
			columns = 0;
			tableBase.setWidget(rows++, 1, grid);
		}
	}


	/**
	 * Writes duration*2 half-hour labels and sets COLUMN_RATIO to TABLE_SIZE divided by that
	 * count. Example: a duration of "3" gives 6 columns of 1056/6 = 176 px.
	 */
	private void buildTableHeaders(String startTime,String startTimeKey, String duration) {		
		int columns = new Integer(duration);
		columns = columns * 2;
		COLUMN_RATIO = TABLE_SIZE/columns;
		// A negative start key is wrapped into the day: -2 becomes 22.
		if (Integer.parseInt(startTimeKey) < 0)
			startTimeKey = new Integer (24 - Math.abs(Integer.parseInt(startTimeKey))).toString();
		if (header != null){
			header.removeAllRows();
			header = null;
		}
		header =   new FlexTable();
		header.setBorderWidth(1);
		header.getRowFormatter().setStyleName(0, TABLE_HEADER_ROW);

		// The TimeEnum name for the start key selects the TimeFractionEnum with the same name. Its
		// value is the first label's index, and it wraps back to 0 after 47.
		String enumName = TimeEnum.getEnumNameByValue(Integer.parseInt(startTimeKey));
		int timeValue = TimeFractionEnum.valueOf(enumName).getValue();
		for (int i = 0 ; i < columns; i++) {
			timeValue = timeValue>47 ? 0 : timeValue;
			LabelWidget label = new LabelWidget(TimeFractionEnum.getTextByValue(timeValue++).toString());
			label.setStyleName(TABLE_NONSORTABLE_TEXT);
			header.setWidget(0,i, label);
			header.getFlexCellFormatter().setWidth(0, i, COLUMN_RATIO+"px");
			header.getCellFormatter().setHeight(0, i, CELL_HEIGHT);
		}	
	}

	/**
	 * The result reaches the panel only through the callback. A failure shows the exception's
	 * localized message in a browser alert and leaves the current display unchanged.
	 */
	public void refresh() {
		dataProvider.getRecords(new AsyncCallback<UiProgramGuideResult>() {
			@Override
			public void onFailure(Throwable caught) {
				Window.alert(caught.getLocalizedMessage());
			}

			@Override
			public void onSuccess(UiProgramGuideResult result) {

				setData(result);
				// Next is enabled while records remain beyond the current page.
				if (pageFeature.getRecordCount() > pageFeature.getPageNumber()*pageFeature.getPageSize())
					buttonVerticalNext.setUrl("cms_epgmgmt_ui/images/GoDownEnabled.png");
			}
		});
	}

	/**
	 * Removes the child widgets from the tables and the vertical button containers. The horizontal
	 * button row and the tab panel keep their contents.
	 */
	public void clear() {
		tableBase.clear();
		header.clear();
		mainTable.clear();
		buttonPanel.clear();	
		verticalButtonHorizontal.clear();
	}

	/**
	 * Creates the data provider if needed and installs a busy notifier that centers the busy
	 * indicator while a fetch runs and hides it when the fetch is done.
	 */
	public void setFilter(UiProgramGuideFilter filter) {
		if (dataProvider == null)
			dataProvider = new ProgramGuideDataProvider(this);

		dataProvider.setUiProgramGuideFilter(filter);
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
}
