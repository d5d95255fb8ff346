package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.ui.Label;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * This class is for Schedule widget displaying the 
 * program name and these widgets are used 
 * in epg table displaying the Schedule cells in it.
 * 
 * Display Schedule Widget has width and also styles  defined in it.
 *  
 */

class ScheduleDispWidget extends Label
{

    private static final String PG_CELL_ELLIPSIS =  "epg-programguide-ellipsis-text";
    
    private static final String PG_CELL_DATA_LINK = "epg-table-data-link";    
    
    private final boolean DEBUG_ON = false;
    
    UiSchedule schedule;
    
    /**
     * Creates a new schedule widget for the given schedule.  
     *  
     * @param schedule schedule displayed in the widget
     * @param ratio the desired width of the cell based on the duation (either fixed dimension or relative to the other cells)
     * @param tableContainer parent container
     * @param programGuideDisplayPanel panel passed on to the schedule details view
     */
    public ScheduleDispWidget(final UiSchedule schedule, Long ratio,
    		final SimpleContainer tableContainer,
            final ProgramGuideDisplayPanel programGuideDisplayPanel)
    {
        // The label text is the program title; the schedule must carry a program, since it is
        // dereferenced without a null check.
        super(schedule.getUiProgram().getTitle());
        this.schedule = schedule;
        
        // A negative width would give an invalid CSS length, so it is clamped to 0; e.g. -20
        // becomes "0px".
        if (ratio < 0) {
        	ratio = 0L;
        }
        setWidth(ratio + "px");
        addStyleName(PG_CELL_ELLIPSIS);
        addStyleName(PG_CELL_DATA_LINK);
        // The ratio is passed along but the tooltip text does not use it.
        updateText(ratio);
        
        super.addClickHandler(new ClickHandler()
        { 
        	 public void onClick(ClickEvent event) {           
			// Clicking replaces the whole table container content with the details view of this
			// schedule.
			tableContainer.setWidget(new ScheduleDetailsTabbedPanel(schedule, tableContainer, programGuideDisplayPanel));
			} 

        });
    }
    
    /**
     * Builds the hover tooltip: title, then start and end as 24-hour "HH:mm", then the duration,
     * one per line.
     */
    private void updateText(Long ratio) {
    	String widgetTitle = schedule.getUiProgram().getTitle() + "\n";
		widgetTitle += 
			"Start: " + 
			DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.HOUR24_MINUTE).format(schedule.getStartTime()) +
			"\n";
		widgetTitle += 
			"End: " + 
			DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.HOUR24_MINUTE).format(schedule.getEndTime()) + 
			"\n";
		widgetTitle += "Duration: " + schedule.getDuration();
	setTitle(widgetTitle);
    }

	
}
