/*
 * Monthly program guide table: each row's first cell shows its start date, and a row whose
 * formatted date starts with "01" also shows month and year above it, in white, except at row
 * index 2. The header's first cell shows month and year of the start date. Scrolling left is
 * blocked only at "00:00", right only at "23:30".
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideRow;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

public class EPGProgramGuideMonthlyTableView extends EPGProgramGuideTableView {

    /**
     * Never changed here, so the header's month is always formatted with offset 0, unlike rows,
     * which use their own offset.
     */
    private int scheduleTimezoneOffset = 0;

    public EPGProgramGuideMonthlyTableView(ProgramGuideDataProvider dataProvider,
            EPGProgramGuideDisplayPanel displayPanel) {
        super(dataProvider, false, displayPanel);
    }

    @Override
    protected Widget getFirstColumnWidget(final int rowIndex, UiProgramGuideRow row) {
        String dateTimeStr = ScheduleFormatter.formatToMonthlyDate(StandardDateFormatter.getDisplayDateFormat(),
            row.getStartTime(), row.getTimezoneOffset());

        // E.g. a date starting "01" at row index 5 gets the month heading; at row index 2 it never
        // does.
        final boolean showMonth = rowIndex != 2 && dateTimeStr.startsWith("01");

        final FlexTable dateTimeWidget = new FlexTable();
        if(showMonth){
            dateTimeStr = ScheduleFormatter.convertToLocalizeDateForMonth(ScheduleFormatter
                .formatByPattern("MMM yyyy", row.getStartTime(),
                    row.getTimezoneOffset())) + "<br/><br/>" + dateTimeStr;
        }
        dateTimeWidget.setWidget(0, 0, new HTML(dateTimeStr));

        dateTimeWidget.getFlexCellFormatter().setWidth(0, 0, "206px");
        dateTimeWidget.getFlexCellFormatter().addStyleName(0, 0, "epg-table-program-guide-monthly-time-column");
        dateTimeWidget.getFlexCellFormatter().addStyleName(0, 0, "epg-table-program-guide-text-column");
        dateTimeWidget.getFlexCellFormatter().getElement(0, 0).setAttribute("style", "text-align:center;display:table-cell;");

        // Month rows skip the row style from getTableFirstColumnStyle and get white text instead.
        if (!showMonth) {
            dateTimeWidget.getFlexCellFormatter().addStyleName(0, 0, getTableFirstColumnStyle(rowIndex));
        } else{
            dateTimeWidget.getElement().getStyle().setColor("white");
        }
        dateTimeWidget.getFlexCellFormatter().getElement(0, 0).getStyle().setProperty("borderRight",
            "1px solid rgb(166, 166, 166)");
        return dateTimeWidget;
    }

    @Override
    protected Widget getHeaderFirstColumnWidget(long startDate) {
        String dateString = ScheduleFormatter.formatByPattern("MMM yyyy", startDate, scheduleTimezoneOffset);
        String localizedDate = ScheduleFormatter.convertToLocalizeDateForMonth(dateString);
        return createFirstColumnWidget(localizedDate);
    }

    @Override
    protected boolean canScrollLeft(String dateTag) {
        return !"00:00".equals(dateTag);
    }

    @Override
    protected boolean canScrollRight(String dateTag) {
        return !"23:30".equals(dateTag);
    }

}
