/*
 * Modal popup for creating a new schedule from the current program guide filter. The constructor
 * seeds a template UiSchedule with the filter's start time and time zone, then builds the layout.
 * A filter widget picks station and program: a station pick only updates the template's station,
 * while a program pick also rebuilds the basic, rating and video editor widgets from the template.
 * Editing is enabled once a program is chosen, and saving once a station is also set. On save the
 * editors write into a copy of the template, which is sent as a CreateScheduleAction; a true
 * result closes the popup and refreshes the search panel.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiProgramGuideFilter;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleBasicWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleRatingWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleVideoWidget;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.DefaultAsyncCallback;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.SaveCancelButtonPanel;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CreateScheduleAction;
import com.google.common.base.Strings;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.PopupPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCreatePopup extends PopupPanel {

  private static final String VALUE_FIELD_WIDTH = "145px";
  private        final String HUNDRED_PER = "100%";

  private static final String EPG_CAPTION_PANEL = "epg-caption-panel";

  private final ProgramGuideSearchPanel epgProgramGuideSearchPanel;
  private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

  /**
   * One grid holds all editor widgets: row 0 holds start and end time, row 1 language and CC, row
   * 2 TV rating and dialog rating, and row 3 the other rating checkboxes.
   */
  private FlexTable scheduleSettingFlexTable = new FlexTable();

  private EPGScheduleBasicWidget basicWidget;
  private EPGScheduleRatingWidget ratingWidget;
  private EPGScheduleVideoWidget videoWidget;

  private final ScheduleCreatePopupFilterWidget filterWidget;
  private SaveCancelButtonPanel saveCancelButtonPanel;

  private final MessageArea messageArea = new MessageArea();

  private final BusyIndicator busyIndicator = new BusyIndicator();

  private final IEPGDispatchServiceAsync dispatchService;
  /**
   * Template for the new schedule: the editor widgets are built from it and the filter widget's
   * choices are written into it, while the editors' own values only reach the copy made on save.
   */
  private UiSchedule uiSchedule;

  public ScheduleCreatePopup(ProgramGuideSearchPanel epgProgramGuideSearchPanel, UiProgramGuideFilter filter) {
    this.epgProgramGuideSearchPanel = epgProgramGuideSearchPanel;

    this.dispatchService = EPGDispatchServiceAsync.getInstance();

    // The template must exist before initWidgets, which builds the editor widgets from it, and the
    // filter widget must exist too, because initWidgets adds it and reads its program id.
    createScheduleEntity(filter);

    filterWidget = new ScheduleCreatePopupFilterWidget(filter.getProviderIdLongValue());
    initWidgets();

    setModal(true);
    setGlassEnabled(true);
  }

  private void createScheduleEntity(UiProgramGuideFilter filter) {
    uiSchedule = new UiSchedule();

    uiSchedule.setStartTime(filter.getStartDateInMilliSeconds());
    uiSchedule.setScheduleTimeZoneInfo(filter.getTimeZone(), filter.getTimeZoneOffset());
  }

  // ----------------------------------------------------------------------------
  // Build the user interface.
  // ----------------------------------------------------------------------------
  private void initWidgets(){
    scheduleSettingFlexTable.setWidth("100%");
    scheduleSettingFlexTable.setCellSpacing(15);

    CaptionPanel contentCaptionPanel = new CaptionPanel(constants.scheduleSetting());
    contentCaptionPanel.setStyleName(EPG_CAPTION_PANEL);
    contentCaptionPanel.add(scheduleSettingFlexTable);

    VerticalContainer verticalContainer = new VerticalContainer();
    verticalContainer.setSpacing(5);
    verticalContainer.add(WidgetUtils.createTitle(constants.createSchedule()));
    verticalContainer.add(messageArea);
    verticalContainer.add(filterWidget);
    verticalContainer.add(contentCaptionPanel);

    // The button panel must be created before updateContentWidgets below, which sets its save
    // button state.
    saveCancelButtonPanel = new SaveCancelButtonPanel(createSaveButtonClickHandler(),
        createCloseButtonClickHandler());

    VerticalContainer mainContainer = new VerticalContainer();
    mainContainer.setStyleName("epg_PopupContent");
    mainContainer.add(verticalContainer);
    mainContainer.add(saveCancelButtonPanel);

    setWidget(mainContainer);

    updateContentWidgets();
    // The handler is added only after the editor widgets exist, since both of its branches call
    // enableEdit on them.
    filterWidget.addValueChangeHandler(createFilterProgramValueChangehandler());
  }

  /**
   * Each call creates fresh basic, rating and video widgets from uiSchedule and puts them into the
   * same grid cells, replacing the previous ones; earlier messages are cleared first.
   */
  private void updateContentWidgets(){
    messageArea.reset();

    updateBasic();
    updateRating();
    updateVideo();

    // Example: with a program chosen but no station, editing is on but saving stays off; with no
    // program, both are off.
    boolean isEnableEdit = !Strings.isNullOrEmpty(filterWidget.getProgramId());

    enableEdit(isEnableEdit);

    saveCancelButtonPanel.setSaveButtonEnable(isEnableEdit && !Strings.isNullOrEmpty(uiSchedule.getStationId()));
  }

  private void updateBasic(){
    basicWidget = new EPGScheduleBasicWidget(uiSchedule);

    basicWidget.getDateEndTime().setWidth("100px");
    HorizontalContainer durationValueContainer = new HorizontalContainer();

    durationValueContainer.add(basicWidget.getDateEndTime());

    scheduleSettingFlexTable.setWidget(0,0,basicWidget.getLblStartTime());
    scheduleSettingFlexTable.setWidget(0,1,basicWidget.getDateStartTime());
    scheduleSettingFlexTable.setWidget(0,2,basicWidget.getLblEndtime());
    scheduleSettingFlexTable.setWidget(0,3,basicWidget.getDateEndTime());
  }

  private void updateVideo(){
    videoWidget = new EPGScheduleVideoWidget(uiSchedule);

    videoWidget.getLblScheduleLanguage().setWidth("70px");
    videoWidget.getScheduleLanguageWidget().setWidth(VALUE_FIELD_WIDTH);

    scheduleSettingFlexTable.setWidget(1,0,videoWidget.getLblScheduleLanguage());
    scheduleSettingFlexTable.setWidget(1,1,videoWidget.getScheduleLanguageWidget());
    scheduleSettingFlexTable.setWidget(1,2,videoWidget.getChckbxCc());

    // The CC checkbox spans columns 2 and 3, so row 1 lines up with the four cells of row 0.
    scheduleSettingFlexTable.getFlexCellFormatter().setColSpan(1, 2, 2);
  }

  private void updateRating(){
    ratingWidget = new EPGScheduleRatingWidget(uiSchedule);

    HorizontalContainer ratingOption1 = new HorizontalContainer();
    ratingOption1.setWidth(HUNDRED_PER);
    ratingOption1.add(ratingWidget.getChckbxFvRating());
    ratingOption1.add(ratingWidget.getChckbxLanguageRating());

    HorizontalContainer ratingOption2 = new HorizontalContainer();
    ratingOption2.setWidth(HUNDRED_PER);
    ratingOption2.add(ratingWidget.getChckbxSexRating());
    ratingOption2.add(ratingWidget.getChckbxViolenceRating());

    ratingWidget.getTvRatingSuggestBox().setWidth(VALUE_FIELD_WIDTH);

    scheduleSettingFlexTable.setWidget(2,0,ratingWidget.getLblTvRating());
    scheduleSettingFlexTable.setWidget(2,1,ratingWidget.getTvRatingSuggestBox());
    scheduleSettingFlexTable.setWidget(2,2,ratingWidget.getChckbxDialogRating());
    scheduleSettingFlexTable.setWidget(3,0,ratingOption1);
    scheduleSettingFlexTable.setWidget(3,1,ratingOption2);

    scheduleSettingFlexTable.getFlexCellFormatter().setColSpan(2, 2, 2);
    // Row 3 holds two containers, each spanning two columns, so together they cover the four
    // columns used by row 0.
    scheduleSettingFlexTable.getFlexCellFormatter().setColSpan(3, 0, 2);
    scheduleSettingFlexTable.getFlexCellFormatter().setColSpan(3, 1, 2);
  }

  private void enableEdit(boolean enabled){
    // All three widgets must already be built, which is why this runs only after the update
    // methods.
    basicWidget.enableEdit(enabled);
    ratingWidget.enableEdit(enabled);
    videoWidget.enableEdit(enabled);
  }

  private ValueChangeHandler<UiProgram> createFilterProgramValueChangehandler() {
    return new ValueChangeHandler<UiProgram>() {
      @Override public void onValueChange(ValueChangeEvent<UiProgram> event) {
        UiProgram uiProgram = event.getValue();
        // A null program value is handled as a station change.
        if (uiProgram != null) {
          handleProgramChanged(uiProgram);
        }
        else {
          handleStationChanged();
        }
      }
    };
  }

  /**
   * Only the station and the enable state change here; the editor widgets are not rebuilt, so
   * values entered in them stay.
   */
  private void handleStationChanged() {

    String stationId = filterWidget.getStationId();
    uiSchedule.setStationId(stationId);

    boolean isEnableEdit = !Strings.isNullOrEmpty(filterWidget.getProgramId());

    enableEdit(isEnableEdit);

    saveCancelButtonPanel.setSaveButtonEnable(isEnableEdit && !Strings.isNullOrEmpty(stationId));
  }

  private void handleProgramChanged(UiProgram uiProgram) {

    uiSchedule.setUiProgram(uiProgram);
    uiSchedule.setProviderId(filterWidget.getProviderId());

    // Rebuilding the editors refills them from uiSchedule, so values typed before choosing a
    // program are not kept by this class.
    updateContentWidgets();
  }

  private ClickHandler createSaveButtonClickHandler() {
    return new ClickHandler() {
      @Override public void onClick(ClickEvent event) {
        if (validate()) {
          // The busy indicator stays up until the save callback hides it, whatever the outcome.
          busyIndicator.center();

          // Editors write into a copy, so the template keeps its earlier values if the save fails
          // or the user tries again.
          UiSchedule newUiSchedule = uiSchedule.copy();

          basicWidget.save(newUiSchedule);
          ratingWidget.save(newUiSchedule);
          videoWidget.save(newUiSchedule);

          dispatchService.execute(new CreateScheduleAction(newUiSchedule), createSaveDoneCallback());
        }
      }
    };
  }

  public boolean validate(){
    List<String> errors = new ArrayList<String>();
    errors.addAll(basicWidget.validate());
    errors.addAll(ratingWidget.validate());
    errors.addAll(videoWidget.validate());
    // An empty string means none of the three widgets reported an error.
    final String err = WidgetUtils.getValidationErrorHTML(errors);

    // The area is reset before the check, so errors from a previous attempt disappear once
    // validation passes.
    messageArea.reset();
    if (!err.isEmpty()){
      messageArea.setErrorHTML(err);
      return false;
    }
    return true;
  }

  private ClickHandler createCloseButtonClickHandler(){
    return new ClickHandler() {
      @Override public void onClick(ClickEvent event) {
        hide();
      }
    };
  }

  private DefaultAsyncCallback<BooleanResult> createSaveDoneCallback() {
    return new DefaultAsyncCallback<BooleanResult>(messageArea) {
      @Override public void onFailure(final Throwable caught) {
        // The indicator is hidden before the inherited failure handling, which was given the
        // message area.
        busyIndicator.hide();
        super.onFailure(caught);
      }

      @Override public void onSuccess(BooleanResult result) {
        busyIndicator.hide();
        // A null or false result is shown as a conflict, and the popup stays open with the user's
        // values.
        if (result != null && result.isTrue()) {
          hide();
          // The search panel is refreshed only after a successful save.
          epgProgramGuideSearchPanel.refresh();
        }
        else {
          messageArea.setErrorMessage(constants.errorConflict());
        }
      }
    };
  }

  /**
   * Returns the same filter widget instance that was created in the constructor.
   */
  public ScheduleCreatePopupFilterWidget getFilterWidget(){
    return  filterWidget;
  }
}
