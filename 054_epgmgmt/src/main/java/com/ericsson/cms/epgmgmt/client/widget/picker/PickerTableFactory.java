/*
 * Presets for PickerTable: each method sets the title, range, step, grid shape and initial
 * selection, then calls refreshUI, so the returned table is ready to show.
 */
package com.ericsson.cms.epgmgmt.client.widget.picker;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;

import java.util.ArrayList;
import java.util.List;

public final class PickerTableFactory {

	private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	private static final int MINUTE_STEP = 5;
	private static final int TABLE_ROW_COUNT = 4;
	private static final int TABLE_HOUR_COLUMN_COUNT = 6;
	private static final int TABLE_MINUTE_COLUMN_COUNT = 3;
	private static final int TABLE_DAY_OF_MONTH_COLUMN_COUNT = 8;
	private static final int TABLE_DAY_OF_WEEK_COLUMN_COUNT = 2;

	private PickerTableFactory() {
	}

	/**
	 * A 4 × 6 grid with no end value shows 24 values from startValue, for example 0 to 23;
	 * negative starts are clamped to 0.
	 */
	public static PickerTable createHour(int selectedHour, int startValue) {
		PickerTable hourTable = new PickerTable(constants.hours());
		hourTable.setStartValue(startValue >= 0 ? startValue : 0);
		hourTable.setSelectedNum(selectedHour);
		hourTable.setRowCount(TABLE_ROW_COUNT);
		hourTable.setColumnCount(TABLE_HOUR_COLUMN_COUNT);
		hourTable.refreshUI();
		return hourTable;
	}

	/**
	 * A 4 × 3 grid stepping by 5; with start 0 it shows 00, 05, and so on up to 55.
	 */
	public static PickerTable createMinute(int selectedMinute, int startValue) {
		PickerTable minuteTable = new PickerTable(constants.minutes());
		minuteTable.setStartValue(startValue >= 0 ? startValue : 0);
		minuteTable.setSelectedNum(selectedMinute);
		minuteTable.setRowCount(TABLE_ROW_COUNT);
		minuteTable.setColumnCount(TABLE_MINUTE_COLUMN_COUNT);
		minuteTable.setStepValue(MINUTE_STEP);
		minuteTable.refreshUI();
		return minuteTable;
	}

	/**
	 * A 4 × 8 grid ending at 31. With start 0 it fills all 32 cells with 0 to 31; with start 1 it
	 * shows 1 to 31 and leaves the last cell empty.
	 */
	public static PickerTable createDayOfMonth(int selectedDaysOfMonth,
			int startValue) {
		PickerTable monthOrWeekTable = new PickerTable(constants.days());
		monthOrWeekTable.setStartValue(startValue >= 0 ? startValue : 0);
		monthOrWeekTable.setSelectedNum(selectedDaysOfMonth);
		monthOrWeekTable.setRowCount(TABLE_ROW_COUNT);
		monthOrWeekTable.setColumnCount(TABLE_DAY_OF_MONTH_COLUMN_COUNT);
		monthOrWeekTable.setEndValue(31);
		monthOrWeekTable.refreshUI();
		return monthOrWeekTable;
	}

	/**
	 * Values 1 to 7 in a 4 × 2 grid, with day names as the text. Labels are indexed by cell
	 * position, so name i lands in the cell holding value i + 1.
	 */
	public static PickerTable createDayOfWeek(int selectedDaysOfWeek) {
		// init picker table
		PickerTable monthOrWeekTable = new PickerTable(constants.days());
		monthOrWeekTable.setSelectedNum(selectedDaysOfWeek);
		monthOrWeekTable.setRowCount(TABLE_ROW_COUNT);
		monthOrWeekTable.setColumnCount(TABLE_DAY_OF_WEEK_COLUMN_COUNT);
		monthOrWeekTable.setStartValue(1);
		monthOrWeekTable.setEndValue(7);
		monthOrWeekTable.setLabels(getDayOfWeekNames());
		monthOrWeekTable.refreshUI();
		return monthOrWeekTable;
	}

	private static List<String> getDayOfWeekNames() {
		final List<String> names = new ArrayList<String>();
		names.add(constants.pickerDay0());
		names.add(constants.pickerDay1());
		names.add(constants.pickerDay2());
		names.add(constants.pickerDay3());
		names.add(constants.pickerDay4());
		names.add(constants.pickerDay5());
		names.add(constants.pickerDay6());
		return names;
	}

	/**
	 * This table sets no title and no column count, so refreshUI derives the columns from
	 * dayCount. For example, dayCount 10 gives 3 columns and the values 0 to 10 in plain digits.
	 */
	public static PickerTable createDuration(int selected, int dayCount) {
		// init picker table
		PickerTable durationTable = new PickerTable();
		durationTable.setSelectedNum(selected);
		durationTable.setRowCount(4);
		durationTable.setEndValue(dayCount);
		durationTable.setPlainNumberFormat(true);
		durationTable.refreshUI();

		return durationTable;
	}

	public static PickerTable createFixationNum(List<String> fixationNums,
			String selectedValue) {
		// Aims for two rows of half the list each, plus an extra row for an odd remainder. For
		// example, 6 entries give 3 columns and 3 rows, and 5 entries give 2 columns and 3 rows;
		// refreshUI stops after the last value, so leftover cells stay empty.
		int columnCount = fixationNums.size() / 2;
		int rowCount = fixationNums.size() / 2;
		if (fixationNums.size() % columnCount > 0) {
			rowCount = rowCount + 1;
		}

		// init picker table
		PickerTable fixationNumsTable = new PickerTable(constants.hours());
		// Selection here is by label text, since the values are only positions 1 to size.
		fixationNumsTable.setSelectedValue(selectedValue);
		fixationNumsTable.setRowCount(rowCount);
		fixationNumsTable.setColumnCount(columnCount);
		fixationNumsTable.setStartValue(1);
		fixationNumsTable.setEndValue(fixationNums.size());
		fixationNumsTable.setLabels(fixationNums);
		fixationNumsTable.refreshUI();
		return fixationNumsTable;
	}

}
