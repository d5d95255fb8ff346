/*
 * Builds the program guide search form and turns the user's choices into a history token. The
 * constructor lays out two rows inside a single tab. The first row holds headend, start date,
 * start time and duration, and the second holds the sort property, an ascending or descending
 * choice and the show button. Headends arrive asynchronously from the program guide RPC service,
 * while the time, duration and sort lists are filled from enums. When the button is clicked and a
 * date has been typed, commit serializes the getters' results into query parameters on a fixed
 * token, and the view passes that token to History.newItem.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UiKeyName;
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
import com.google.gwt.user.client.History;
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

	private LabelWidget headendLabel;
	/**
	 * Each item shows a headend name and holds its key, which getHeadEndId returns.
	 */
	private TypedListBoxWidget<String> headendListBox;

	private LabelWidget startDateLabel;
	private TypedDateBoxWidget startDate;

	private LabelWidget startTimeLabel;
	/**
	 * Each item shows a TimeEnum label and holds its numeric value as a string, which getTimeKey
	 * returns.
	 */
	private TypedListBoxWidget<String> timeListBox;

	private LabelWidget durationLabel;
	private TypedListBoxWidget<Long> durationListBox;

	private LabelWidget sortByLabel;
	/**
	 * Each item holds the same text as it shows, so getSort has to map labels back to constants.
	 */
	private TypedListBoxWidget<String> sortBy;

	private RadioButtonWidget rdbtnAscending;
	private RadioButtonWidget rdbtnDescending;

	private ButtonWidget showSchedulesButton;
 
	private EPGComponentConstants constants = GWT
			.create(EPGComponentConstants.class);
	private EPGComponentMessages messages = GWT
			.create(EPGComponentMessages.class);
	private static final String DATE_BOX_WIDTH = "100px";
	private static final String STYLE_NAME = "content-EPGPanel";
	private static final String TAB_CONTAINER_STYLE = "epg-tabContainer";

	/**
	 * Deferred binding creates the asynchronous proxy used to fetch headends.
	 */
	private IProgramGuideServiceAsync rpcService = (IProgramGuideServiceAsync) GWT
			.create(IProgramGuideService.class);
	private VerticalContainer mainContainer = new VerticalContainer();
	private TabContainer tabContainer = new TabContainer();
	/**
	 * Both headend callbacks hide this indicator, whether the request succeeds or fails.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();

	public ProgramGuideFilterView() {

		super();

		mainContainer.setStylePrimaryName(STYLE_NAME);
		VerticalContainer filterContainer = new VerticalContainer();

		busyIndicator.center();

		HorizontalContainer firstRowContainer = new HorizontalContainer();
		firstRowContainer.setSpacing(10);

		headendLabel = new LabelWidget(constants.programGuideHeadend());
		firstRowContainer.add(headendLabel);

		headendListBox = new TypedListBoxWidget<String>(new StringConverter());
		// Returns before any data arrives, so the list stays empty until the RPC callback fills
		// it.
		fillHeadendListBox(headendListBox);
		firstRowContainer.add(headendListBox);

		startDateLabel = new LabelWidget(constants.programGuideStartDate());
		firstRowContainer.add(startDateLabel);

		startDate = new TypedDateBoxWidget(new DateConverter(
				constants.dateFormat(), constants.dateFormat()));
		// Must run after startDate is created, because it writes the text into that widget.
		setDefaultDate();
		startDate.setWidth(DATE_BOX_WIDTH);
		firstRowContainer.add(startDate);

		startTimeLabel = new LabelWidget(constants.programGuideStartTime());
		firstRowContainer.add(startTimeLabel);

		timeListBox = new TypedListBoxWidget<String>(new StringConverter());
		fillTimeListBox(timeListBox);

		firstRowContainer.add(timeListBox);

		durationLabel = new LabelWidget(constants.programGuideDuration());
		firstRowContainer.add(durationLabel);

		// Items are added with Long keys from DurationEnum.getKey, and getDuration converts the value
		// back to Long.
		durationListBox = new TypedListBoxWidget(new IntegerConverter());

		fillDurationListBox(durationListBox);
		firstRowContainer.add(durationListBox);

		filterContainer.add(firstRowContainer);

		HorizontalContainer secondRowContainer = new HorizontalContainer();
		secondRowContainer.setSpacing(10);

		sortByLabel = new LabelWidget(constants.programGuideSortBy());
		secondRowContainer.add(sortByLabel);

		sortBy = new TypedListBoxWidget<String>(new StringConverter());
		fillSortByListBox(sortBy);
		secondRowContainer.add(sortBy);

		// Both radio buttons share the group name "ascDesc", so selecting one clears the other.
		rdbtnAscending = new RadioButtonWidget("ascDesc",
				constants.programGuideAscending());
		secondRowContainer.add(rdbtnAscending);

		rdbtnDescending = new RadioButtonWidget("ascDesc",
				constants.programGuideDescending());
		secondRowContainer.add(rdbtnDescending);

		// Ascending is the default, so isAscending is true unless the user picks descending.
		rdbtnAscending.setValue(true);
		showSchedulesButton = new ButtonWidget(
				constants.programGuideShowSchedules());
		
		showSchedulesButton.addStyleDependentName("action-button");
		showSchedulesButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// Only a blank date box is rejected; any other text passes.
				if(validate()){
					// For example, Ascending, 02 hrs and the Call Sign sort produce a token
					// beginning
					// "EPGManager.ProgramGuide.GuideData?isAscending=true&duration=2&headendId=",
					// with "&sortBy=Call Sign" further on.
					String url = "EPGManager.ProgramGuide.GuideData?"+ commit();
			    	History.newItem(url);
				}else{
					Window.alert("Please select a valid date.");
				}
		    			

			}
		});
		secondRowContainer.add(showSchedulesButton);

		filterContainer.add(secondRowContainer);

		// set the style of the container
		tabContainer.addStyleName(TAB_CONTAINER_STYLE);

		// add tab container to the mainContainer
		mainContainer.add(tabContainer);

		// create container for tabs a add to the tab container
		VerticalContainer tabPanel = new VerticalContainer();
		tabContainer.add(tabPanel, constants.searchProgramGuide());
		// Index 0 is the only tab added.
		tabContainer.selectTab(0);
		
		
		tabPanel.add(filterContainer);

		// A Composite must be given its widget before it is attached, so this call ends the
		// constructor.
		initWidget(mainContainer);

	}

	private void setDefaultDate() {
		// Uses the same dateFormat pattern as the box's DateConverter, so the default text matches
		// what the box expects.
		Date today = new Date();
		String dateString = DateTimeFormat.getFormat(
				this.constants.dateFormat()).format(today);
		startDate.setTextValue(dateString);
	}

	private void fillDurationListBox(TypedListBoxWidget<Long> durationListBox) {
		// Items follow declaration order, so the first entry is 01 hrs with key 1.
		for (DurationEnum dur : DurationEnum.values()) {
			durationListBox.addItem(dur.toString(), dur.getKey());
		}
	}

	private void fillTimeListBox(TypedListBoxWidget<String> timeListBox) {
		for (TimeEnum time : TimeEnum.values()) {
			timeListBox.addItem(time.toString(),
					Integer.toString(time.getValue()));
		}

	}

	private void fillSortByListBox(TypedListBoxWidget<String> sortBy) {
		// Text and value are both the label, for example "Channel Number" for stationId.
		for (PGSortPropertyEnum property : PGSortPropertyEnum.values()) {
			sortBy.addItem(property.toString(), property.toString());
		}
	}

	private void fillHeadendListBox(final TypedListBoxWidget<String> headendListBox) {

		this.rpcService.getHeadendKeyNameList(new NeptuneAsyncCallback<List<UiKeyName>>() {
			public void onNeptuneFailure(Throwable caught) {
				Window.alert(ProgramGuideFilterView.this.messages.failedLoadingHeadends());
				busyIndicator.hide();
			}

			@Override
			public void onNeptuneSuccess(List<UiKeyName> result) {
				// A null selection makes fillListBox select the first headend.
				fillListBox((TypedListBoxWidget<String>) headendListBox, null, result);
				busyIndicator.hide();
			}

		});
	}

	private void fillListBox(TypedListBoxWidget<String> listBox,
			String selected, List<UiKeyName> result) {
		// Shows each name and stores its key, in the order the service returned them.
		for (UiKeyName keyName : result) {
			listBox.addItem(keyName.getName(), keyName.getKey());
		}

		if (selected != null) {
			listBox.setSelectedItem(selected);
		} else {
			listBox.setSelectedIndex(0);
		}

	}

	@Override
	public HasClickHandlers getShowScheduleButton() {
		return null;
	}

	@Override
	public void setData(List<String> data) {

	}

	public Long getDuration() {
		Object value = durationListBox.getValue();
		// Going through Number accepts either an Integer or a Long from the list box; the 02 hrs
		// item yields 2L, and no selection yields null.
		return value == null ? null : Long.valueOf(((Number) value).longValue());
	}

	public String getHeadEndName() {
		// Returns the visible headend name, whereas getHeadEndId returns its key.
		return headendListBox.getTextValue();
	}

	@Override
	public PGSortPropertyEnum getSort() {
		// With no selection the value is null and equalsIgnoreCase throws; a label that matches
		// nothing falls through to callSign.
		if (((String) sortBy.getValue()).equalsIgnoreCase("Call Sign")) {
			return PGSortPropertyEnum.callSign;
		} else if (((String) sortBy.getValue())
				.equalsIgnoreCase("Channel Number")) {
			return PGSortPropertyEnum.stationId;
		} else if (((String) sortBy.getValue()).equalsIgnoreCase("Affiliation")) {
			return PGSortPropertyEnum.affiliation;
		}

		return PGSortPropertyEnum.callSign;
	}

	@Override
	public Date getStartDate() {
		// Reads the date picker's value, not the box text that validate checks.
		return startDate.getDatePicker().getValue();
	}

	@Override
	public String getTime() {
		// Returns the visible label of the selected time, whereas getTimeKey returns its stored
		// value.
		return timeListBox.getItemText((timeListBox.getSelectedIndex()));
	}
	public String getTimeKey() {
		return (String)timeListBox.getValue();
	}

	@Override
	public Boolean isAscending() {
		return rdbtnAscending.getValue();
	}

	@Override
	public String getHeadEndId() {
		return (String) headendListBox.getValue();
	}

	public String commit(){
		
		StringBuilder urlParams = new StringBuilder();
		// Parameters are appended in a fixed order, and a null result is written as the text
		// "null".
		urlParams.append("isAscending=").append(this.isAscending());
		urlParams.append("&duration=").append(this.getDuration());
		urlParams.append("&headendId=").append(this.getHeadEndId());
		urlParams.append("&sortBy=").append(this.getSort());
		// Uses yyyy-MM-dd whatever dateFormat the box displays.
		urlParams.append("&startDate=").append(DateTimeFormat.getFormat("yyyy-MM-dd").format(this.getStartDate()));		
		urlParams.append("&time=").append(this.getTime());
		urlParams.append("&timeKey=").append(this.getTimeKey());
		
		return urlParams.toString();
	}
	
	private boolean checkDates() {

		if (startDate.getTextValue().trim().isEmpty()) {
			return false;
		}
		return true;
	}

	private boolean validate() {
		return checkDates();
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(TypedDateBoxWidget startDate) {
		// Only the field is replaced; the widget already placed in the first row stays there,
		// while the getters, commit and validate read the new one.
		this.startDate = startDate;
	}

	/**
	 * @return the startDate
	 */
	public TypedDateBoxWidget getStartDateBoxWidget() {
		return startDate;
	}

}
