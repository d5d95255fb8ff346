/*
 * Builds the program guide's search form: a headend list loaded asynchronously from the program
 * guide service, start date and time, duration, sort property and direction, and a button that
 * runs a search. On click, commit copies the controls into a new UiProgramGuideFilter. That filter
 * is handed to the display panel held by the owning ProgramGuideViewPanel, which is either cleared
 * and reused or created, and then refreshed. The getters also serve the presenter's Display
 * interface, so the same control values can be read from outside. The busy indicator is centred
 * while the headend request is outstanding and hidden when it returns, whether it succeeds or
 * fails.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UiKeyName;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.enumeration.DurationEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.TimeEnum;
import com.ericsson.cms.epgmgmt.client.presenter.ProgramGuideFilterPresenter;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideService;
import com.ericsson.cms.epgmgmt.client.rpc.IProgramGuideServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.RadioButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedDateBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.DateConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.Date;
import java.util.List;

public class ProgramGuideFilterView extends Composite implements ProgramGuideFilterPresenter.Display {
    

    /**
     * The panel passed in is kept as the owner whose display panel receives each committed filter.
     * The widget rows are assembled top to bottom, and the finished tree is handed to initWidget
     * last, after which this composite wraps mainContainer.
     */
    public ProgramGuideFilterView(ProgramGuideViewPanel panel) {
        this.viewPanel = panel;
        mainContainer.setStylePrimaryName(STYLE_NAME);
   
        VerticalContainer filterContainer = new VerticalContainer();
        // Shown before the headend request goes out so that it covers the wait; both callback
        // branches in fillHeadendListBox hide it again.
        busyIndicator.center();
        
        HorizontalContainer firstRowContainer = new HorizontalContainer();
        firstRowContainer.setSpacing(10);
        headendLabel = new LabelWidget(constants.programGuideHeadend());
        firstRowContainer.add(headendLabel);    
        //add ListBox
        headendListBox = new TypedListBoxWidget<String>(new StringConverter());
        // Returns before the headends arrive; the box is filled later from the service callback,
        // not during construction.
        fillHeadendListBox(headendListBox);
        firstRowContainer.add(headendListBox);
        
        
        startDateLabel = new LabelWidget(constants.programGuideStartDate());
        firstRowContainer.add( startDateLabel);    
        
        //add the dateBox
        startDate = new TypedDateBoxWidget(
                new DateConverter(
                        constants.dateFormat(), constants.dateFormat()));
        // Has to run after startDate is created, since it writes the default text into that
        // widget.
        setDefaultDate(); 
        startDate.setWidth(DATE_BOX_WIDTH);
        firstRowContainer.add(startDate);
       
        //add the label
        startTimeLabel = new LabelWidget(constants.programGuideStartTime());
        firstRowContainer.add( startTimeLabel);    
        
        //add the dropdown
        timeListBox = new TypedListBoxWidget<String>(new StringConverter());
        fillTimeListBox(timeListBox);
        firstRowContainer.add( timeListBox);        
        
        //add the label
        durationLabel = new LabelWidget(constants.programGuideDuration());
        firstRowContainer.add( durationLabel);    
        
        //add the list
        durationListBox = new TypedListBoxWidget(new IntegerConverter());
        fillDurationListBox(durationListBox);
        firstRowContainer.add( durationListBox);   
      
        filterContainer.add(firstRowContainer);
        
        HorizontalContainer secondRowContainer = new HorizontalContainer();
        secondRowContainer.setSpacing(10);
        //add the Sort By
        sortByLabel = new LabelWidget(constants.programGuideSortBy());
        secondRowContainer.add(sortByLabel);    
        // add the sort by drop down
        sortBy = new TypedListBoxWidget<String>(new StringConverter());
        fillSortByListBox(sortBy);
        secondRowContainer.add( sortBy);   
        //add the radio buttons
        rdbtnAscending = new RadioButtonWidget("ascDesc", constants.programGuideAscending());
        secondRowContainer.add(rdbtnAscending);
        
        rdbtnDescending = new RadioButtonWidget("ascDesc", constants.programGuideDescending());        
        secondRowContainer.add(rdbtnDescending);
        
        // Ascending is the default direction, so isAscending returns true until the user picks
        // descending.
        rdbtnAscending.setValue(true);
        
        //show schedule Button
        showSchedulesButton = new ButtonWidget(constants.programGuideShowSchedules());
        showSchedulesButton.addStyleDependentName("action-button");
        showSchedulesButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                if(validate()) {
                    // Rebuilds filter from the controls. It must run before the filter is handed
                    // to the display panel below, or the panel would receive the previous search,
                    // or null on the first click.
                    commit();
                    if(viewPanel.getProgramGuideDisplayPanel() != null) {
                        // An existing display panel is cleared and reused with the new filter. A
                        // fresh one is only created when none is attached.
                        viewPanel.getProgramGuideDisplayPanel().clear();
                        viewPanel.getProgramGuideDisplayPanel().setFilter(filter);
                    } else {
                    viewPanel.setProgramGuideDisplayPanel(new ProgramGuideDisplayPanel(filter));
                    }
                                       
                    // Refresh is called on whichever panel is attached after the branch above, so
                    // both paths end in the same search.
                    viewPanel.getProgramGuideDisplayPanel().refresh();                    
                }

        
            }
        });
        secondRowContainer.add(showSchedulesButton);
        
       filterContainer.add(secondRowContainer); 
        tabContainer.addStyleName(TAB_CONTAINER_STYLE);
       
       mainContainer.add(this.tabContainer);
       VerticalContainer tabPanel = new VerticalContainer();
       // The whole form sits in this single tab, which is selected at index 0 so that it is
       // visible from the start.
       tabContainer.add(tabPanel, "Search Program Guide");
       tabContainer.selectTab(0);
       tabPanel.add(filterContainer);
       initWidget(mainContainer);       
    }
        
    /**
     * Formats today with the same pattern given to the DateConverter, so the prefilled text is in
     * the format the date box expects.
     */
    private void setDefaultDate() {
        Date today = new Date();
        String dateString = DateTimeFormat.getFormat(constants.dateFormat()).format(today);
        startDate.setTextValue(dateString);
    }

    /**
     * Each DurationEnum constant becomes one entry, in declaration order, shown by its toString
     * text and valued by getKey.
     */
    private void fillDurationListBox(TypedListBoxWidget<Long> durationListBox) {

         for(DurationEnum dur: DurationEnum.values()) { 
        durationListBox.addItem(dur.toString(), dur.getKey());
         }
    }

    /**
     * Entries show the TimeEnum text and keep its numeric value as a decimal string, which
     * getTimeKey returns; for example, a value of 6 is stored as "6".
     */
    private void fillTimeListBox(TypedListBoxWidget<String> timeListBox) {

        for(TimeEnum time: TimeEnum.values()) { 
            timeListBox.addItem(time.toString(), Integer.toString(time.getValue()));
        }
    }
    
    /**
     * Display text and value are both the enum's toString, which getSort later matches against
     * fixed names.
     */
    private void fillSortByListBox(TypedListBoxWidget<String> sortBy) {
        for(PGSortPropertyEnum property: PGSortPropertyEnum.values()) {
            sortBy.addItem(property.toString(), property.toString());
        }
        
    }
    
    /**
     * Fills the box inside the asynchronous callback with no preselected key, so the first headend
     * ends up selected. On failure the user gets an alert and the box is left untouched.
     */
    private void fillHeadendListBox(final TypedListBoxWidget<String> headendListBox) {
        rpcService.getHeadendKeyNameList(new NeptuneAsyncCallback<List<UiKeyName>>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                Window.alert(messages.failedLoadingHeadends());
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UiKeyName> result) {
                fillListBox(headendListBox, null, result);
                busyIndicator.hide();
            }
        });
    }

    /**
     * Adds one entry per UiKeyName, in list order, shown by name and valued by key. It then
     * selects the given item, or the first entry when selected is null.
     */
    private void fillListBox(TypedListBoxWidget<String> listBox, String selected, List<UiKeyName> result) {
        for (UiKeyName keyName : result) {
            listBox.addItem(keyName.getName(), keyName.getKey());
        }
        if (selected != null) {
            listBox.setSelectedItem(selected);
        } else {
            listBox.setSelectedIndex(0);
        }
    }
    
    //Variables
   
    private LabelWidget headendLabel;
    private TypedListBoxWidget<String> headendListBox;   
    private LabelWidget startDateLabel;
    private TypedDateBoxWidget startDate;
    private LabelWidget startTimeLabel;
    private TypedListBoxWidget<String> timeListBox;
    private LabelWidget durationLabel;
    private TypedListBoxWidget<Long> durationListBox;
    private LabelWidget sortByLabel;
    private TypedListBoxWidget<String> sortBy;
    private RadioButtonWidget rdbtnAscending;
    private RadioButtonWidget rdbtnDescending;
    private ButtonWidget showSchedulesButton;
    private ProgramGuideViewPanel viewPanel;
    /**
     * Replaced by each commit and then passed to the display panel; it stays null until the first
     * successful click.
     */
    private UiProgramGuideFilter filter;
   private EPGComponentConstants constants = (EPGComponentConstants)GWT.create(EPGComponentConstants.class);
     private EPGComponentMessages messages = (EPGComponentMessages) GWT.create(EPGComponentMessages.class);
   private static final String DATE_BOX_WIDTH = "100px";
   private static final String STYLE_NAME = "content-EPGPanel";
   private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";
   

   /**
    * Created by deferred binding as the asynchronous proxy; in this view it is used only to load
    * the headend list.
    */
   private  IProgramGuideServiceAsync rpcService = GWT.create(IProgramGuideService.class);
   private VerticalContainer mainContainer = new VerticalContainer();
   private TabContainer tabContainer = new TabContainer();
   private BusyIndicator busyIndicator = new BusyIndicator(); 




    @Override
    public HasClickHandlers  getShowScheduleButton() {
        return null;
    }

    @Override
    public void setData(List<String> data) {
        
    }
    @Override
    public Long getDuration() {
        // The key of the selected DurationEnum entry, as stored by fillDurationListBox.
        return durationListBox.getValue();
    }

    @Override
    public String getHeadEndName() {
        return headendListBox.getTextValue();
    }
    
    /**
     * Maps the selected sort entry's text to an enum constant, ignoring case. Any text other than
     * the three listed names falls back to callSign, the same result as the call sign name itself.
     */
    @Override
    public PGSortPropertyEnum getSort() {
        if(sortBy.getValue().equalsIgnoreCase("Call Sign"))
           return PGSortPropertyEnum.callSign;
        else if(sortBy.getValue().equalsIgnoreCase("Channel Number"))
            return PGSortPropertyEnum.stationId;
        else if(sortBy.getValue().equalsIgnoreCase("Affiliation"))
            return PGSortPropertyEnum.affiliation;
        else
        
        return PGSortPropertyEnum.callSign;
    }

    @Override
    public Date getStartDate() {      
       // Reads the date picker's value rather than parsing the text in the box.
       return  startDate.getDatePicker().getValue();
    }

    @Override
    //returns the selected text
    public String getTime() {
      
      // The display text of the chosen time entry. getTimeKey below gives the stored numeric
      // string instead, and commit records both.
      return timeListBox.getItemText(timeListBox.getSelectedIndex());
     }
     
     public String getTimeKey()
     {
         return timeListBox.getValue();

     }

    @Override
    public Boolean isAscending() {
        // Only the ascending button is consulted; false means descending, the only other choice in
        // the group.
        return rdbtnAscending.getValue();
    }
    @Override
    public String getHeadEndId() {
        return headendListBox.getValue();     
        
    }

    public ProgramGuideViewPanel getViewPanel() {
        return viewPanel;
    }

    public void setViewPanel(ProgramGuideViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    /**
     * Builds a fresh filter from the current control values each time instead of updating the old
     * one, so a filter already held by the display panel is not changed in place. The duration key
     * is stored in its string form.
     */
    public void commit( ) {
        checkDates();
        filter = new UiProgramGuideFilter(); 
        filter.setAscending(isAscending());
        filter.setDuration(getDuration().toString());
        filter.setHeadend(getHeadEndName());
        filter.setHeadendId(getHeadEndId()); 
        filter.setSortType(getSort());
        filter.setStartDate(getStartDate());
        filter.setTime(getTime());
        filter.setTimeKey(getTimeKey());
      
    }
    
    private void checkDates() {
        // an empty start date currently triggers no action
        if((startDate.getTextValue().trim()).isEmpty())
        {
        }
        
    }

    

    private boolean validate() {
        return true;
    }

    public void setStartDate(TypedDateBoxWidget startDate) {
         this.startDate = startDate;    

    }
    public TypedDateBoxWidget getStartDateBoxWidget() {
        return startDate;
    }

}
