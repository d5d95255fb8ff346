/*
 * Builds a task's time-filter form with two optional parts, a schedule-window filter and an
 * updated-time filter, each shown or hidden by its own checkbox. setModel reads a map of filter
 * keys such as "ScheduleTime-ByDay" to string lists into plain fields, then buildUI builds the
 * panels and preselects their widgets from those fields. After that the widgets hold the state,
 * and getFilterValues and validate read them back into the same key-to-list shape. setModel must
 * run before getFilterValues, validate or clearErrorState, because the list boxes, pickers and
 * panels those methods use are only created there.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TimeScopeDateBox;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.scheduledays.DropDownExportScheduleWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.shared.GetScheduleTimeZoneSettingAction;
import com.ericsson.cms.epgmgmt.shared.ScheduleTimeZoneSettingResult;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schedule window and updated time filter widget used when creating a task.
 */
class ExportingTimeFilterWidget extends FlexTable {

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final EPGComponentMessagesWrapper constantMsg = new EPGComponentMessagesWrapper();

	/**
	 * Used only to fetch the schedule time zone, which becomes the help text of the time-range
	 * widget.
	 */
	private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();

	/**
	 * These three values are the item values of TimeCategoryListBox and the values of
	 * updatedCategoryKey.
	 */
	private static final long UPDATED_SELECT_FIXATION_HOUR = 1;
	private static final long UPDATED_SELECT_SPECIFY_TIME = 2;
	/**
	 * Choosing this category puts the fixed value LASTDISTRIBUTION into the filter map and needs
	 * no input widget.
	 */
	private static final long FILTER_BY_UPDATED_LAST_DISTRIBUTION = 3;

	/**
	 * The same pattern parses model date strings and formats the dates read back, so a stored
	 * value round-trips in one format; the specify-time picker only displays a different format.
	 */
	private static final String standardDateFormatter = StandardDateFormatter.getStandardDateTimeFormat();

	/**
	 * These defaults stand only when the model is empty; initTimeFiltersFromModel otherwise
	 * recomputes both flags from the model.
	 */
	private boolean isScheduleTimeFilterSelected = true;
	private boolean isUpdateTimeFilterSelected = false;

	// updatedSelectedTime related filter.
	private String updatedFixationTime = "1"; // Updated by Hours
	/**
	 * An empty string leaves the specify-time picker with no initial date.
	 */
	private String updatedSpecifyTime = "";

	/**
	 * 0 equals ScheduleCategoryListBox.SCHEDULE_SELECT_BY_DAY, so the by-day category is
	 * preselected unless the model says otherwise.
	 */
	private long scheduleCategoryKey = 0;
	private long updatedCategoryKey = UPDATED_SELECT_FIXATION_HOUR;


	/**
	 * Initial by-day window of 0 days back and 14 days ahead, matching the defaults listed on
	 * buildUI.
	 */
	private long daysInPast = 0;
	private long daysInFuture = 14;
	private long monthDelta = 0;
	private long weekDelta = 0;
	private String specifyStartTime;
	private String specifyEndTime;

	private CheckBoxWidget scheduleWindowCheckBox;
	private CheckBoxWidget updateTimeCheckBox;

	private HorizontalPanel scheduleWindowPanel;
	private HorizontalPanel updateTimePanel;

	private TypedListBoxWidget<Long> scheduleWindowCategoryListBox;
	private DropDownExportScheduleWidget dayScheduleWidget;
	private TypedListBoxWidget<Long> monthValueListBox;
	private TypedListBoxWidget<Long> weekValueListBox;
	private TimeScopeDateBox scheduleWindow;

	private TypedListBoxWidget<Long> updateTimeCategoryListBox;
	private EpgDateBox updateTimeSpecifyTimePicker;
	private DropDownTimeWidget updateTimeRelativeTimePicker;

	/**
	 * Starts as an empty map, so a null model passed to setModel leads initTimeFiltersFromModel to
	 * return early and keep the field defaults.
	 */
	private Map<String, Object> setting = Maps.newHashMap();

	/**
	 * Maps each schedule category value to the widget that edits it; buildScheduleWindowPanel and
	 * its three build helpers fill it with all four categories.
	 */
	private Map<Long, Widget> scheduleWidgetMaps = new HashMap<Long, Widget>();

	/**
	 * Only the checkboxes exist after construction; every other widget is built later by setModel.
	 */
	public ExportingTimeFilterWidget() {

		this.updatedCategoryKey = UPDATED_SELECT_FIXATION_HOUR;

		scheduleWindowCheckBox = new CheckBoxWidget(constantMsg.publisherFilterByScheduleName());
		updateTimeCheckBox = new CheckBoxWidget(constantMsg.publisherFilterByUpdateName());
	}

	/**
	 * A null argument keeps the current map rather than clearing it, so the defaults or the
	 * previous model stay in effect.
	 */
	public void setModel(Map<String, Object> setting) {
		if (setting != null) {
			this.setting = setting;
		}

		buildUI();
	}

	/**
	 * filterType --- FilterValues
	 * "ScheduleTime-ByDay" --- daysInPast daysInFuture (default daysInPast = 0, daysInFuture = 14)
	 * "ScheduleTime-ByMonth" --- delta (default delta = 0)
	 * "ScheduleTime-ByWeek" --- delta (default delta = 0)
	 * "ScheduleTime-BySpecifyTime" --- startTime endTime
	 * 
	 * "UpdatedTime-ByHour" --- hours (default value = 1)
	 * "UpdatedTime-ByTime" --- time
	 * "UpdatedTime-ByCondition" --- LASTDISTRIBUTION
	 */
	void buildUI() {

		// Rows 1 and 3 hold the checkboxes; rows 2 and 4 below them receive their panels through
		// the show and hide methods.
		setWidget(1, 0, scheduleWindowCheckBox);
		setWidget(3, 0, updateTimeCheckBox);

		// The model must be read first, because both panel builders preselect their widgets from
		// the fields it sets.
		this.initTimeFiltersFromModel();

		this.scheduleWindowPanel = this.buildScheduleWindowPanel();
		this.updateTimePanel = this.buildUpdateTimePanel();

		// The panel is shown directly here, since the value-change handlers that normally show it
		// are attached only further down.
		if (isScheduleTimeFilterSelected) {
			this.scheduleWindowCheckBox.setValue(true);
			showScheduleWindowPanel();
		}

		if (isUpdateTimeFilterSelected) {
			this.updateTimeCheckBox.setValue(true);
			showUpdateTimePanel();
		}

		scheduleWindowCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (event.getValue()) {
					showScheduleWindowPanel();
				} else {
					hideScheduleWindowPanel();
				}
			}

		});

		updateTimeCheckBox.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				if (event.getValue()) {
					showUpdateTimePanel();
				} else {
					hideUpdateTimePanel();
				}
			}

		});

	}

	/**
	 * [1] if schedule time and update time not select this map is empty...
	 * [2] if only one type selected, schedule type or updated type, then map has one entry.
	 * [3] if schedule and updated both selected, then map has two entry with schedule and updated.
	 * 
	 */
	public Map<String, List<String>> getFilterValues() {
		// The two parts write keys with different prefixes, so neither overwrites the other.
		// Example: by-day 0/14 plus updated by 1 hour gives {"ScheduleTime-ByDay": ["0","14"],
		// "UpdatedTime-ByHour": ["1"]}.
		Map<String, List<String>> timeFilterValues = new HashMap<String, List<String>>();

		if (updateTimeCheckBox.getValue()) {
			timeFilterValues.putAll(this.getTimeUpdatedSelectedFilterValueMap());
		}

		if (scheduleWindowCheckBox.getValue()) {
			timeFilterValues.putAll(this.getTimeScheduleSelectedFilterValueMap());
		}

		return timeFilterValues;
	}

	/**
	 * This method is used for initialize time related filter model when create/edit Task.
	 * 
	 */
	private void initTimeFiltersFromModel() {
		// A null or empty model keeps the defaults: schedule filter on, by day from 0 to 14 days,
		// update filter off with 1 hour preset.
		if (CollectionUtils.isEmpty(this.setting)) {
			return;
		}

		// Each call first clears its own selected flag, then sets it again only if a matching key
		// has a non-empty value list.
		this.initScheduleTimeSelectedValueFromModel();
		this.initUpdatedTimeSelectdValueFromModel();

		// If both are not valid. set schedule time filter selected...
		boolean noValidTypeInModel = !isScheduleTimeFilterSelected && !isUpdateTimeFilterSelected;
		// Example: a model holding only "UpdatedTime-ByHour" with an empty list leaves both flags
		// false, so the schedule filter is switched on.
		if (noValidTypeInModel) {
			isScheduleTimeFilterSelected = true;
		}

	}

	private HorizontalPanel buildUpdateTimePanel() {

		updateTimeCategoryListBox = new TimeCategoryListBox();
		// Preselects the category chosen by initUpdatedTimeSelectdValueFromModel, or the hour
		// category when the model was empty.
		updateTimeCategoryListBox.setSelectedItem(updatedCategoryKey);

		// build relative time dropdown.
		final FlexTable relativeTimeDropdownList = createRelativeTimeDropdownList();

		final FlexTable updatedFilterPanel = new FlexTable();
		updatedFilterPanel.setWidth("160px");
		updatedFilterPanel.setWidget(1, 0, updateTimeCategoryListBox);

		// build specify time calendar panel.
		updateTimeSpecifyTimePicker = buildDatePicker();

		// show the widget matching the selected category
		if (this.updatedCategoryKey == UPDATED_SELECT_FIXATION_HOUR) {
			updatedFilterPanel.setWidget(1, 1, relativeTimeDropdownList);
		} else if (this.updatedCategoryKey == UPDATED_SELECT_SPECIFY_TIME) {
			updatedFilterPanel.setWidget(1, 1, updateTimeSpecifyTimePicker);
		}

		// Add value change handler to dropdown list.
		updateTimeCategoryListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {

			@Override
			public void onValueChange(ValueChangeEvent<Long> event) {
				long value = event.getValue();

				// Set Widget according to different TimeValue;
				if (value == UPDATED_SELECT_FIXATION_HOUR) {
					updatedFilterPanel.setWidget(1, 1, relativeTimeDropdownList);
				} else if (value == UPDATED_SELECT_SPECIFY_TIME) {
					updatedFilterPanel.setWidget(1, 1, updateTimeSpecifyTimePicker);
				} else {
					// Any other category, in practice last distribution, needs no input, so the
					// cell is cleared.
					updatedFilterPanel.setWidget(1, 1, null);
				}
			}
		});

		HorizontalPanel updatedFilterSelectionPanel = new HorizontalPanel();
		updatedFilterSelectionPanel.addStyleName("epg-table-noborder");
		updatedFilterSelectionPanel.setHeight("30px");
		// The 24px blank label indents the panel under its checkbox; the schedule panel uses the
		// same indent.
		updatedFilterSelectionPanel.add(WidgetUtils.createLabel(" ", "24px"));
		updatedFilterSelectionPanel.add(updatedFilterPanel);
		return updatedFilterSelectionPanel;
	}

	/**
	 * build updated by hours dropdown list.
	 * 
	 * @return
	 */
	private FlexTable createRelativeTimeDropdownList() {
		// Hour choices are strings and are returned unchanged as the single ByHour value, so "0.5"
		// is passed on as half an hour.
		List<String> finxationNums = Lists.newArrayList("0.5", "1", "2", "4", "8", "12", "24", "48", "72", "96");
		updateTimeRelativeTimePicker = new DropDownTimeWidget(finxationNums, updatedFixationTime);
		updateTimeRelativeTimePicker.setSelected(updatedFixationTime);

		FlexTable fixationTimePanel = new FlexTable();
		Label labelSince = new Label(constants.updatedSince(), false);
		fixationTimePanel.setWidget(0, 1, labelSince);
		fixationTimePanel.setWidget(0, 2, updateTimeRelativeTimePicker);
		Label labelHoursAgo = new Label(constants.updatedHoursAgo(), false);
		fixationTimePanel.setWidget(0, 3, labelHoursAgo);
		return fixationTimePanel;
	}

	/**
	 * Build specify time widget.
	 * 
	 * @return
	 */
	private EpgDateBox buildDatePicker() {
		// Parses the model string with the standard pattern into a Date, then shows it in the
		// display format.
		EpgDateBox startDate = new EpgDateBox(StandardDateFormatter.getDisplayDateTimeFormat(), "125px");

		if (StringUtils.isNotBlank(updatedSpecifyTime)) {
			startDate.setValue(getDisplayDateValue(updatedSpecifyTime));
		}
		return startDate;
	}

	/**
	 * Init "UpdatedTime" filter widget info from model when create/edit task.
	 */
	private void initUpdatedTimeSelectdValueFromModel() {

		// The keys are checked in the order hour, last distribution, specify time, and only the
		// first one found is used. Example: a model with both "UpdatedTime-ByHour" and
		// "UpdatedTime-ByTime" opens on the hour category, and the ByTime value is ignored.
		Set<String> keys = setting.keySet();
		String fixationHourKey = "UpdatedTime-ByHour";
		String specifyTimeKey = "UpdatedTime-ByTime";
		String lastDistributionKey = "UpdatedTime-ByCondition";

		// With a non-empty model that has no updated-time key, the category list opens on specify
		// time rather than on the hour category set by the field initializer.
		this.updatedCategoryKey = UPDATED_SELECT_SPECIFY_TIME;
		this.isUpdateTimeFilterSelected = false;

		// Only one type of Updated filter(Hour, SpecifyTime, LastDistribution) is selected.
		// UPDATED_SELECT_FIXATION_HOUR
		if (keys.contains(fixationHourKey)) {

			this.updatedCategoryKey = UPDATED_SELECT_FIXATION_HOUR;
			List<String> updatedTimeValueList = (List<String>) setting.get(fixationHourKey);

			// The key may be present with an empty list; the category is still preselected but the
			// checkbox stays unchecked.
			if (CollectionUtils.isNotEmpty(updatedTimeValueList)) {
				this.updatedFixationTime = updatedTimeValueList.get(0);
				this.isUpdateTimeFilterSelected = true;
			}
		} else if (keys.contains(lastDistributionKey)) {

			this.updatedCategoryKey = FILTER_BY_UPDATED_LAST_DISTRIBUTION;
			List<String> updatedTimeValueList = (List<String>) setting.get(lastDistributionKey);
			if (CollectionUtils.isNotEmpty(updatedTimeValueList)) {
				this.isUpdateTimeFilterSelected = true;
			}
		} else if (keys.contains(specifyTimeKey)) {

			this.updatedCategoryKey = UPDATED_SELECT_SPECIFY_TIME;
			List<String> updatedTimeValueList = (List<String>) setting.get(specifyTimeKey);

			if (CollectionUtils.isNotEmpty(updatedTimeValueList)) {
				this.updatedSpecifyTime = updatedTimeValueList.get(0);
				this.isUpdateTimeFilterSelected = true;
			}
		}
	}

	private void initScheduleTimeSelectedValueFromModel() {
		// The four handlers run in order, and each one found in the model overwrites
		// scheduleCategoryKey, so the last present key wins. Values written by earlier handlers
		// stay in their fields. Example: ByDay ["1","7"] plus ByWeek ["0"] preselects the week
		// category, while the day dropdown still opens at 1 and 7.
		this.isScheduleTimeFilterSelected = false;

		// 1. Schedule By Day
		this.handleScheduleByDay();

		// 2. Schedule By Month
		this.handleScheduleByMonth();

		// 3. Schedule By Week
		this.handleScheduleByWeek();

		// 4. Schedule By TimeRange
		this.handleScheduleByTimeRange();
	}

	/**
	 * Prepare schedule by day value for create/edit Task
	 * parameter value : daysInPast, daysInFuture
	 */
	private void handleScheduleByDay() {

		String dayKey = "ScheduleTime-ByDay";
		List<String> scheduleTimeValueList = (List<String>) setting.get(dayKey);

		if (CollectionUtils.isNotEmpty(scheduleTimeValueList)) {

			// 0 is the by-day category value.
			this.scheduleCategoryKey = 0;
			// Needs at least two numeric entries: a shorter list throws IndexOutOfBoundsException,
			// and non-numeric text throws NumberFormatException from parseLong.
			this.daysInPast = Long.parseLong(scheduleTimeValueList.get(0));
			this.daysInFuture = Long.parseLong(scheduleTimeValueList.get(1));

			this.isScheduleTimeFilterSelected = true;
		}
	}

	/**
	 * Prepare schedule by Month value for create/edit Task
	 * parameter value : N (N=-1, N=0 or N=1)
	 */
	private void handleScheduleByMonth() {

		String monthKey = "ScheduleTime-ByMonth";
		List<String> scheduleTimeValueList = (List<String>) setting.get(monthKey);

		if (CollectionUtils.isNotEmpty(scheduleTimeValueList)) {
			this.scheduleCategoryKey = ScheduleCategoryListBox.SCHEDULE_SELECT_BY_MONTH;
			// Later preselected in the month list box, whose items carry -1, 0 and 1.
			this.monthDelta = Long.parseLong(scheduleTimeValueList.get(0));

			this.isScheduleTimeFilterSelected = true;
		}
	}

	/**
	 * Prepare schedule by Week value for create/edit Task
	 * parameter value : N (N=-1, N=0, N=1 or N=101)
	 */
	private void handleScheduleByWeek() {
		String weekKey = "ScheduleTime-ByWeek";
		List<String> scheduleTimeValueList = (List<String>) setting.get(weekKey);

		if (CollectionUtils.isNotEmpty(scheduleTimeValueList)) {
			this.scheduleCategoryKey = ScheduleCategoryListBox.SCHEDULE_SELECT_BY_WEEK;
			// 101 is the item value for the current week plus the next week.
			this.weekDelta = Long.parseLong(scheduleTimeValueList.get(0));

			this.isScheduleTimeFilterSelected = true;
		}
	}

	/**
	 * Prepare schedule by TimeRange value for create/edit Task
	 * parameter value : startTime ~ endTime
	 */
	private void handleScheduleByTimeRange() {
		String specifyTimeKey = "ScheduleTime-BySpecifyTime";
		List<String> scheduleTimeValueList = (List<String>) setting.get(specifyTimeKey);

		if (CollectionUtils.isNotEmpty(scheduleTimeValueList)) {
			this.scheduleCategoryKey = ScheduleCategoryListBox.SCHEDULE_SELECT_BY_TIME_RANGE;
			// Both strings are expected in the standard pattern, since buildSpecifyTimeWidget
			// parses them with it.
			this.specifyStartTime = scheduleTimeValueList.get(0);
			this.specifyEndTime = scheduleTimeValueList.get(1);

			this.isScheduleTimeFilterSelected = true;
		}
	}

	/**
	 * Convert filter value when scheduleTime check box is selected to a Map<String, List<String>>.
	 * 
	 * return a map filled with corresponding schedule filter value.
	 * the entry of the map is key, value
	 */
	private Map<String, List<String>> getTimeScheduleSelectedFilterValueMap() {
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		// The value is unboxed to long, so the list box must already exist, which requires
		// setModel to have run.
		long filterType = this.scheduleWindowCategoryListBox.getValue();
		// If the category matches none of the branches, the map ends up holding
		// "ScheduleTime-none" with an empty list.
		String valueKey = "none";
		List<String> values = new ArrayList<String>();

		if (filterType == ScheduleCategoryListBox.SCHEDULE_SELECT_BY_DAY) {
			values.add(String.valueOf(this.dayScheduleWidget.getDaysInPast()));
			values.add(String.valueOf(this.dayScheduleWidget.getDaysInFuture()));

			valueKey = "ByDay";
		} else if (filterType == ScheduleCategoryListBox.SCHEDULE_SELECT_BY_MONTH) {
			long month = this.monthValueListBox.getValue();
			valueKey = "ByMonth";

			values.add(String.valueOf(month));
		} else if (filterType == ScheduleCategoryListBox.SCHEDULE_SELECT_BY_WEEK) {
			long week = this.weekValueListBox.getValue();
			valueKey = "ByWeek";

			values.add(String.valueOf(week));
		} else if (filterType == ScheduleCategoryListBox.SCHEDULE_SELECT_BY_TIME_RANGE) {
			valueKey = "BySpecifyTime";

			// A missing date becomes an empty string, so this list always has two entries;
			// checking the dates is left to scheduleWindow.validate.
			values.add(getStandardDateTimeText(this.scheduleWindow.getStartTimeValue()));
			values.add(getStandardDateTimeText(this.scheduleWindow.getEndTimeValue()));
		}

		map.put("ScheduleTime-" + valueKey, values);

		return map;
	}

	/**
	 * Turns a null date into an empty string and formats any other date with the standard pattern.
	 */
	private String getStandardDateTimeText(Date date) {
		if (date == null) {
			return "";
		}
		return DateConvert.formatDate(standardDateFormatter, date);
	}

	/**
	 * Convert filter value when updateTime check box is selected to a Map<String, List<String>>.
	 * 
	 * return a map filled with corresponding update filter value.
	 * the entry of the map is key, value
	 */
	private Map<String, List<String>> getTimeUpdatedSelectedFilterValueMap() {
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		long filterType = updateTimeCategoryListBox.getValue();

		String valueKey = "none";
		List<String> values = new ArrayList<String>();

		if (filterType == UPDATED_SELECT_FIXATION_HOUR) {
			values.add(updateTimeRelativeTimePicker.getSelectedValue());

			valueKey = "ByHour";
		} else if (filterType == UPDATED_SELECT_SPECIFY_TIME) {
			// With no date picked, valueKey stays "none" and the map holds "UpdatedTime-none" with
			// an empty list, which validateTimeValues rejects.
			Date date = this.updateTimeSpecifyTimePicker.getValue();

			if (date != null) {
				values.add(DateConvert.formatDate(standardDateFormatter, date));

				valueKey = "ByTime";
			}
		} else if (filterType == FILTER_BY_UPDATED_LAST_DISTRIBUTION) {
			values.add("LASTDISTRIBUTION");

			valueKey = "ByCondition";
		}

		map.put("UpdatedTime-" + valueKey, values);

		return map;
	}

	/**
	 * Build Schedule widget panel.
	 * 
	 * @return
	 */
	private HorizontalPanel buildScheduleWindowPanel() {
		
		// The day counts are narrowed from long to int for the dropdown constructor.
		dayScheduleWidget = new DropDownExportScheduleWidget((int) daysInPast, (int) daysInFuture, 15);

		// Only the day widget is registered here; the three helpers called below register month,
		// week and time range.
		scheduleWidgetMaps.put(ScheduleCategoryListBox.SCHEDULE_SELECT_BY_DAY, this.dayScheduleWidget);

		this.scheduleWindowCategoryListBox = new ScheduleCategoryListBox();
		this.scheduleWindowCategoryListBox.setSelectedItem(scheduleCategoryKey);

		buildMonthValueListbox();
		buildWeekValueListBox();
		buildSpecifyTimeWidget();

		// One spacer instance is reused whenever the panel is rebuilt.
		LabelWidget spacer = new LabelWidget(" ");
		spacer.setWidth("2px");

		final HorizontalPanel contentHPanel = new HorizontalPanel();
		contentHPanel.setHeight("30px");
		contentHPanel.addStyleName("epg-table-noborder");

		/*
		 * Value change handle.
		 */
		scheduleWindowCategoryListBox.addValueChangeHandler(new ValueChangeHandler<Long>() {
			@Override
			public void onValueChange(ValueChangeEvent<Long> event) {
				// Reads the category from the list box itself rather than from the event.
				long value = scheduleWindowCategoryListBox.getValue();

				// The panel is rebuilt from scratch on every change (indent, list box, spacer,
				// then the category widget), so only one category widget is ever shown.
				contentHPanel.clear();
				contentHPanel.add(WidgetUtils.createLabel(" ", "24px"));
				contentHPanel.add(scheduleWindowCategoryListBox);
				contentHPanel.add(spacer);
				Widget w = getScheduleWidget(value);

				// Reached only for a category with no registered widget; a tooltip is set instead
				// of adding a widget.
				if (w == null) {
					scheduleWindowCategoryListBox.setTitle("Use EPG Manager Configuration days setting");
				} else {
					contentHPanel.add(w);
				}
			}
		});

		// Builds the initial layout the same way the handler does, using the category preselected
		// from the model.
		contentHPanel.clear();
		contentHPanel.add(WidgetUtils.createLabel(" ", "24px"));
		contentHPanel.add(scheduleWindowCategoryListBox);
		contentHPanel.add(spacer);

		Widget w = getScheduleWidget(scheduleCategoryKey);
		if (w != null) {
			contentHPanel.add(w);
		}

		return contentHPanel;
	}

	private void buildWeekValueListBox() {
		this.weekValueListBox = new WeeklyValueTypedListBoxWidget();
		// Selects the model's week delta, or 0 (this week) by default.
		this.weekValueListBox.setSelectedItem(weekDelta);
		
        scheduleWidgetMaps.put(ScheduleCategoryListBox.SCHEDULE_SELECT_BY_WEEK, weekValueListBox);
	}

	/**
	 * Item values are -1, 0, 1 and 101, but they are listed as next, this, last, then this and
	 * next week, so the list order does not follow the values.
	 */
	class WeeklyValueTypedListBoxWidget extends TypedListBoxWidget<Long> {
		private static final long SCHEDULE_SELECT_LAST_WEEK = -1;
		private static final long SCHEDULE_SELECT_CURR_WEEK = 0;
		private static final long SCHEDULE_SELECT_NEXT_WEEK = 1;
		private static final long SCHEDULE_SELECT_CURR_NEXT_WEEK = 101;

		public WeeklyValueTypedListBoxWidget() {
			// The raw cast lets an IntegerConverter serve a list box typed to Long.
			super((IValueConverter) new IntegerConverter());

			this.addItem(constantMsg.exportNextWeek(), SCHEDULE_SELECT_NEXT_WEEK);
			this.addItem(constantMsg.exportThisWeek(), SCHEDULE_SELECT_CURR_WEEK);
			this.addItem(constantMsg.exportLastWeek(), SCHEDULE_SELECT_LAST_WEEK);
			this.addItem(constantMsg.exportThisNextWeek(), SCHEDULE_SELECT_CURR_NEXT_WEEK);

			this.setWidth("160px");
		}
	}

	private void buildMonthValueListbox() {
		this.monthValueListBox = new MonthValueTypedListBoxWidget();
		this.monthValueListBox.setSelectedItem(monthDelta);
		// Selects the model's month delta, or 0 (this month) by default.
		scheduleWidgetMaps.put(ScheduleCategoryListBox.SCHEDULE_SELECT_BY_MONTH, monthValueListBox);
	}

	/**
	 * Item values -1, 0 and 1 are listed as next, this, then last month.
	 */
	class MonthValueTypedListBoxWidget extends TypedListBoxWidget<Long> {
		private static final long SCHEDULE_SELECT_LAST_MONTH = -1;
		private static final long SCHEDULE_SELECT_CURR_MONTH = 0;
		private static final long SCHEDULE_SELECT_NEXT_MONTH = 1;

		public MonthValueTypedListBoxWidget() {
			super((IValueConverter) new IntegerConverter());

			this.addItem(constantMsg.exportNextMonth(), SCHEDULE_SELECT_NEXT_MONTH);
			this.addItem(constantMsg.exportThisMonth(), SCHEDULE_SELECT_CURR_MONTH);
			this.addItem(constantMsg.exportLastMonth(), SCHEDULE_SELECT_LAST_MONTH);

			this.setWidth("160px");
		}
	}

	private void buildSpecifyTimeWidget() {
		// When the model had no time range, both strings are unset and the date box receives no
		// parsed dates.
		this.scheduleWindow = new TimeScopeDateBox(getDisplayDateValue(specifyStartTime), getDisplayDateValue(specifyEndTime));
		this.scheduleWindow.setCellSpacing(2);

		/*
		 * add to map.
		 */
		scheduleWidgetMaps.put(ScheduleCategoryListBox.SCHEDULE_SELECT_BY_TIME_RANGE, this.scheduleWindow);
		
		// The reply arrives asynchronously, so the help text appears only after it; only onSuccess
		// is overridden here.
		rpc.executeImmediate(new GetScheduleTimeZoneSettingAction(), new UIHandler<ScheduleTimeZoneSettingResult>() {
			@Override
			public void onSuccess(ScheduleTimeZoneSettingResult result) {
				scheduleWindow.setHelpInfo(constantMsg.scheduleTimeZone(result.getTimeZone()));
			}	
		});
	}

	private Date getDisplayDateValue(String dateString) {
		// An empty string returns null instead of being passed to the parser.
		if (StringUtils.isEmpty(dateString)) {
			return null;
		}
		
		// Expects the standard pattern, the same one getStandardDateTimeText writes.
		return DateConvert.parseDate(standardDateFormatter, dateString);
	}

	private void showScheduleWindowPanel() {
		this.setWidget(2, 0, scheduleWindowPanel);
	}

	private void hideScheduleWindowPanel() {
		// Hiding puts a full-width blank label in the cell and keeps the panel object, so checking
		// the box again shows the earlier input unchanged.
		this.setWidget(2, 0, WidgetUtils.createLabel(" ", "100%"));
	}

	private void showUpdateTimePanel() {
		this.setWidget(4, 0, updateTimePanel);
	}

	private void hideUpdateTimePanel() {
		// Same approach as hideScheduleWindowPanel, applied to row 4.
		this.setWidget(4, 0, WidgetUtils.createLabel(" ", "100%"));
	}

	/**
	 * This method is used for get schedule time widget according to {@link ScheduleCategoryListBox} item selected.
	 * Such as if {@link ScheduleCategoryListBox#SCHEDULE_SELECT_BY_DAY} will get the {@link DropDownExportScheduleWidget}.
	 * 
	 * @param value
	 * @return
	 */
	private Widget getScheduleWidget(long value) {
		// Returns null for a category value that has no registered widget.
		return scheduleWidgetMaps.get(value);
	}

	/**
	 * 
	 * This method is used for validate time values based on {@link #getTimeScheduleSelectedFilterValueMap()} and {@link #getTimeUpdatedSelectedFilterValueMap()}:
	 * the map must not be empty and no entry may have an empty value list.
	 * 
	 * @param timeValues
	 * @return
	 */
	private boolean validateTimeValues(Map<String, List<String>> timeValues) {
		// Example: {"UpdatedTime-none": []} is non-empty, but its only list is empty, so the loop
		// returns false.
		if (CollectionUtils.isEmpty(timeValues)) {
			return false;
		}

		boolean validate = true;
		for (List<String> value : timeValues.values()) {
			if (CollectionUtils.isEmpty(value)) {
				validate = false;
				break;
			}
		}

		return validate;
	}

	/**
	 * This method is used to validate for {@link #scheduleWindow} for startTime and endTime.
	 * it is used to get schedule-BySpecifyTime time values.
	 * 
	 * @param timeValues
	 */
	private List<String> validateScheduleTime(Map<String, List<String>> timeValues) {
		// Only the time-range category produces this key; for every other category there is
		// nothing to check, and an empty error list is returned.
		List<String> values = timeValues.get("ScheduleTime-BySpecifyTime");
		boolean notTimeRangeType = values == null;
		if (notTimeRangeType) {
			return Collections.emptyList();
		}
		
		// Delegates the start and end checks to the date box and returns its error messages
		// unchanged.
		return scheduleWindow.validate(null, null);
	}

	public void clearErrorState() {

		// Both widgets are created in setModel, so this must not run before it.
		this.updateTimeSpecifyTimePicker.clearErrorState();
		this.scheduleWindow.clearErrorState();
	}

	public List<String> validate() {
		// Clearing first removes error marks left by an earlier validation before new ones are
		// set.
		this.clearErrorState();

		List<String> errors = new ArrayList<String>();

		boolean isUpdateTime = updateTimeCheckBox.getValue();
		boolean isScheduleTime = scheduleWindowCheckBox.getValue();
		// With both boxes unchecked, exactly one message asks for at least one filter.
		if (!isUpdateTime && !isScheduleTime) {
			errors.add(constantMsg.requireScheduleTimeOrUpdateTime());
		}

		if (isUpdateTime) {
			boolean valid = this.validateTimeValues(this.getTimeUpdatedSelectedFilterValueMap());
			// Example: the specify-time category with no date gives {"UpdatedTime-none": []},
			// which is invalid, so the picker is marked and one message is added.
			if (!valid) {
				// none of them slected, beside "FILTER_BY_UPDATED_LAST_DISTRIBUTION" valid.
				if (this.updateTimeCategoryListBox.getValue() != FILTER_BY_UPDATED_LAST_DISTRIBUTION) {
					this.updateTimeSpecifyTimePicker.setErrorState();
					errors.add(constantMsg.updatedTimeIsRequired());
				}
			}
		}

		if (isScheduleTime) {
			Map<String, List<String>> scheduleTimeValue = this.getTimeScheduleSelectedFilterValueMap();
			// Adds any start or end time errors for the time-range category; other categories
			// contribute none.
			List<String> scheduleTimeErrors = this.validateScheduleTime(scheduleTimeValue);
			errors.addAll(scheduleTimeErrors);
		}

		return errors;
	}

	/**
	 * Items are listed in the order hour, specify time, last distribution, carrying the values 1,
	 * 2 and 3 that the panel handler switches on.
	 */
	class TimeCategoryListBox extends TypedListBoxWidget<Long> {

		public TimeCategoryListBox() {
			super((IValueConverter) new IntegerConverter());

			this.addItem(constantMsg.publisherFilterByFixationName(), UPDATED_SELECT_FIXATION_HOUR);
			this.addItem(constantMsg.publisherFilterBySpecifyName(), UPDATED_SELECT_SPECIFY_TIME);
			this.addItem(constantMsg.publisherFilterByLastDistributionName(), FILTER_BY_UPDATED_LAST_DISTRIBUTION);
			this.setWidth("155px");
		}
	}

	/**
	 * Values 0 to 3 are shown in the order day, week, month, time range; selection and widget
	 * lookups go by value, not by position.
	 */
	class ScheduleCategoryListBox extends TypedListBoxWidget<Long> {

		private static final long SCHEDULE_SELECT_BY_MONTH = 1;
		private static final long SCHEDULE_SELECT_BY_DAY = 0;
		private static final long SCHEDULE_SELECT_BY_WEEK = 2;
		private static final long SCHEDULE_SELECT_BY_TIME_RANGE = 3;

		public ScheduleCategoryListBox() {
			super((IValueConverter) new IntegerConverter());
			this.setWidth("108px");

			this.addItem(constants.scheduleWindowByDay(), SCHEDULE_SELECT_BY_DAY);
			this.addItem(constants.scheduleWindowByWeek(), SCHEDULE_SELECT_BY_WEEK);
			this.addItem(constants.scheduleWindowByMonth(), SCHEDULE_SELECT_BY_MONTH);
			this.addItem(constants.scheduleWindowByTimeRange(), SCHEDULE_SELECT_BY_TIME_RANGE);

			// Starts with an empty tooltip; the category change handler may set one later when a
			// category has no widget.
			this.setTitle("");
		}
	}
}
