/*
 * Builds the program guide panel: a header row with station and page-size dropdowns, previous and
 * next paging images, a legend and daily/monthly radio buttons, above a container that holds the
 * current table view. Choosing a view reshapes the header at once, then asks the dispatch service
 * whether station images are shown, and only on that reply builds a new data provider and table
 * view and fetches records. Every fetch goes through one shared DataFetchCallback, which places
 * the view in the container and updates the paging images from the provider's page feature.
 * dataProvider and dataView stay null until the first reply arrives.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideResult;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.SilentHandler;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.IsDisplayStationImageAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class EPGProgramGuideDisplayPanel extends Composite {
    
    private static final String PERCENT_100 = "100%";

    /**
     * Replaced on every accepted view switch reply; null until the first reply.
     */
    private ProgramGuideDataProvider dataProvider;
      
    /**
     * Page size each new provider starts with, and the entry the page-size dropdown is reset to on
     * a view switch or when no provider exists yet.
     */
    private static final int DEFAULT_PAGE_SIZE = 5;
    static final String STYLE_EPG_TOGGLE_IMAGE = "epg-toggle-image";
    
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    
    /**
     * Paging images; updateVerticalButtons toggles them after each fetch, and their click handlers
     * read the enabled state back from the image URL.
     */
    private Image verticalButtonPrevious;
    private ImageWidget verticalButtonNext;   
    
    private EPGProgramGuideTableView dataView;
    private IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();
    /**
     * Created with the panel because createMonthlyHeaderRow adds this box before
     * createPageSizeListBox fills it.
     */
    private final TypedListBoxWidget<Integer> pageSizeListBox = new TypedListBoxWidget<Integer>();
    private UiProgramGuideFilter uiProgramGuideFilter;
    /**
     * Created in createMonthlyHeaderRow; in daily view its parent element is hidden rather than
     * the box being removed.
     */
    private TypedListBoxWidget<UiStation> stationListBox;
    private SimplePanel tableContainer;
    /**
     * Kept so fillStationListBox can remove the old station handler before adding a new one;
     * without it each monthly switch would stack another handler and fire extra fetches.
     */
    private HandlerRegistration valueChangeHandler;
    /**
     * One instance serves every fetch, so each result is drawn into whatever dataView is current
     * when it arrives.
     */
    private DataFetchCallback callback = new DataFetchCallback();
    /**
     * Each view switch takes the next value, and a reply is applied only if no later switch has
     * started. Example: daily takes 1, monthly takes 2; when the reply for 1 arrives the counter
     * is 2, so it is dropped.
     */
    private int viewSwitchRequest;
    private HorizontalContainer headerRowPanel;
    private ProgramGuideSearchPanel searchPanel;
    
	/**
	 * Filter and search panel are stored before initWidgets because initWidgets starts the first
	 * view switch, whose reply hands the filter to the new provider.
	 */
	public EPGProgramGuideDisplayPanel(UiProgramGuideFilter uiProgramGuideFilter, ProgramGuideSearchPanel searchPanel) {
		this.uiProgramGuideFilter = uiProgramGuideFilter;
        this.searchPanel = searchPanel;
		initWidgets();
	}
	
	public Integer getDuration() {
	    return searchPanel.getDuration();
	}
	
	/**
	 * Lays out four cells left to right: station and page-size group at half the width, paging
	 * images left-aligned, legend centred, view radios right-aligned at 20%.
	 */
	protected void createHeaderRow() {
	    headerRowPanel = new HorizontalContainer();
        headerRowPanel.setWidth(PERCENT_100);
        headerRowPanel.setHeight("32px");
        headerRowPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        
        //creating stationSettingPanel
        HorizontalContainer monthlyHeaderRow = createMonthlyHeaderRow();
        headerRowPanel.add(monthlyHeaderRow);
        
        // The page-size box is already inside the station group, so this only fills it and
        // attaches its handler.
        createPageSizeListBox();

        HorizontalContainer verticalButtonContainer = buildVerticalButtonContainer();
        headerRowPanel.add(verticalButtonContainer);
        
        HorizontalContainer indicatorContainer = createIndicationContainer();
        headerRowPanel.add(indicatorContainer);
        
        Widget viewButtons = createViewSelectionButtons();
        headerRowPanel.add(viewButtons);
     
        headerRowPanel.setCellHorizontalAlignment(verticalButtonContainer, HasHorizontalAlignment.ALIGN_LEFT);
        headerRowPanel.setCellHorizontalAlignment(indicatorContainer, HasHorizontalAlignment.ALIGN_CENTER);
        headerRowPanel.setCellHorizontalAlignment(viewButtons, HasHorizontalAlignment.ALIGN_RIGHT);
        headerRowPanel.setCellWidth(monthlyHeaderRow, "50%");
        headerRowPanel.setCellWidth(viewButtons, "20%");
	}
	
	/**
	 * Builds the centred legend: the conflict warning icon and text, then a 20px yellow square
	 * with the more-schedules text.
	 */
	private HorizontalContainer createIndicationContainer() {
        HorizontalContainer scheduleIndicatorContainer = new HorizontalContainer();
        scheduleIndicatorContainer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        
        scheduleIndicatorContainer.add(ButtonFactory.createWarningSmallImageButton(
            constants.conflictIndicationMsg(), null));
        scheduleIndicatorContainer.add(WidgetUtils.createSpace("5px"));
        scheduleIndicatorContainer.add(new LabelWidget(constants.conflictIndicationMsg()));
        
        scheduleIndicatorContainer.add(WidgetUtils.createSpace("15px"));
        
        Widget colorWidget = new LabelWidget();
        colorWidget.getElement().getStyle().setBackgroundColor("yellow");
        colorWidget.setHeight("20px");
        colorWidget.setWidth("20px");
        scheduleIndicatorContainer.add(colorWidget);
        scheduleIndicatorContainer.add(WidgetUtils.createSpace("5px"));
        scheduleIndicatorContainer.add(new LabelWidget(constants.moreScheduleIndicate()));
        return scheduleIndicatorContainer;
	}
	
    /**
     * Used as the header group for both views; switchViewHeaderToDailyMode hides the station
     * dropdown in daily view.
     */
    private HorizontalContainer createMonthlyHeaderRow() {
        HorizontalContainer stationSettingHPanel = new HorizontalContainer();
        stationSettingHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
       
        //creating monthly stationSettingPanel
        LabelWidget stationLabel = createStationLabel();
        stationListBox = new TypedListBoxWidget<UiStation>();
        stationListBox.addStyleName("epg-pg-station-dropdownlist");
        
        stationSettingHPanel.add(stationLabel);
        stationSettingHPanel.add(stationListBox);
        stationSettingHPanel.add(pageSizeListBox);
        stationSettingHPanel.setSpacing(2);
        return stationSettingHPanel;
        
    }
    
    private LabelWidget createStationLabel() {
        LabelWidget stationLabel = new LabelWidget(constants.programGuideStation());
        stationLabel.addStyleName("epg-program-guide-station-label");
        return stationLabel;        
    }
    
    /**
     * Holds only the station label, with no station or page-size dropdown.
     */
    protected HorizontalContainer createDailyHeaderRow() {
        HorizontalContainer stationSettingHPanel = new HorizontalContainer();
        stationSettingHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        
        // creating daily stationSettingPanel
        LabelWidget stationLabel = createStationLabel();
        stationSettingHPanel.add(stationLabel);
        
        stationSettingHPanel.setSpacing(2);
        return stationSettingHPanel;
    }
    
	protected void createPageSizeListBox() {
		
	    pageSizeListBox.addStyleName("epg-pg-pagesize-dropdownlist");
		// Each item's value is its row count, so the change handler receives e.g. 15 and passes it
		// straight to changePageSize.
		int[] rows = { 5, 10, 15, 20, 30 };
		
		for (int row : rows) {
			pageSizeListBox.addItem(messages.rowPerPage(row), row);
		}
		pageSizeListBox.addValueChangeHandler(createPageSizeChangeHandler());
		
	}
		
	private HorizontalContainer createViewSelectionButtons() {
	    
        // Both radios share one group name, so selecting one clears the other.
        RadioButton daily = new RadioButton("daily-monthly-view", constants.programGuideDailyView());
        RadioButton monthly = new RadioButton("daily-monthly-view", constants.programGuideMonthlyView());
        
        // Clicking the radio that is already selected still fires a click and rebuilds the same
        // view.
        daily.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                switchToDailyMode(true);
            }               
        });
        monthly.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                switchToDailyMode(false);
            }               
        });
        
        HorizontalContainer container = new HorizontalContainer();
        container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        container.add(daily);
        container.add(WidgetUtils.createSpace("5px"));
        container.add(monthly);
        // Matches the switchToDailyMode(true) done in initWidgets; setting the value in code
        // raises no click, so no second switch starts.
        daily.setValue(true);
        
	    return container;
	}
	
	private void switchToDailyMode(final boolean isDaily) {
	    // The header changes at once, before the reply, so station and page-size dropdowns match
	    // the requested view even while the old table is still shown.
	    switchViewHeaderToDailyMode(isDaily);	    
	    final int request = ++viewSwitchRequest;
	    final SilentHandler<BooleanResult> handler = new SilentHandler<BooleanResult>() {	        
	        @Override
	        public void onSuccess(BooleanResult result) {	            
	            // A reply for an older switch is ignored so a slow reply cannot replace the view
	            // the user chose last.
	            if (request != viewSwitchRequest) {
	                return;
	            }
	            // The provider and view must be rebuilt before refresh, since refresh fetches
	            // through the new provider into the shared callback.
	            createDataView(isDaily, result.isTrue());
	            refresh();
	        }
	    };
	    dispatchService.executeImmediate(new IsDisplayStationImageAction(), handler);	    
	}
	
	/**
	 * Daily gets the base provider and a table view that may show station images; monthly gets the
	 * monthly provider and view. Both start at DEFAULT_PAGE_SIZE.
	 */
	private void createDataView(boolean isDaily, boolean isDisplayImage) {
        if (isDaily) {
            dataProvider = new ProgramGuideDataProvider(DEFAULT_PAGE_SIZE);
            dataView = new EPGProgramGuideTableView(dataProvider, isDisplayImage, this);
        } else {
            dataProvider = new ProgramGuideMonthlyDataProvider(DEFAULT_PAGE_SIZE);
            dataView = new EPGProgramGuideMonthlyTableView(dataProvider, this);
        }
        // The provider gets the same filter object the station dropdown writes the current station
        // into.
        dataProvider.setUiProgramGuideFilter(uiProgramGuideFilter);
	}
	
	private void switchViewHeaderToDailyMode(boolean isDaily) {
	    // Overwrites the parent's whole style attribute: display:none in daily view, empty in
	    // monthly so it shows again.
	    stationListBox.getElement().getParentElement().setAttribute("style", isDaily ? "display:none" : "");
        if (uiProgramGuideFilter != null && !isDaily) {
            // Refilling also makes the first station current, so each switch to monthly starts at
            // the first selected station.
            fillStationListBox();
        }
        // Brings the dropdown back in line with the DEFAULT_PAGE_SIZE the next provider starts
        // with.
        pageSizeListBox.setSelectedItem(DEFAULT_PAGE_SIZE);
	}
	
    /**
     * method to create data grid after changing the page size
     * 
     * @return ValueChangeHandler
     */
	private ValueChangeHandler<Integer> createPageSizeChangeHandler()
	{
		return new ValueChangeHandler<Integer>() {
			public void onValueChange(ValueChangeEvent<Integer> event) {
			    // Before the first view reply there is no provider to resize, so the dropdown is
			    // put back to the default instead.
			    if (dataProvider == null) {
			        pageSizeListBox.setSelectedItem(DEFAULT_PAGE_SIZE);
			        return;
			    }
			    dataProvider.changePageSize(event.getValue());
			    refresh();
			}
		};
	}
	
	/**
	 * Requires that a view reply has already created dataProvider; the result is drawn by the
	 * shared callback.
	 */
	public void refresh() {
	    dataProvider.getRecords(callback);
	}
	
	public void refreshSearchPanel() {
        searchPanel.refresh();
    }
	
	public void refreshSearchCriterias() {
	    searchPanel.refreshStations();
	    searchPanel.refreshSearchDateTips();
	}
	
	/**
	 * Next is enabled while the page feature reports more pages; previous only past page 1, so
	 * page 1 disables it and page 2 enables it.
	 */
	private void updateVerticalButtons() {
        PageFeature pageFeature = dataProvider.getParentPageFeature();
        WidgetUtils.enableWidget(verticalButtonNext, pageFeature.hasMorePages());
        WidgetUtils.enableWidget(verticalButtonPrevious, pageFeature.getPageNumber() > 1);
	}
	
    /**
     * The header must be built before switchToDailyMode(true), because that switch changes
     * stationListBox and pageSizeListBox.
     */
    private void initWidgets() {
        VerticalPanel contentPanel = new VerticalPanel();
        // initWidget wraps contentPanel as this composite's root before anything is added to it.
        initWidget(contentPanel);
        contentPanel.setStylePrimaryName("content");
        
        tableContainer = new SimplePanel();
        tableContainer.getElement().setId("epgProgramGuideDetailDisplayTable");
      
        createHeaderRow();
        
        contentPanel.add(headerRowPanel);
        contentPanel.add(tableContainer);
        
        switchToDailyMode(true);
        
    }
    
    private HorizontalContainer buildVerticalButtonContainer(){

        // Both images are built first so their fields are set before being added here.
        buildVerticalButtonPrevious();
        buildVerticalButtonNext();
        HorizontalContainer verticalButtonHorizontal = new HorizontalContainer();
        verticalButtonHorizontal.setWidth(PERCENT_100);

        verticalButtonHorizontal.add(verticalButtonPrevious);
        verticalButtonHorizontal.add(verticalButtonNext);
       
        // Previous is right-aligned and next left-aligned so the pair meets in the middle of the
        // full-width container.
        verticalButtonHorizontal.setCellHorizontalAlignment(verticalButtonPrevious, HasHorizontalAlignment.ALIGN_RIGHT);
        verticalButtonHorizontal.setCellHorizontalAlignment(verticalButtonNext, HasHorizontalAlignment.ALIGN_LEFT);
        return  verticalButtonHorizontal;
   }
    
    private void buildVerticalButtonPrevious() {
        verticalButtonPrevious = new ImageWidget("cms_epgmgmt_ui/images/vertical-previous-enable.png");
        verticalButtonPrevious.setStylePrimaryName(STYLE_EPG_TOGGLE_IMAGE);
        verticalButtonPrevious.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Ignores clicks before any provider exists or while the image shows a disabled
                // URL; otherwise pages back and draws via the shared callback.
                if (dataProvider != null && isButtonEnabled(verticalButtonPrevious)) {
                    dataProvider.prePage(callback);
                }
            }
        });
    }
    
    private void buildVerticalButtonNext() {
        verticalButtonNext = new ImageWidget("cms_epgmgmt_ui/images/vertical-next-enable.png");
        verticalButtonNext.setStylePrimaryName(STYLE_EPG_TOGGLE_IMAGE);
        verticalButtonNext.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                // Same guards as the previous image, then pages forward through the shared
                // callback.
                if (dataProvider != null && isButtonEnabled(verticalButtonNext)) {
                    dataProvider.nextPage(callback);
                }
            }
        });
    }

    /**
     * Case-insensitive: any URL containing "disabled" in any letter case counts as disabled.
     */
    private boolean isButtonEnabled(Image button) {
        return !button.getUrl().toUpperCase().contains("DISABLED");
    }
    
    private void fillStationListBox(){
    
        // Removing the old handler first keeps exactly one station handler after repeated monthly
        // switches.
        if(valueChangeHandler != null){
            valueChangeHandler.removeHandler();
        }
        
        stationListBox.clear();
        
        for ( UiStation st : uiProgramGuideFilter.getSelectedStations()){
            // The label is the station id, plus "-" and the name when the name is not blank: id 12
            // with name "News" gives "12-News", a blank name gives "12".
            stationListBox.addItem(st.getStationId() + ((st.getStationName() != null && !"".equals(st.getStationName().trim())) ? "-" + st.getStationName() : ""), st);
        }
            
        // With no selected stations nothing is selected and the current station id keeps its
        // earlier value.
        if(!uiProgramGuideFilter.getSelectedStations().isEmpty()){
            stationListBox.setSelectedIndex(0);
            uiProgramGuideFilter.setCurrentStationId(stationListBox.getSelectedItem().getStationId());
        }
        stationListBox.adjustWidth();
        valueChangeHandler = stationListBox.addValueChangeHandler(new ValueChangeHandler<UiStation>() {
            
            public void onValueChange(ValueChangeEvent<UiStation> event) {
                // A chosen station becomes current and paging goes back to page 1 before
                // refetching; a null value clears the current id to an empty string without a
                // fetch.
                if(event.getValue() != null ){
                    uiProgramGuideFilter.setCurrentStationId(event.getValue().getStationId());
                    dataProvider.getParentPageFeature().setPageNumber(1);
                    refresh();
                }else{
                    uiProgramGuideFilter.setCurrentStationId("");
                }
            }
        });
        
    }
    
    /**
     * Failures show the exception's localized message in an alert.
     */
    private final class DataFetchCallback implements AsyncCallback<UiProgramGuideResult> {
        public void onFailure(Throwable caught) {
            PopupBuilder.alert(caught.getLocalizedMessage());
        }
        
        public void onSuccess(UiProgramGuideResult result) {
            // The view is drawn 290px narrower than the browser's client width, e.g. 1280 gives
            // 990.
            int width = Window.getClientWidth() - 290;
            dataView.setData(result, width);            
            // Setting the widget replaces any earlier view, so a rebuilt view takes the old one's
            // place.
            tableContainer.setWidget(dataView);
            updateVerticalButtons();
           
            // The header width follows the width the view reports, so both line up after each
            // fetch.
            headerRowPanel.setWidth(dataView.getWidth() + "px");
        }
    }
    
    public void enableExportButton(boolean enable) {
        this.searchPanel.enableExportButton(enable);
    }

}
