/*
 * Edits a list of hour ranges in a GWT table and turns them into a filter value. Row 0 of the
 * panel holds a label and a tip, plus either the default-hours text with an edit icon, or the
 * inner table placed at cell (1,1) with one row per range. Each inner row holds from and to hour
 * pickers in columns 1 and 3 and a remove button in column 4, and the single add button sits in
 * column 5 of the last row. Callers run init with saved values, then validateSelectiveHour, and
 * then getSeletiveHourFilterValueMap. Both of those read the hours back from the pickers' cell
 * text.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.ErrorStateWrapper;
import com.ericsson.cms.epgmgmt.client.widget.ToggleImage;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerPopupPanelMode;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectiveHoursPanel extends FlexTable {

    private static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private static final EPGComponentMessagesWrapper constantMsg = new EPGComponentMessagesWrapper();
    /**
     * One button instance for the whole panel, placed on whichever row is last; its click handler
     * is attached once in the constructor.
     */
    private final ButtonWidget addHourRowButton = ButtonFactory.createAddRowSmallImageButton(constants.addSelectiveHourItem(), null);
    private Image hourEditImage;
    private TipWidget tipWidget = new TipWidget(SelectiveHoursPanel.constants.selectHourRangeTip());
    private Label defaultHourLabel;
    private Label selectiveHourLabel;

    /**
     * Inner table holding the ranges; its row count is the number of ranges and drives validation,
     * the value map and the add button limit.
     */
    private final FlexTable fromToHourTable = new FlexTable();

    private static final int HOURS_A_DAY_12 = 12;

    private static final int HOURS_A_DAY_24 = 24;

    /**
     * The add button is placed only while fewer rows than this exist.
     */
    private static final int MAX_SELECTIVE_HOUR_COUNT = 5;

    /**
     * Column right after the remove button in column 4.
     */
    private static final int ADD_BTN_COL = 5;

    public SelectiveHoursPanel() {
        initAddHourButtonEvent();
        // Must run before resetSelectHourInfoBar, which places selectiveHourLabel; that label is
        // null until this call.
        initHourEditTips();
        resetSelectHourInfoBar();
    }

    public void init(final List<String> savedSelectiveHours) {

        // An empty list shows the default-hours bar with the edit icon; otherwise each saved
        // "from-to" value, e.g. "8-16", becomes a row with 8 and 16 preselected.
        if (CollectionUtils.isEmpty(savedSelectiveHours)) {
            createInfoBarWithEditorIcon();
        } else {
            setWidget(1, 1, fromToHourTable);
            int row = 0;
            for (String hour : savedSelectiveHours) {
                // saved value has the form "from-to" in 24 hour format
                int fromHour = Integer.parseInt(hour.split("-")[0]);
                int toHour = Integer.parseInt(hour.split("-")[1]);
                addSeletiveHourWholeRow(row++, fromHour, toHour);
            }
            // Placed after all rows exist, so it lands on the last row.
            createAddHourButton();
        }
    }

    /**
     * create hour default info bar
     */
    private void createInfoBarWithEditorIcon() {
        // Overwrites row 0 with the range label, the default-hours text, the edit icon and the tip
        // in columns 0 to 3.
        int col = 0;
        this.setWidget(0, col++, selectiveHourLabel);
        this.setWidget(0, col++, defaultHourLabel);
        this.setWidget(0, col++, hourEditImage);
        this.setWidget(0, col, tipWidget);
    }

    private void resetSelectHourInfoBar() {
        // Removes every widget of the panel, including the inner table at (1,1), but the inner
        // table keeps its rows; only the label and tip are put back.
        this.clear();
        this.setWidget(0, 0, selectiveHourLabel);
        this.setWidget(0, 1, tipWidget);
    }

    /**
     * FilterValuesMap<String,List<String>>
     * One setting in map for time-range
     * Map key:SelectiveHour-Include
     * Map value: one "from-to" entry per row with hours in 24 hour format, e.g. 8-16 12-14
     *
     * @return Map<String, List<String>>
     */
    public Map<String, List<String>> getSeletiveHourFilterValueMap() {
        Map<String, List<String>> mapListValues = new HashMap<String, List<String>>();
        List<String> selectiveHours = new ArrayList<String>();
        // The key is always present, and with no rows its list stays empty. A midnight end hour
        // comes back as 0, e.g. 22:00 to 12:00AM gives "22-0".
        String selectiveHourKey = "SelectiveHour-Include";
        mapListValues.put(selectiveHourKey, selectiveHours);

        int rowCount = fromToHourTable.getRowCount();
        if (rowCount == 0) {
            return mapListValues;
        }
        for (int i = 0; i < rowCount; i++) {
            Integer[] hours = getFromToHour(i);
            String settingValue = hours[0] + "-" + hours[1];
            selectiveHours.add(settingValue);
        }
        return mapListValues;
    }

    public List<String> validateSelectiveHour() {
        // Returns one message per reversed range, naming its 1-based row, plus at most one overlap
        // message; an empty list means valid. Marks from an earlier run are cleared first.
        clearErrorState();

        List<String> errors = new ArrayList<String>();
        int rowCount = fromToHourTable.getRowCount();
        if (rowCount == 0) {
            return errors;
        }

        Set<Integer> hourValues = new HashSet<Integer>();

        for (int i = 0; i < rowCount; i++) {
            Integer[] hours = getFromToHour(i);
            int fromHour = hours[0];
            int toHour = hours[1];

            // Don't allow input such as from 05:00 to 02:00
            // a to hour of 0 (12:00AM) means the end of the day and is always valid
            if ((fromHour >= toHour) && (toHour != 0)) {
                setErrorStateOnRow(i);
                errors.add(constantMsg.selectiveHourFromToInvalid(i + 1));
            }

            // 12:00AM defined as 0, but will be 24 as end hour
            if (toHour == 0) {
                // Example: 20 to 0 becomes 20 to 24 and covers hours 20 to 23; 0 to 0 covers the
                // whole day.
                toHour = HOURS_A_DAY_24;
            }

            // Also check overlapped input such as 13-14,12-14:
            // every covered hour is recorded, an hour seen twice is an overlap
            for (int j = fromHour; j < toHour; j++) {
                // A reversed range such as 5 to 2 records no hours because the loop is empty. Only
                // the first overlap adds the message and marks its row; the contains check skips
                // later ones. Example: 13-14 then 12-14 records 13, then 12, and fails on 13 in
                // the second row.
                if (!hourValues.add(j) && !errors.contains(constantMsg.selectiveHourOverlappedDuration())) {
                    setErrorStateOnRow(i);
                    errors.add(constantMsg.selectiveHourOverlappedDuration());
                }
            }
        }
        return errors;
    }

    public void clearErrorState() {
        int rowCount = fromToHourTable.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            clearErrorStateOnRow(i);
        }
    }

    private void setErrorStateOnRow(int row) {
        // Columns 1 and 3 hold the from and to pickers, as laid out by addSeletiveHourWholeRow.
        Widget from = fromToHourTable.getWidget(row, 1);
        ErrorStateWrapper.setErrorStateInSafety(from, "");
        Widget to = fromToHourTable.getWidget(row, 3);
        ErrorStateWrapper.setErrorStateInSafety(to, "");
    }

    private void clearErrorStateOnRow(int row) {
        Widget from = fromToHourTable.getWidget(row, 1);
        ErrorStateWrapper.clearErrorStateInSafety(from);
        Widget to = fromToHourTable.getWidget(row, 3);
        ErrorStateWrapper.clearErrorStateInSafety(to);
    }

    private void initAddHourButtonEvent() {
        addHourRowButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Each click appends one row after the current last one.
                buildSelectiveHourWidget();
            }
        });
    }

    private void createAddHourButton() {
        int rowCount = fromToHourTable.getRowCount();
        // Nothing is placed with no rows or at five rows, so the button disappears once the limit
        // is reached.
        if (rowCount <= 0 || rowCount >= MAX_SELECTIVE_HOUR_COUNT) {
            return;
        }
        fromToHourTable.setWidget(rowCount - 1, ADD_BTN_COL, addHourRowButton);
    }

    /**
     * start from 0 a.m ,end with (default)1.00am, user can modify from (default)0:00 to 1:00
     *
     * @return the table holding the selective hour rows
     */
    private FlexTable buildSelectiveHourWidget() {
        int row = fromToHourTable.getRowCount();
        int defaultFromHour = 0;
        int defaultToHour = 1;
        if (row > 0) {
            // Parses the digits before the first ':' of the last row's end-time text.
            String lastToHourStr = fromToHourTable.getText(row - 1, 3); // 04:00PM
            int lastToHour = Integer.parseInt(lastToHourStr.substring(0, lastToHourStr.indexOf(':')));
            defaultFromHour = lastToHour;
            // convert the 12 hour AM/PM value to 24 hour format
            if (lastToHourStr.toUpperCase().contains("PM") && defaultFromHour < HOURS_A_DAY_12) {
                defaultFromHour += HOURS_A_DAY_12;
            } else if (lastToHourStr.toUpperCase().contains("AM") && defaultFromHour == HOURS_A_DAY_12) {
                defaultFromHour = 0;
            }

            // add gap as one hour
            defaultToHour = defaultFromHour + 1;
            defaultToHour = defaultToHour >= HOURS_A_DAY_24 ? defaultToHour - HOURS_A_DAY_24 : defaultToHour;

            // remove last row add button
            fromToHourTable.setWidget(row - 1, ADD_BTN_COL, null);
        }
        // new row starts at the previous row's end hour, or at 0-1 for the first row
        addSeletiveHourWholeRow(row, defaultFromHour, defaultToHour);
        // Puts the button on the new last row unless five rows now exist.
        createAddHourButton();
        return fromToHourTable;
    }

    private void addSeletiveHourWholeRow(int row, int fromHour, int toHour) {
        int column = 0;
        // Layout: 0 from label, 1 from picker, 2 to label, 3 to picker, 4 remove button;
        // getFromToHour and the error markers depend on columns 1 and 3.
        fromToHourTable.setWidget(row, column++, new LabelWidget(constants.fromHour()));
        fromToHourTable.setWidget(row, column++, addSeletiveHourRow(fromHour));

        fromToHourTable.setWidget(row, column++, new LabelWidget(constants.toHour()));
        fromToHourTable.setWidget(row, column++, addSeletiveHourRow(toHour));

        fromToHourTable.setWidget(row, column, buildRemoveScheduleIconWidget());
    }

    private Widget buildRemoveScheduleIconWidget() {
        ClickHandler removeSelectiveHourHandler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The row is looked up at click time because earlier removals shift the rows
                // below, so an index fixed at creation would be wrong.
                int rowIndex = fromToHourTable.getCellForEvent(event).getRowIndex();
                fromToHourTable.removeRow(rowIndex);
                int rowCount = fromToHourTable.getRowCount();
                // all selective hour settings are removed
                if (rowCount == 0) {
                    // With no ranges left, the inner table leaves the panel and the default-hours
                    // bar with the edit icon returns.
                    resetSelectHourInfoBar();
                    createInfoBarWithEditorIcon();
                }
                // The button is lost when the removed row held it; this puts it back on the new
                // last row, and a count falling from five restores it.
                createAddHourButton();

            }
        };
        return ButtonFactory.createDeleteRowSmallImageButton(constants.removeSelectiveHourItem(), removeSelectiveHourHandler);
    }

    private Widget addSeletiveHourRow(int selectedHour) {
        TimePickerPopupPanelMode mode = TimePickerPopupPanelMode.HOUR_ONLY;
        int selectedWeekOrMonth = 1;
        // Hour-only picker with the given 24 hour value preselected.
        DropDownTimeWidget timeWidget = new DropDownTimeWidget(selectedHour, 0L, selectedWeekOrMonth, mode);
        timeWidget.setWidth("150px");
        return timeWidget;
    }

    private void initHourEditTips() {

        defaultHourLabel = new Label(constants.defaultSelectiveHour());
        selectiveHourLabel = new Label(constants.selectHourRange());
        this.setHeight("100%");
        // Clicking the icon runs AddHourHandler, which switches from the default bar to the range
        // editor.
        hourEditImage = buildToggleImage("cms_epgmgmt_ui/images/modify.png", new AddHourHandler(), null, constants.editSelectiveHour());
        hourEditImage.setWidth("18px");

    }

    private Image buildToggleImage(final String url, final ClickHandler handler, final String width, final String tip) {
        final Image image = new ToggleImage<Widget>(url, tip);
        // Width and handler are optional; null skips that setting.
        if (width != null) {
            image.setWidth(width);
        }
        if (handler != null) {
            image.addClickHandler(handler);
        }
        return image;
    }

    /**
     * get time index hour as (24H)
     * [0]-from hour ,[1] to hour
     *
     * @param row the row of the hour table
     * @return the from and to hour of the row
     */
    private Integer[] getFromToHour(int row) {
        // Converts each picker's 12 hour AM/PM text to 24 hours. Example: "04:00PM" gives 16,
        // "12:00PM" stays 12, "12:00AM" gives 0.
        String fromHourStr = fromToHourTable.getText(row, 1); // 04:00PM
        int fromHour = Integer.parseInt(fromHourStr.substring(0, fromHourStr.indexOf(':')));
        String toHourStr = fromToHourTable.getText(row, 3); // 04:00PM
        int toHour = Integer.parseInt(toHourStr.substring(0, toHourStr.indexOf(':')));

        // PM hours below 12 are shifted by 12 to get the 24 hour value
        if (fromHourStr.toUpperCase().contains("PM") && fromHour < HOURS_A_DAY_12) {
            fromHour += HOURS_A_DAY_12;
        }
        if (toHourStr.toUpperCase().contains("PM") && toHour < HOURS_A_DAY_12) {
            toHour += HOURS_A_DAY_12;
        }
        // 12:00AM defined as 0
        if (fromHourStr.toUpperCase().contains("AM") && fromHour == HOURS_A_DAY_12) {
            fromHour = 0;
        }
        if (toHourStr.toUpperCase().contains("AM") && toHour == HOURS_A_DAY_12) {
            toHour = 0;
        }
        Integer[] hours = new Integer[2];
        hours[0] = fromHour;
        hours[1] = toHour;

        return hours;
    }

    private final class AddHourHandler implements ClickHandler {
        @Override
        public void onClick(final ClickEvent event) {
            // Shows the label and tip, then the inner table at (1,1) with one new row: 0 to 1 if
            // it was empty, else starting at the last end hour.
            resetSelectHourInfoBar();
            SelectiveHoursPanel.this.setWidget(1, 1, buildSelectiveHourWidget());
        }
    }

}
