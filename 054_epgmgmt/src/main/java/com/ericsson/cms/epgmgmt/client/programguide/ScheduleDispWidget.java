package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Class used to graphically render a Schedule in the Program Guide grid.
 */
class ScheduleDispWidget extends Label {
    /**
     * Style names for a Program Guide cell, one marking it as a link and one enabling ellipsis on
     * overflow.
     */
    private static final String PG_CELL_DATA_LINK = "epg-table-data-link";
    private static final String PG_CELL_ELLIPSIS = "epg-programguide-ellipsis-text";
    private final UiSchedule schedule;
    /**
     * Constant false flag that nothing in this class reads.
     */
    private static final boolean DEBUG_ON = false;

    /**
     * Constructor 
     * 
     * @param schedule UIschedule to render in the grid.
     * @param gridRatio Width of the cell in pixels.
     * @param widgetToReplace Container holding display widget.
     * @param programGuideDisplayPanel Display panel used to render grid.
     */
    public ScheduleDispWidget(final UiSchedule schedule, Long gridRatio, final SimpleContainer widgetToReplace,
            final ProgramGuideDisplayPanel programGuideDisplayPanel) {
        // The label text is the program title, so the schedule and its program must be non-null.
        super(schedule.getUiProgram().getTitle());

        this.schedule = schedule;

        // Avoid generating negative widths
        gridRatio = gridRatio < 0 ? 0 : gridRatio;
        // Width is in pixels, so a clamped ratio of 0 gives "0px".
        setWidth(gridRatio + "px");
        // Adds the ellipsis style as a plain class name.
        addStyleName(PG_CELL_ELLIPSIS);
        addStyleName(PG_CELL_DATA_LINK);
        updateText(gridRatio);

        // Clicking the label replaces the container content with the schedule details.
        super.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A new details panel is built on every click.
                widgetToReplace.setWidget(new ScheduleDetailsTabbedPanel(schedule, widgetToReplace,
                        programGuideDisplayPanel));
            }
        });
    }

    /**
     * Sets the tooltip of the cell.
     * 
     * @param gridRatio Width of the cell in pixels.
     */
    private void updateText(Long gridRatio) {
        String toolTip;
        // The tooltip shows title, 24-hour start and end times such as "14:30", and the raw
        // duration value, each on its own line.
        toolTip = schedule.getUiProgram().getTitle() + "\nStart: "
                + DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.HOUR24_MINUTE).format(
                        schedule.getStartTime()) + "\nEnd: "
                + DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.HOUR24_MINUTE).format(schedule.getEndTime())
                + "\nDuration: " + schedule.getDuration();
        setTitle(toolTip);
    }
}
