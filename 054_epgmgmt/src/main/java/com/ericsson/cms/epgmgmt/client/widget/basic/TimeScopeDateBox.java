/*
 * Pairs a start and an end date-time box in one table row, with labels and a hidden tip button,
 * and checks that the end is not before the start. Every constructor builds the layout first,
 * because the boxes exist only after buildLayout. Value-change handlers mark the ordering error
 * while the user edits. validate repeats the checks against optional outer limits and returns the
 * messages for the caller to show. The getters read the boxes directly, with no cached copy.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeScopeDateBox extends HorizontalPanel {

	private EpgDateBox startDateBox;
	private EpgDateBox endDateBox;
	private FlexTable table;
	TipWidget tipWidget = new TipWidget();
	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

	public TimeScopeDateBox(String startDate, String endDate){
		buildScheduleWindowFilter();
		startDateBox.setValue(startDate);
		endDateBox.setValue(endDate);
	}

	public TimeScopeDateBox(Date startDate, Date endDate){
		buildScheduleWindowFilter();
		startDateBox.setValue(startDate);
		endDateBox.setValue(endDate);
	}

	/**
	 * Generate a date filter which supports timezone specifications.
	 *
	 * @param startDate start date/time.
	 * @param endDate end date/time.
	 * @param offsetInMinutes timezone offset.
	 */
	public TimeScopeDateBox(Date startDate, Date endDate, int offsetInMinutes) {
        // Calls buildLayout rather than buildScheduleWindowFilter, so the offset is set before any
        // value is stored in the boxes.
        buildLayout();
        startDateBox.setTimezoneOffset(offsetInMinutes);
        endDateBox.setTimezoneOffset(offsetInMinutes);
        startDateBox.setValue(startDate);
        endDateBox.setValue(endDate);
	}

	/**
	 * Builds the row and presets both boxes to the current moment, which invalidScope accepts
	 * because equal or later end times pass.
	 */
	public void buildScheduleWindowFilter() {
		buildLayout();

		startDateBox.setValue(new Date());
		endDateBox.setValue(new Date());
	}

	private void buildLayout() {
		startDateBox = new EpgDateBox(StandardDateFormatter.getDisplayDateTimeFormat(), "115px");
		endDateBox = new EpgDateBox(StandardDateFormatter.getDisplayDateTimeFormat(), "115px");

		table = new FlexTable();
		table.setCellSpacing(5);

		table.setWidget(1, 0, WidgetUtils.createLabel(constants.timeFrom()));
		table.setWidget(1, 1, startDateBox);

		table.setWidget(1, 2, WidgetUtils.createLabel(constants.timeTo()));
		table.setWidget(1, 3, endDateBox);
		table.setWidget(1, 4, tipWidget);
		// Kept hidden until setHelpInfo gives it a message.
		tipWidget.setVisible(false);

		add(table);
		// Handlers are added here, after both boxes exist, because each handler reads the other
		// box.
		addValidationEvent();
	}

	private void addValidationEvent() {
		startDateBox.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				Date stDate = startDateBox.getValue();
				// An empty start is reported on its own, and the ordering check is skipped.
				if (stDate == null) {
					startDateBox.setErrorState(constants.timeFromRequired());
					return;
				}
				Date edDate = endDateBox.getValue();
				if (invalidScope(stDate, edDate)) {
					startDateBox.setErrorState(constants.timeInvalidStartDate());
				} else {
					// A valid scope clears the end box, which is where the end handler and
					// validate put the ordering error.
					endDateBox.clearErrorState();
				}
			}
		});
		endDateBox.addValueChangeHandler(new ValueChangeHandler<Date>() {
			@Override
			public void onValueChange(ValueChangeEvent<Date> event) {
				Date edDate = endDateBox.getValue();
				if (edDate == null) {
					endDateBox.setErrorState(constants.timeToRequired());
					return;
				}
				Date stDate = startDateBox.getValue();
				if (invalidScope(stDate, edDate)) {
					endDateBox.setErrorState(constants.timeInvalidStartDate());
				} else {
					// Mirrors the start handler: an ordering error stays on the box being edited,
					// and a valid scope clears the other box.
					startDateBox.clearErrorState();
				}
			}
		});
	}

	public void setCellSpacing(int spacing) {
		table.setCellSpacing(spacing);
	}

	/**
	 * Checks each box in the order format, then presence, then its limit, setting at most one of
	 * these errors per box; a null limit disables that bound. The ordering check runs last and
	 * reports on the end box. Example: start 10:00 and end 09:00 with no limits yield only the
	 * ordering message.
	 */
	public List<String> validate(Date startDateLimit, Date endDateLimit) {
		Date startDate = startDateBox.getValue();
		Date endDate = endDateBox.getValue();
		List<String> errors = new ArrayList<String>();

		if (startDateBox.isInvalidDate()) {
			errors.add(constants.timeInvalidStartDateFormat());
			startDateBox.setErrorState(constants.timeInvalidStartDateFormat());
		} else if (startDate == null) {
			errors.add(constants.timeFromRequired());
			startDateBox.setErrorState(constants.timeFromRequired());
		} else if (startDateLimit != null && startDate.before(startDateLimit)) {
			errors.add(constants.timeStartDateMustLaterThanPgFilter());
			startDateBox.setErrorState(constants.timeStartDateMustLaterThanPgFilter());
		}

		if (endDateBox.isInvalidDate()) {
			errors.add(constants.timeInvalidEndDateFormat());
			endDateBox.setErrorState(constants.timeInvalidEndDateFormat());
		} else if (endDate == null) {
			errors.add(constants.timeToRequired());
			endDateBox.setErrorState(constants.timeToRequired());
		} else if (endDateLimit != null && endDate.after(endDateLimit)) {
			errors.add(constants.timeEndDateMustEarlierThanPgFilter());
			endDateBox.setErrorState(constants.timeEndDateMustEarlierThanPgFilter());
		}

		// invalidScope is false when either date is null, so a missing date never also adds an
		// ordering message.
		if (invalidScope(startDate, endDate)) {
			errors.add(constants.timeInvalidStartDate());
			endDateBox.setErrorState(constants.timeInvalidStartDate());
		}
		return errors;
	}

	private boolean invalidScope(Date stDate, Date edDate) {
		// True only when the end is strictly before the start: start 10:00 with end 09:59 is
		// invalid, while equal times pass.
		return stDate != null && edDate != null && !edDate.after(stDate) && !edDate.equals(stDate);
	}

	public void setStartTime(Date date) {
		startDateBox.setValue(date);
	}

	public void setEndTime(Date date) {
		endDateBox.setValue(date);
	}

	public long getStartTime() {
		// An empty box gives 0L instead of null.
		return startDateBox.getValue() != null ? startDateBox.getValue().getTime() : 0L;
	}

	public long getEndTime() {
		return endDateBox.getValue() != null ? endDateBox.getValue().getTime() : 0L;
	}

	public Date getStartTimeValue() {
		return startDateBox.getValue();
	}

	public Date getEndTimeValue() {
		return endDateBox.getValue();
	}

	public String getStartTimeText() {
		return startDateBox.getStringValue();
	}

	public String getEndTimeText() {
		return endDateBox.getStringValue();
	}

	public final void setHelpInfo(final String infoMsg) {
		tipWidget.setTip(infoMsg);
		// Shows the tip button that buildLayout hid.
		tipWidget.setVisible(true);
	}

	public void clearErrorState() {
		this.startDateBox.clearErrorState();
		this.endDateBox.clearErrorState();
	}
}
