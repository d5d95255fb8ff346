/*
 * Builds the program-guide search form (provider, stations, sort, start date, start hour and
 * duration) and shows the schedule for a submitted search in the area below it. The previous
 * search is read from cookies when the panel is built and used to preset every field; each
 * submitted search is written back to the cookies and to that in-memory copy. Submitting validates
 * the form, builds a filter from the widgets, replaces the display area with a new
 * EPGProgramGuideDisplayPanel and then asks the server for its current time to stamp the filter.
 * The search button stays disabled until the schedule time zone setting has loaded, because that
 * offset goes into the filter's start time.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.enumeration.DurationEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PGSortPropertyEnum;
import com.ericsson.cms.epgmgmt.client.presenter.ProgramGuideFilterPresenter;
import com.ericsson.cms.epgmgmt.client.provider.ProviderListBox;
import com.ericsson.cms.epgmgmt.client.publisher.QuickExportPopupPanel;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.CookieStore;
import com.ericsson.cms.epgmgmt.client.utils.DateConvert;
import com.ericsson.cms.epgmgmt.client.utils.DateUtils;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.EpgDateBox;
import com.ericsson.cms.epgmgmt.client.widget.IntegerConverter;
import com.ericsson.cms.epgmgmt.client.widget.ScheduleDateTipIcon;
import com.ericsson.cms.epgmgmt.client.widget.basic.ButtonWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.filter.SelectionChangedListener;
import com.ericsson.cms.epgmgmt.client.widget.filter.StationSelector;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.DropDownTimeWidget;
import com.ericsson.cms.epgmgmt.client.widget.picker.time.TimePickerPopupPanelMode;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.GetScheduleTimeZoneSettingAction;
import com.ericsson.cms.epgmgmt.shared.GetServerCurrentDateTimeAction;
import com.ericsson.cms.epgmgmt.shared.LongResult;
import com.ericsson.cms.epgmgmt.shared.ScheduleTimeZoneSettingResult;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the presenter's display; the public getters read the current widget values, not the
 * last submitted filter.
 */
public class ProgramGuideSearchPanel extends Composite implements ProgramGuideFilterPresenter.Display {
    /**
     * Cookie names, all prefixed "pg:", under which the last search's filter fields are saved and
     * read back.
     */
    private static final String SORT_TYPE = "pg:sortType";
    
    private static final String PROVIDER_ID = "pg:providerId";
    
    private static final String SELECTED_STATION_IDS = "pg:selectedStationIds";
    
    private static final String TIME = "pg:time";
    
    private static final String START_DATE = "pg:startDate";
    
    private static final String DURATION = "pg:duration";
    
    private static final String IS_ASCENDING = "pg:isAscending";
    
    private static final String STYLE = "style";
    
    private static final String HUNDRED_PERCENT = "100%";
    
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    
    private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();
    
    private final IEPGDispatchServiceAsync rpc = EPGDispatchServiceAsync.getInstance();
    
    private final MessageArea messageArea = new MessageArea();
    
    private ProviderListBox providerList;
    
    private final StationSelector stationSelector = new StationSelector();
    
    private EpgDateBox startDate;
    
    private DropDownTimeWidget hourDropDownWidget;
    
    private TypedListBoxWidget<Integer> durationList;
    
    private TypedListBoxWidget<String> sortByList;
    
    private SortOrderWidget sortOrder;
    
    private HorizontalContainer buttonPanel;
    
    private final CaptionContainer searchContainer = new CaptionContainer(constants.buttonLabelSearch());
    
    private static final String EPG_CAPTION_PANEL_STYLE = "epg-caption-panel";
    
    private static final String EPG_PROGRAM_GUIDE_LABEL_STYLE = "epg-program-guide-label";
    
    private static final String ICON_CLOCK_SIGN = "cms_epgmgmt_ui/images/form-field-time.png";
    
    private static final int DROPDOWNLIST_WIDTH = 90;
    
    private static final int SPACING = 10;
    
    private static final int LABEL_WIDTH = 108;
    
    private final SimplePanel simplePanel = new SimplePanel();
    
    private EPGProgramGuideDisplayPanel displayPanel;
    
    /**
     * Caps how many stations can be selected, and is also the largest station count for which
     * validate selects all stations when none are chosen.
     */
    private int maxStationCount = 30;
    
    private ButtonWidget exportButton;
    
    private ButtonWidget createButton;
    
    /**
     * Seeded from cookies in the constructor and updated on each search, so later station lookups
     * see the newest search without rereading cookies.
     */
    private UiProgramGuideFilter lastSearchCondition;// the search condition from last time of using this panel
    
    private HorizontalPanel hourDropDownWidgetHPanel;
    
    private HorizontalPanel sortByPanel;
    
    /**
     * Tip icon shown beside the start date; it is refreshed with the current provider and station
     * selection.
     */
    private ScheduleDateTipIcon scheduleTimeTipImage = new ScheduleDateTipIcon(this);
    
    /**
     * Filter of the most recently submitted search, null until the first search; the export button
     * and refreshStations work on it.
     */
    private UiProgramGuideFilter pgFilter;
    
    /**
     * Schedule time zone offset in minutes and its name; they keep 0 and "UTC" until the server
     * setting arrives in createStartTimeWidget.
     */
    private int timeZoneOffset = 0;
    
    private String timeZone = "UTC";
    
    private ButtonWidget searchButton;
    
public ProgramGuideSearchPanel() {
    // Without view permission only an alert is shown over an empty panel, and none of the fields below are created.
    if(!AuthManager.isAuthorized("EPGManager_View")){
        PopupBuilder.alert("You do not have permissions to view this page...");
        initWidget(new SimplePanel());
        return;
    }
    // Must come first: every create/update helper called while building the form reads
    // lastSearchCondition to preset its widget.
    lastSearchCondition = loadProgramGuideFilterFromCookies();
    loadSearchContainer();
    final VerticalContainer vertical = new VerticalContainer();
    vertical.addStyleName("content");
    vertical.getElement().setAttribute(STYLE, "width:100%;height:100%");
    // The message area is built after the search table because createMessageAreaWidget calls
    // clearErrorState, which touches providerList and startDate; both exist only once
    // loadSearchContainer has run.
    vertical.add(createMessageAreaWidget());
    vertical.add(searchContainer);
    vertical.add(simplePanel);
    vertical.add(createButtonPanel());
    initWidget(vertical);
    setHeight("100%");
    simplePanel.setHeight("100%");
    simplePanel.setWidth("100%");
}

private Widget createMessageAreaWidget() {
    clearErrorState();
    final HorizontalContainer hc = new HorizontalContainer();
    hc.addStyleName("epg-task-error-panel");
    hc.add(messageArea);
    return hc;
}

private void loadSearchContainer() {
    searchContainer.setStylePrimaryName(EPG_CAPTION_PANEL_STYLE);
    searchContainer.add(loadSearchFilterTable());
}

private Widget loadSearchFilterTable() {
    //Table layout: 3 rows, 6 columns
    final FlexTable searchTable = new FlexTable();
    // Row 0 holds provider, stations and sort; row 1 holds start date, start hour and duration;
    // row 2 puts the search button under the input column.
    searchTable.setCellSpacing(SPACING);
    
    searchTable.setWidget(0, 0, createRequiredStyleLabel(constants.programGuideProvider(), LABEL_WIDTH));
    searchTable.setWidget(0, 1, createProviderListContainer());
    searchTable.setWidget(0, 2, createStationLabel());
    searchTable.setWidget(0, 3, createStationSelector());
    searchTable.setWidget(0, 4, createLabel(constants.programGuideSortBy(), LABEL_WIDTH));
    searchTable.setWidget(0, 5, createSortWidget());
    
    searchTable.setWidget(1, 0, createLabel(constants.programGuideStartDate(), LABEL_WIDTH));
    searchTable.setWidget(1, 1, createStartDateWidget());
    searchTable.setWidget(1, 2, createLabel(constants.programGuideStartTime(), LABEL_WIDTH));
    searchTable.setWidget(1, 3, createStartTimeWidget());
    searchTable.setWidget(1, 4, createLabel(constants.programGuideDuration(), LABEL_WIDTH));
    searchTable.setWidget(1, 5, createDurationList());
    
    searchTable.setWidget(2, 1, createSearchButton());
    final HorizontalContainer horizontalContainer = new HorizontalContainer();
    horizontalContainer.add(searchTable);
    return horizontalContainer;
}

private ButtonWidget createSearchButton() {
    searchButton = ButtonFactory.createSearchButton(new ClickHandler() {
        public void onClick(ClickEvent event) {
            submmitSearch();
        }
    });
    // enabled once the schedule time zone setting has been loaded
    searchButton.setEnabled(false);
    return searchButton;
}

private Widget createStationLabel() {
    final LabelWidget stationLabel = new LabelWidget(messages.publisherFilterByStationName());
    stationLabel.setStyleName(EPG_PROGRAM_GUIDE_LABEL_STYLE);
    stationLabel.setWidth(LABEL_WIDTH + "px");
    return stationLabel;
}

private Widget createProviderListContainer() {
    createProvider();
    final HorizontalPanel container = new HorizontalPanel();
    container.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    container.add(providerList);
    providerList.setWidth("140px");
    container.setWidth("160px");
    return container;
}

private StationSelector createStationSelector() {
    // Set before any data is loaded so the selector enforces the limit from the first build.
    stationSelector.setMaximumSelectionSize(maxStationCount);
    stationSelector.addSelectionChangedListener(new SelectionChangedListener() {
        
        public void onChanged(List<String> changedSet) {
            // A fresh list is passed on, so an empty or null change set still yields an empty list
            // for the tip instead of null.
            final List<String> selectedStationIds = new ArrayList<String>();
            if (CollectionUtils.isNotEmpty(changedSet)) {
                selectedStationIds.addAll(changedSet);
                // The error mark is cleared only when at least one station is selected; an emptied
                // selection keeps any earlier error.
                stationSelector.clearErrorState();
            }
            final String currentProviderId = Long.toString(providerList.getProviderId());
            // The tip always reflects the currently chosen provider together with the new
            // selection.
            scheduleTimeTipImage.initScheduleTimeTip(currentProviderId, selectedStationIds);
        }
    });
    return stationSelector;
}

private boolean isProviderDeleted(Long currProviderId) {
    // With no provider in the cookie, nothing counts as deleted and stored stations are kept;
    // otherwise a null or negative id, or any id other than the stored one, counts as deleted.
    // Example: cookie "12" with current 12 returns false, with current 7 returns true.
    final String lastSearchedProviderId = CookieStore.getStringValue(PROVIDER_ID);
    if (lastSearchedProviderId == null) {
        return false;
    }
    if (currProviderId == null || currProviderId < 0) {
        return true;
    }
    return !lastSearchedProviderId.equals(currProviderId.toString());
}

private ProviderListBox createProvider() {
    final String lastSearchProviderIdStr = lastSearchCondition.getProviderId();
    // A stored id that is not numeric makes Long.valueOf throw NumberFormatException; a missing
    // one leaves the list box with no preset provider.
    final Long lastSearchProviderId = (lastSearchProviderIdStr == null) ? null : Long.valueOf(lastSearchProviderIdStr);
    providerList = new ProviderListBox(lastSearchProviderId);
    
    providerList.addValueChangeHandler(new ValueChangeHandler<Long>() {
        public void onValueChange(ValueChangeEvent<Long> event) {
            final long currProviderId = providerList.getProviderId();
            // Rebuilds the station list for the new provider, preselecting the last search's
            // stations only when this is the same provider that search used.
            stationSelector.buildData((currProviderId), (ProgramGuideSearchPanel.this.getSelectedStations(currProviderId)));
            refreshSearchDateTips();
            // Error marks are cleared only for a positive id, so choosing the empty entry leaves
            // existing errors in place.
            if (currProviderId > 0) {
                providerList.clearErrorState();
                stationSelector.clearErrorState();
            }
        }
    });
    return providerList;
}

private List<String> getSelectedStations(long currProviderId) {
    // Example: last search used provider 12 with stations "3,5"; switching back to 12 preselects 3
    // and 5, while switching to 7 preselects nothing.
    if (isProviderDeleted(currProviderId)) {
        return new ArrayList<String>();
    } else {
        return StringUtils.splitToList(lastSearchCondition.getStationIds(), ",");
    }
}

private TypedListBoxWidget<Integer> createDurationList() {
    durationList = new TypedListBoxWidget<Integer>(new IntegerConverter());
    durationList.setWidth(WidgetUtils.parsePX(DROPDOWNLIST_WIDTH));
    fillDurationListBox(durationList);
    // Defaults the selection to value 4; updateDuration then overrides it only when the stored
    // hour duration is positive.
    durationList.setValue(4);
    updateDuration();
    return durationList;
}

private EpgDateBox createStartDateWidget() {
    startDate = new EpgDateBox();
    startDate.addExtraTipIcon(scheduleTimeTipImage);
    // Runs before the time zone setting has loaded, so the stored or default date is placed using
    // timeZoneOffset as it is at this moment.
    updateStartDate();
    return startDate;
}

private HorizontalPanel createStartTimeWidget() {
    hourDropDownWidget = new DropDownTimeWidget(TimePickerPopupPanelMode.HOUR_ONLY);
    hourDropDownWidget.setWidth(WidgetUtils.parsePX(DROPDOWNLIST_WIDTH));
    // Presets the hour from the last search, or hour 0 when none was stored.
    updateStartTime();
    Image clockImage = WidgetUtils.crateImage(ICON_CLOCK_SIGN, "18px", "18px");
    hourDropDownWidgetHPanel = new HorizontalPanel();
    hourDropDownWidgetHPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
    hourDropDownWidgetHPanel.add(hourDropDownWidget);
    hourDropDownWidgetHPanel.add(WidgetUtils.createLabel(" ", "7px", "1px"));
    hourDropDownWidgetHPanel.add(clockImage);
    
    // Loads the schedule time zone, stores its offset and name for later filters, adds a tip
    // naming the zone beside the hour picker and then enables the search button.
    rpc.executeImmediate(new GetScheduleTimeZoneSettingAction(), new UIHandler<ScheduleTimeZoneSettingResult>() {
        public void onSuccess(ScheduleTimeZoneSettingResult result) {
            timeZoneOffset = result.getOffsetInMinutes();
            timeZone = result.getTimeZone();
            TipWidget tipWidget = new TipWidget(messages.scheduleTimeZone(result.getTimeZone()));
            hourDropDownWidgetHPanel.add(tipWidget);
            if (searchButton != null) {
                searchButton.setEnabled(true);
            }
        }
    });
    
    return hourDropDownWidgetHPanel;
}

private HorizontalPanel createSortWidget() {
    sortByPanel = new HorizontalPanel();
    sortByList = new TypedListBoxWidget<String>((IValueConverter) new StringConverter());
    sortByList.setWidth("135px");
    fillSortByListBox(sortByList);
    // Selects the stored sort property; with none stored the list keeps its first entry.
    updateSortByListBox();      
    sortOrder = new SortOrderWidget();
    sortByPanel.add(sortByList);
    sortByPanel.add(WidgetUtils.createLabel(" ", "7px", "1px"));
    sortByPanel.add(sortOrder);
    sortByPanel.setCellVerticalAlignment(sortByList, HasVerticalAlignment.ALIGN_MIDDLE);
    // Applied only after sortOrder has been created, since it writes straight into that widget.
    updateSortOrder();
    return sortByPanel;
}

public void submmitSearch() {
    // Validation marks the bad fields and fills the message area; on failure nothing is saved or
    // shown.
    if (!validate()) {
        return;
    }
    final UiProgramGuideFilter filter = getUiProgramGuideFilter();
    // A null filter means isParamMissing reported a required value absent, so the search stops
    // quietly.
    if (filter == null) {
        return;
    }
    pgFilter = filter;
    // Cookies are written before the display is rebuilt, so the saved search matches what is about
    // to be shown.
    saveProgramGuideFilter2Cookies(pgFilter);
    updateDisplayPanel(pgFilter);
    setPGUpdateDate();
    // Shows the create button once a search has succeeded; it is null when the user lacks create
    // permission.
    if (createButton != null) {
        createButton.setVisible(true);
    }
}
private void setPGUpdateDate() {
    // Asynchronous: the update date is set after this method returns. The callbacks read the
    // pgFilter field when they run, so they stamp whichever filter is current then.
    rpc.execute(new GetServerCurrentDateTimeAction(), new DefaultAsyncCallback<LongResult>() {

        public void onFailure(Throwable caught) {
            PopupBuilder.alert("Get Server current date time failed : " + (caught != null ? caught.getLocalizedMessage() : ""));
            // On failure the user is alerted and the client clock is used instead.
            pgFilter.setUpdateDate(new Date());
        }

        public void onSuccess(LongResult serverTimeInMillis) {
            // A null result or a value of zero or less also falls back to the client clock.
            final boolean serverTimeIsInvalid = (serverTimeInMillis == null || serverTimeInMillis.getValue() <= 0L);
            final Date now = serverTimeIsInvalid ? new Date() : new Date(serverTimeInMillis.getValue());
            pgFilter.setUpdateDate(now);
        }
        
    });
}

private void updateDisplayPanel(UiProgramGuideFilter filter) {
    // Each search builds a new caption container and display panel, replacing whatever the
    // placeholder showed before.
    final CaptionContainer displayContainer = new CaptionContainer(constants.programguidescheduleview());
    simplePanel.setWidget(displayContainer);
    this.displayPanel = new EPGProgramGuideDisplayPanel(filter, this);
    displayContainer.setStylePrimaryName(EPG_CAPTION_PANEL_STYLE);
    displayContainer.clear();
    displayContainer.add(this.displayPanel);
}

private HorizontalContainer createButtonPanel() {
    buttonPanel = new HorizontalContainer();
    buttonPanel.getElement().setAttribute(STYLE, "position:relative;left:7px");
    buttonPanel.setWidth("70px");
    
    // The create button exists only with create permission and stays hidden until the first
    // successful search.
    if (AuthManager.isAuthorized("EPGManager_Create")) {
        createButton = ButtonFactory.createCreateImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The popup gets a filter built from the current widget values at click time,
                // which is null if a required parameter is missing.
                new ScheduleCreatePopup(ProgramGuideSearchPanel.this, getUiProgramGuideFilter()).center();
            }

        });
        buttonPanel.add(createButton);
        createButton.setVisible(false);
    }
    
    exportButton = ButtonFactory.createExportImageButton(new ClickHandler() {
        public void onClick(ClickEvent event) {
            // Ignores clicks before the first search, when there is no filter to export.
            if (pgFilter == null) {
                return;
            }
            final QuickExportPopupPanel popup = new QuickExportPopupPanel(pgFilter);
            popup.center();
        }
    });
    buttonPanel.add(exportButton);
    // Hidden until enableExportButton(true) is called from elsewhere.
    exportButton.setVisible(false);
    return buttonPanel;
}
public void enableExportButton(boolean enable) {
    exportButton.setVisible(enable);
}

private UiProgramGuideFilter loadProgramGuideFilterFromCookies() {
    final UiProgramGuideFilter filter = new UiProgramGuideFilter();
    // Each value is applied only when the cookie holds something usable (a positive number or a
    // non-blank string); the rest keep the filter's defaults. The hour key is copied even when
    // absent.
    filter.setAscending(CookieStore.getBooleanValue(IS_ASCENDING));
    final int duration = CookieStore.getIntValue(DURATION);
    if(duration > 0) {
        filter.setDuration(duration);
    }
    final String providerId = CookieStore.getStringValue(PROVIDER_ID);
    if (StringUtils.isNotBlank(providerId)) {
        filter.setProviderId(providerId);
    }
    final String stationIds = CookieStore.getStringValue(SELECTED_STATION_IDS);
    if (StringUtils.isNotBlank(stationIds)) {
        filter.setStationIds(stationIds);
    }
    final String sortType = CookieStore.getStringValue(SORT_TYPE);
    if (StringUtils.isNotBlank(sortType)) {
        // Sort type is stored by its localize key and mapped back with fromKey.
        filter.setSortType(PGSortPropertyEnum.fromKey(sortType));
    }
    final long filterStartDate = CookieStore.getLongValue(START_DATE);
    // Start date is stored as epoch milliseconds; zero or less means nothing stored.
    if (filterStartDate > 0) {
        filter.setStartDate(new Date(filterStartDate));
    }
    final String time = CookieStore.getStringValue(TIME);
    filter.setTimeKey(time);
    return filter;
}

private void saveProgramGuideFilter2Cookies(UiProgramGuideFilter programGuideFilter) {
    // Each field is written both to its cookie and to lastSearchCondition so the two stay in step
    // within this page.
    final String providerId = programGuideFilter.getProviderId();
    CookieStore.store(PROVIDER_ID, providerId);
    lastSearchCondition.setProviderId(providerId);
    
    final String stationIds = programGuideFilter.getStationIds();
    CookieStore.store(SELECTED_STATION_IDS, stationIds);
    lastSearchCondition.setStationIds(stationIds);
    
    final PGSortPropertyEnum sortType = programGuideFilter.getSortType();
    CookieStore.store(SORT_TYPE, sortType.getLocalizeKey());
    lastSearchCondition.setSortType(sortType);
    
    final boolean isAscending = programGuideFilter.isAscending();
    CookieStore.store(IS_ASCENDING, isAscending);
    lastSearchCondition.setAscending(isAscending);
    
    final Date filterstartDate = programGuideFilter.getStartDate();
    // The start date must be non-null here; a submitted filter always has one because getStartDate
    // fills in today when the box is empty.
    CookieStore.store(START_DATE, filterstartDate.getTime());
    lastSearchCondition.setStartDate(filterstartDate);
    
    final String timeKey = programGuideFilter.getTimeKey();
    CookieStore.store(TIME, timeKey);
    lastSearchCondition.setTimeKey(timeKey);
    
    final int duration = programGuideFilter.getHourDuration();
    CookieStore.store(DURATION, duration);
    lastSearchCondition.setDuration(duration);
}

public UiProgramGuideFilter getUiProgramGuideFilter() {
    final UiProgramGuideFilter filter = new UiProgramGuideFilter();
    // Reads every field from the widgets; unlike submmitSearch it does not validate, so it can be
    // called at any time.
    filter.setAscending(isAscending());
    filter.setDuration(getDuration());
    filter.setProviderId(providerList.getProviderIdStr());
    setStationInfo(filter);
    filter.setSortType(getSort());
    // The start date goes through its display string and is parsed back with the display date
    // format.
    filter.setStartDate(DateConvert.parseDate(StandardDateFormatter.getDisplayDateFormat(), getStartDate()));
    filter.setTime(getTime());
    filter.setTimeKey(getTimeKey());
    // Combines the date with the hour string into a single instant, then adjusts it by the
    // schedule time zone offset; a result of 0 leaves the filter's start milliseconds unset.
    final long startDateInMilliSeconds = DateConvert.constructDateInMilliSeconds(filter.getStartDate(), filter.getTime());
    final Date startDate2= new Date(startDateInMilliSeconds);
    final long currentMili = DateUtils.toLong(startDate2, timeZoneOffset);
    if (currentMili != 0) {
        filter.setStartDateInMilliSeconds(currentMili);
    }
    filter.setTimeZoneOffset(timeZoneOffset);
    filter.setTimeZone(timeZone);
    // Returns null instead of a partial filter when the filter reports a required parameter
    // missing.
    return filter.isParamMissing() ? null : filter;
}

private void setStationInfo(UiProgramGuideFilter filter) {
    // Copies the selected ids as one string, the selected station objects and the full id list of
    // the current provider.
    filter.setStationIds(stationSelector.getSelectedItemIdStr());
    filter.setSelectedStations(stationSelector.getSelectedStations());
    filter.setAllStationIds(stationSelector.getAllStationIds());
}

/**
 * Resets the message area and the error marks on provider, stations and start date; the
 * constructor relies on these widgets already existing when it calls this.
 */
private void clearErrorState() {
    messageArea.reset();
    stationSelector.clearErrorState();
    providerList.clearErrorState();
    startDate.clearErrorState();   
}

private boolean validate() {
    clearErrorState();
    
    boolean validate = true;
    final List<String> errors = new ArrayList<String>();
    
    if (providerList.isUnselected()) {
        errors.add(constants.programSearchProvierFilterRequired());
        providerList.setErrorState(constants.programSearchProvierFilterRequired());
    }
    
    // A provider with no stations at all is reported as having no available station, while the
    // selector itself is marked as station required.
    if (stationSelector.getAllItemCount() == 0) {
        stationSelector.setErrorState(messages.stationRequired());
        errors.add(messages.noAvailableStation());
    }else {
        // With nothing selected and no more stations than maxStationCount, all are selected
        // automatically. Example with a limit of 30: 12 stations with none chosen selects all 12;
        // 40 stations with none chosen falls through to the error below.
        if (stationSelector.getSelectionCount() == 0 && stationSelector.getAllItemCount() <= maxStationCount) {
            stationSelector.selectAll();
        }
        if (stationSelector.getSelectionCount() == 0) {
            stationSelector.setErrorState(messages.stationRequired());
            errors.add(messages.stationRequired());
        }
    }
    // A malformed date and an empty date are checked separately, so both messages can appear
    // together.
    if (startDate.isInvalidDate()) {
        errors.add(constants.programSearchStartdateFilterFormat());
        startDate.setErrorState(constants.programSearchStartdateFilterFormat());
    }
    if (startDate.getValue() == null) {
        errors.add(constants.programSearchStartdateFilterRequired());
        startDate.setErrorState();
    }
    // All collected errors are shown together in the message area, so the user sees every problem
    // at once.
    if (!errors.isEmpty()) {
        MessageAreaUtils.displayErrorMessages("", errors, "", messageArea);
        validate = false;
    }
    return validate;
}

private void fillDurationListBox(TypedListBoxWidget<Integer> durationListBox) {
    for (final DurationEnum dur : DurationEnum.values()) {
        // Each entry shows a localized label and carries the integer value the filter stores as
        // its duration.
        durationListBox.addItem(constants.getString(dur.getLocalizeKey()), dur.getKey_2());
    }
}

private void updateDuration() {
    final int lastSearchedDuration = lastSearchCondition.getHourDuration();
    // Zero or less means no stored duration, which keeps the default of 4 set in
    // createDurationList.
    if (lastSearchedDuration > 0) {
        durationList.setSelectedItem(lastSearchedDuration);
    }
}

private void fillSortByListBox(TypedListBoxWidget<String> sortBy) {
    for (final PGSortPropertyEnum property : PGSortPropertyEnum.values()) {
        // The localize key is both the label's lookup key and the item value, which getSort and
        // the cookie code map back through fromKey.
        sortBy.addItem(constants.getString(property.getLocalizeKey()), property.getLocalizeKey());
    }
}

private void updateSortByListBox() {
    final PGSortPropertyEnum lastSearchSortBy = lastSearchCondition.getSortType();
    if (lastSearchSortBy != null) {
        sortByList.setSelectedItem(lastSearchSortBy.getLocalizeKey());
    }
}

private void updateSortOrder() {
    sortOrder.setAscending(lastSearchCondition.isAscending());
}

private void updateStartDate() {
    final Date lastSearchedStartDate = lastSearchCondition.getStartDate();
    updateStartDate(lastSearchedStartDate);
}

public void updateStartDate(Date date) {
    // A null date falls back to today, placed using the current time zone offset.
    if (date == null) { 
        setDefaultStartDate();
    } else {
        startDate.setValue(date, timeZoneOffset);
    }
}

private void updateStartTime() {
    final String lastSearchedTime = lastSearchCondition.getTimeKey();
    // The stored key is parsed as an integer hour; a non-numeric value throws
    // NumberFormatException.
    hourDropDownWidget.setHourAndUpdateUI(lastSearchedTime == null ? 0 : Integer.parseInt(lastSearchedTime));
}

public void updateStartTime(String hour) {
    hourDropDownWidget.setHourAndUpdateUI(hour == null ? 0 : Integer.parseInt(hour));
}

public HasClickHandlers getShowScheduleButton() {
    return null;
}

public void setData(List<String> data) {
}

public Integer getDuration() {
    return durationList.getValue();
}

public PGSortPropertyEnum getSort() {
    // Falls back to CALLSIGN when the selected value maps to no sort property.
    PGSortPropertyEnum sort = PGSortPropertyEnum.fromKey(sortByList.getSelectedItem());
    if (sort == null) {
        sort = PGSortPropertyEnum.CALLSIGN;
    }
    return sort;
}

public String getStartDate() {
    // Side effect: an empty date box is set to today before its text is returned, so the result is
    // never taken from an empty box.
    if (startDate.getValue() == null) {
        setDefaultStartDate();
    }
    return startDate.getStringValue();
} 

public Date getSearchStartTime() {
    // Adds the selected hour to the date's instant. Example: hour "6" adds 6 * 3600000 = 21600000
    // ms; the largest product, 23 hours, still fits in an int.
    return new Date(startDate.getValue().getTime() + Integer.parseInt(getTimeKey()) * 3600000);
}

private void setDefaultStartDate() {
    // Uses the client clock, positioned by the loaded time zone offset (0 before the setting
    // arrives).
    startDate.setValue(new Date(), timeZoneOffset);
}

public String getTime() {
    return hourDropDownWidget.getDataHandler().toString();
}

public String getTimeKey() {
    return String.valueOf(hourDropDownWidget.getDataHandler().getHour());
}

public Boolean isAscending() {
    return sortOrder.isAscending();
}

private LabelWidget createLabel(String msg, int width) {
    final LabelWidget label = new LabelWidget(msg);
    label.setWidth(width + "px");
    label.addStyleName(EPG_PROGRAM_GUIDE_LABEL_STYLE);
    return label;
}

private Widget createRequiredStyleLabel(String msg, int width) {
    final Widget label = WidgetUtils.createLabelWithMandatoryTail(msg);
    label.setWidth(width + "px");
    label.addStyleName(EPG_PROGRAM_GUIDE_LABEL_STYLE);
    return label;
}

public void refresh() {
    // The display panel exists only after the first search; the date tips refresh either way.
    if (this.displayPanel != null) {
        displayPanel.refresh();
    }
    refreshSearchDateTips();
}

public void refreshStations() {
    stationSelector.refreshData();
    // Reloads the station data and copies the new selection into the submitted filter, so later
    // exports use the refreshed stations.
    setStationInfo(pgFilter);
}

public void refreshSearchDateTips() {
    final long currProviderId = providerList.getProviderId();
    // Uses the stations of the last search only when the current provider matches it, the same
    // rule applied on provider change.
    scheduleTimeTipImage.initScheduleTimeTip(String.valueOf(currProviderId), ProgramGuideSearchPanel.this.getSelectedStations(currProviderId));
}

}
