/*
 * Shows one schedule as a clickable label in the program guide grid. The label's text is the
 * program title, its width in pixels comes from the grid ratio, and a tooltip carries the start,
 * end and duration. Clicking opens a centred ScheduleDetailsPopup for the same schedule.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Label;

class ScheduleDispWidget extends Label {

        
    public ScheduleDispWidget(UiSchedule schedule, Long gridRatio) {
        super(schedule.getUiProgram().getTitle());
        this.schedule = schedule;
        // A negative ratio is clamped to zero, so -5 becomes "0px"; the clamped value is also what
        // appears in the tooltip.
        if(gridRatio < 0)
            gridRatio = 0L;
        this.setWidth(gridRatio+"px");
        this.addStyleName(PG_CELL_ELLIPSIS);
        this.addStyleName(PG_CELL_DATA_LINK);
        updateText(gridRatio);
        super.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                ScheduleDetailsPopup schedulePopup = new ScheduleDetailsPopup(schedule);
                schedulePopup.center();
            }
        });
    }
 
    /**
     * Hours and minutes are concatenated without padding, so a start at 9:05 appears as 9:5. The
     * text goes into the title attribute, not the visible label.
     */
    private void updateText(Long gridRatio) {
        String test =schedule.getUiProgram().getTitle() + "St: "+schedule.getStartTime().getHours()+":"+ schedule.getStartTime().getMinutes() +
                "End: "+schedule.getEndTime().getHours()+":"+schedule.getEndTime().getMinutes()+" ->"+schedule.getDuration() + " - " +gridRatio+" ";
        
        this.setTitle(test);
        
    }
    UiSchedule schedule;
    private static final String PG_CELL_DATA_LINK = "epg-table-data-link";
    private static final String PG_CELL_ELLIPSIS = "epg-programguide-ellipsis-text";


    
}
