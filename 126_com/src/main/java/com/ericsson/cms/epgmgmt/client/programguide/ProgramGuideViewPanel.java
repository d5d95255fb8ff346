package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.ErrorPanel;
import com.ericsson.cms.epgmgmt.client.SuccessPanel;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.Map;

/**
 * Page-level container stacking success and error panels, a header, the filter view, a spacer and
 * the display panel, in that order.
 */
public class ProgramGuideViewPanel extends Composite implements WidgetMenuItem.AnchorChangeListener {
    private static final String STYLE_NAME = "content-EPGPanel";

    public ProgramGuideViewPanel(NeptuneSecurity security, Map<String, String> info) {
    
    //create the main container
    mainContainer = new VerticalContainer();
    mainContainer.setStylePrimaryName(STYLE_NAME);
    // Initialize and Add the success and error panels 
    mainContainer.add(successPanel);
    mainContainer.add(errorPanel);
    //this will have the filter panel and the display panel
    init();
    initWidget(mainContainer);
}

private void init() {
    // The display panel is made before the filter view, so the view's click handler reuses this
    // laid-out instance instead of creating one.
    programGuideDisplayPanel = new ProgramGuideDisplayPanel();
    //Add the header Container 
    header = new HeaderPanel(constants.programGuide());
    
    //Add the Program Guide Filter View 
    programGuideFiltersView = new ProgramGuideFilterView(this);
    
    mainContainer.add(this.header);  
    mainContainer.add(programGuideFiltersView);
    
    // The container is used only as a 15px vertical gap between the filters and the results.
    VerticalContainer emptyContainer = new VerticalContainer();
    emptyContainer.setHeight("15px"); 
    mainContainer.add(emptyContainer);
    
    //Add the Program Guide Display Panel
    
    mainContainer.add(programGuideDisplayPanel);
    
}
 
//Variables
private HeaderPanel header;
private VerticalContainer mainContainer;
ProgramGuideFilterView programGuideFiltersView;
ProgramGuideDisplayPanel programGuideDisplayPanel;
UiProgramGuideFilter filter;
private final SuccessPanel successPanel = new SuccessPanel();
private final ErrorPanel errorPanel = new ErrorPanel();
private EPGComponentConstants constants = (EPGComponentConstants)GWT.create(EPGComponentConstants.class);

@Override
public void anchorChanged(String anchor) {
    
}

/**
 * This is a separate copy of the filter view's commit. Unlike that one, it always sorts by
 * affiliation, ignoring the sort-by box.
 */
public void commit( ) {
 

    checkDates();
    filter = new UiProgramGuideFilter(); 
    filter.setAscending(programGuideFiltersView.isAscending());
    // Throws a NullPointerException if no duration is selected.
    filter.setDuration(programGuideFiltersView.getDuration().toString());
    filter.setHeadend(programGuideFiltersView.getHeadEndName());
    filter.setHeadendId(programGuideFiltersView.getHeadEndId()); 
    filter.setSortType(PGSortPropertyEnum.affiliation);
    filter.setStartDate(programGuideFiltersView.getStartDate());
    filter.setTime(programGuideFiltersView.getTime());
    filter.setTimeKey(programGuideFiltersView.getTimeKey());
      
}

private void checkDates() {
    // an empty start date currently triggers no action
    if((programGuideFiltersView.getStartDateBoxWidget().getTextValue().trim()).isEmpty())
    {
    }
    
}

private boolean validate() {
    return true;
}

public ProgramGuideDisplayPanel getProgramGuideDisplayPanel() {
    return programGuideDisplayPanel;
}

public void setProgramGuideDisplayPanel(ProgramGuideDisplayPanel programGuideDisplayPanel) {
    // Replacing the panel does not add it to mainContainer. Only the instance created in init() is
    // laid out.
    this.programGuideDisplayPanel = programGuideDisplayPanel;
}


}
