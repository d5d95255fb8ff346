/*
 * Edits a schedule's time window: start and end date-time boxes on one row and an optional expired
 * time on a second row of the inherited flexTable. initFields builds the boxes and reads the
 * schedule's time zone from dataObj for their tips; initLayout then places them. loadData fills
 * the boxes from dataObj, and validate checks the entered dates and marks each failing box. save
 * stores the start as milliseconds, the end as a duration in seconds, and the expired date as
 * standard-format text. Change detection is left to each date box's own valueIsChanged.
 */
package com.ericsson.cms.epgmgmt.client.programguide.widget;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.WidgetBuilder;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EPGScheduleBasicWidget extends AbstractEPGScheduleEditableWidget {

    /**
     * Display format shared by all three date boxes in every instance; it is read once, when the
     * class is loaded.
     */
    private static String standardDateFormat = StandardDateFormatter.getDisplayDateTimeFormat();

    /**
     * Divisor that turns a millisecond difference into the whole seconds stored as duration.
     */
    private static final long MS_PER_SEC = 1000;

    private EpgDateBox dateStartTime;
    private EpgDateBox dateEndTime;
    private Widget lblStartTime;
    private HorizontalPanel horizontalStartTimeLine;
    private LabelWidget lblExpiredTime;

    private EpgDateBox expiredTime;
    private HorizontalPanel horizontalExpiredTimeLine;

    private LabelWidget lblDuration;

    private Widget lblEndtime;
    private LabelWidget lblSeconds;

    public EPGScheduleBasicWidget(UiSchedule schedule) {
        this(schedule, null);
    }

    /**
     * parentUpdateListener is handed to the superclass; the one-argument constructor passes null.
     */
    public EPGScheduleBasicWidget(UiSchedule schedule, ClickHandler parentUpdateListener) {
        super(schedule, constants.basicTab(), parentUpdateListener);
        this.setStyleName("epg-pg-detail-s-basic-widget");
        this.addStyleName("epg-pg-detail-left-panel");
    }

    @Override
    public void initLayout() {
        // Row 0 holds the start label and a line that carries both the start and the end boxes;
        // row 1 holds the expired time.
        flexTable.setWidget(0, 0, lblStartTime);
        flexTable.setWidget(0, 1, horizontalStartTimeLine);

        flexTable.setWidget(1, 0, lblExpiredTime);
        flexTable.setWidget(1, 1, horizontalExpiredTimeLine);

        flexTable.addStyleName("epg-pg-detal-basic-group-panel");
    }

    @Override
    public void initFields() {
        initStartTime();

        initExpiredTime();
    }

    private void initStartTime() {
        horizontalStartTimeLine = new HorizontalPanel();
        horizontalStartTimeLine.setSpacing(2);
        horizontalStartTimeLine.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        lblStartTime = WidgetUtils.createLabelWithMandatoryTail(constants.startTime());

        dateStartTime = new EpgDateBox(standardDateFormat, "120px");
        // Reads dataObj here, so the schedule must already be set when the fields are built.
        dateStartTime.addTipIcon(messages.scheduleTimeZone(dataObj.getScheduleTimeZone()));
        horizontalStartTimeLine.add(dateStartTime);

        HorizontalPanel hp = new HorizontalPanel();
        hp.setSpacing(10);
        hp.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        // The end label and box sit in a nested panel that is right-aligned within the start line.
        lblEndtime = WidgetUtils.createLabelWithMandatoryTail(constants.endTime());
        hp.add(lblEndtime);

        dateEndTime = new EpgDateBox(standardDateFormat, "120px");
        dateEndTime.addTipIcon(messages.scheduleTimeZone(dataObj.getScheduleTimeZone()));
        hp.add(dateEndTime);

        // A blank 10px label spaces the start box apart from the end group.
        horizontalStartTimeLine.add(WidgetUtils.createLabel(" ", "10px"));
        horizontalStartTimeLine.add(hp);
        horizontalStartTimeLine.setCellHorizontalAlignment(hp, HasHorizontalAlignment.ALIGN_RIGHT);

        horizontalStartTimeLine.addStyleName("epg-pg-detail-extra-long-field");
    }

    private void initExpiredTime() {
        lblExpiredTime = WidgetBuilder.createFormLabel(constants.expiredTime());

        expiredTime = new EpgDateBox(standardDateFormat, "120px");
        // The start and end boxes get their offset with each setValue in loadData. The expired box
        // gets its offset once here and may be left empty.
        expiredTime.setTimezoneOffset(dataObj.getScheduleTimeZoneOffset());
        expiredTime.setNullable(true);
        expiredTime.addTipIcon(constants.expiredTimeTimezoneTip());

        horizontalExpiredTimeLine = new HorizontalPanel();
        horizontalExpiredTimeLine.setSpacing(2);

        horizontalExpiredTimeLine.add(expiredTime);

        horizontalExpiredTimeLine.addStyleName("epg-pg-detail-extra-long-field");
    }

    @Override
    public void loadData() {

        // When there is no stored schedule, the boxes are left untouched.
        if (dataObj == null) {
            return;
        }

        // start time
        dateStartTime.setValue(dataObj.getStartTimeWithDateType(), dataObj.getScheduleTimeZoneOffset());
        // end time
        dateEndTime.setValue(dataObj.getEndTimeWithDateType(), dataObj.getScheduleTimeZoneOffset());
        // expired time
        expiredTime.setValue(getDisplayDateValue(dataObj.getExpiredTime()));
    }

    /**
     * Parses stored expired-time text in the standard format; empty text gives null, which leaves
     * the nullable box blank. It reverses getStandardDateTimeText, so an expired time saved as
     * empty loads back as null.
     */
    private Date getDisplayDateValue(String dateString) {
        if (StringUtils.isEmpty(dateString)) {
            return null;
        }
        Date date = DateConvert.parseDate(StandardDateFormatter.getStandardDateTimeFormat(), dateString);
        return date;
    }

    @Override
    public void enableEdit(boolean editable) {
        // All three boxes become read-only together; no style change is applied here.
        dateStartTime.setReadOnly(!editable);
        dateEndTime.setReadOnly(!editable);
        expiredTime.setReadOnly(!editable);
    }

    /**
     * Each setting is looked up by the field's label constant and unboxed into a boolean, so all
     * three keys must be present with non-null values.
     */
    public void enableEdit(Map<String, Object> fieldsEditableSettings) {
        boolean isEditableStartTime = (Boolean) fieldsEditableSettings.get(constants.startTime());
        dateStartTime.setReadOnly(!isEditableStartTime);

        boolean isEditableEndTime = (Boolean) fieldsEditableSettings.get(constants.endTime());
        dateEndTime.setReadOnly(!isEditableEndTime);

        boolean isEditableExpiredTime = (Boolean) fieldsEditableSettings.get(constants.expiredTime());
        expiredTime.setReadOnly(!isEditableExpiredTime);
    }

    @Override
    public boolean save(UiSchedule uiSchedule) {
        if (!super.save(uiSchedule)) {
            return false;
        }

        // getValue is used on both dates without null checks, so this relies on values that have
        // passed validate. The start is stored as epoch milliseconds.
        uiSchedule.setStartTime(dateStartTime.getValue().getTime());
        // Duration is the whole number of seconds from start to end. For example, end 10:30:00
        // minus start 10:00:00 is 1,800,000 ms, and dividing by 1000 gives 1800; a 1,500 ms gap
        // would truncate to 1.
        uiSchedule.setDuration((dateEndTime.getValue().getTime() - dateStartTime.getValue().getTime()) / MS_PER_SEC);
        // An empty expired box is saved as empty text, not null.
        uiSchedule.setExpiredTime(getStandardDateTimeText(expiredTime.getValue()));
        return true;
    }

    private String getStandardDateTimeText(Date date) {
        if (date == null) {
            return "";
        }
        return DateConvert.formatDate(StandardDateFormatter.getStandardDateTimeFormat(), date);
    }

    @Override
    public boolean isChanged() {
        // A missing schedule always counts as changed; otherwise one box reporting its own change
        // is enough.
        return (dataObj == null) || dateStartTime.valueIsChanged() || dateEndTime.valueIsChanged()
                || expiredTime.valueIsChanged();
    }

    @Override
    public List<String> validate() {

        // Clears earlier error marks first, so only the current failures are shown.
        resetValidationError();

        List<String> errors = new ArrayList<String>();
        // start time
        if (dateStartTime.getValue() == null || dateStartTime.isInvalidDate()) {
            // A missing or unparseable start stops validation at once, so the end and expired
            // boxes go unchecked and only one error is returned. The label and message are joined
            // by an HTML non-breaking space entity.
            String msg = constants.startTime() + "&nbsp;" + constants.validateMustBeDate();
            errors.add(msg);
            dateStartTime.setErrorState(msg);
            return errors;
        }
        // end time
        if (dateEndTime.getValue() == null || dateEndTime.isInvalidDate()) {
            // Same early return for the end box; the ordering check below needs both dates.
            String msg = constants.endTime() + "&nbsp;" + constants.validateMustBeDate();
            errors.add(msg);
            dateEndTime.setErrorState(msg);
            return errors;
        }

        // Equal times are rejected as well, so a zero duration fails. This error does not return
        // early, so the expired time is still checked and two errors can be reported.
        if (dateEndTime.getValue().getTime() <= dateStartTime.getValue().getTime()) {
            String msg = constants.endTime() + "&nbsp;" + constants.validateEndtimeMustBeLaterThanStart();
            errors.add(msg);
            dateEndTime.setErrorState(msg);
        }

        // expired time
        if (expiredTime.isInvalidDate()) {
            // The expired box is nullable, so only isInvalidDate is checked here, with no null
            // check.
            errors.add(constants.validateExpiredTime());
            expiredTime.setErrorState(constants.validateExpiredTime());
            return errors;
        }

        return errors;
    }

    /**
     * Removes the error state from all three boxes before each validation.
     */
    private void resetValidationError() {
        dateStartTime.clearErrorState();
        dateEndTime.clearErrorState();
        expiredTime.clearErrorState();

    }

    /**
     * The getters return the live widgets, so callers can read or alter their state directly.
     */
    public EpgDateBox getDateStartTime() {
        return dateStartTime;
    }

    public EpgDateBox getDateEndTime() {
        return dateEndTime;
    }

    public Widget getLblStartTime() {
        return lblStartTime;
    }

    public Widget getLblEndtime() {
        return lblEndtime;
    }

    public HorizontalPanel getHorizontalStartTimeLine() {
        return horizontalStartTimeLine;
    }

    public LabelWidget getLblDuration() {
        return lblDuration;
    }

    public LabelWidget getLblSeconds() {
        return lblSeconds;
    }

}
