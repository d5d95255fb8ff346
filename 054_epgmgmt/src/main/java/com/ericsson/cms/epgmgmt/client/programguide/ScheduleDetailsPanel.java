/*
 * Shows one schedule's details in a scrollable tab: basic, rating, audio, video and user-data
 * editors, the program's image, and a message area above them for validation errors. Change
 * checks, validation, saving and edit mode are each handed to the five editors in turn; the image
 * widget takes no part in them. getUpdatedModel has each editor write into schedule.copy() rather
 * than into the schedule given to the constructor. Editing is turned on only when a non-empty
 * field config map was supplied.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiSchedule;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGProgramImageWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleAudioWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleBasicWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleRatingWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleUserDataWidget;
import com.ericsson.cms.epgmgmt.client.programguide.widget.EPGScheduleVideoWidget;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.ScrollContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleDetailsPanel extends Composite implements IProgramGuideDetailsTab
{
	private final MessageArea messageArea = new MessageArea();
	private static final String HUNDRED_PER = "100%";

	private final UiSchedule schedule;
	/**
	 * Field settings passed to each editor's enableEdit; a null or empty map leaves every editor
	 * read-only.
	 */
	private final Map<String, Object> scheduleFieldConfigs;
	private final EPGScheduleBasicWidget basicWidget;
	private final EPGScheduleRatingWidget ratingWidget;
	private final EPGScheduleAudioWidget audioWidget;
	private final EPGScheduleVideoWidget videoWidget;
	private final EPGScheduleUserDataWidget userDataWidget;
	private final EPGProgramImageWidget programImageWidget;
	
	private boolean dataUpdated = false;
	
	public ScheduleDetailsPanel(UiSchedule uiSchedule, Map<String, Object> scheduleFieldConfigs)
	{
		schedule = uiSchedule;
		this.scheduleFieldConfigs = scheduleFieldConfigs;
		
		basicWidget = new EPGScheduleBasicWidget(schedule);
		ratingWidget = new EPGScheduleRatingWidget(schedule);
		videoWidget = new EPGScheduleVideoWidget(schedule);
		audioWidget = new EPGScheduleAudioWidget(schedule);
		userDataWidget = new EPGScheduleUserDataWidget(schedule);
		
		UiProgram uiProgram = schedule.getUiProgram();
		// The schedule must carry a UiProgram, since its provider and program ids are read here to
		// load the image.
		programImageWidget = new EPGProgramImageWidget(uiProgram.getProviderId(), uiProgram.getProgramId());
		
		VerticalPanel dataPanel = new VerticalPanel();
		dataPanel.setSpacing(2);
		// The message area starts empty before it is added to the panel.
		messageArea.reset();
		
		messageArea.addStyleName("epg-pg-detail-message-area");		
		
		// add  messageArea
		dataPanel.add(messageArea);
		
		// add data Panel
		createDataPanel(dataPanel);

		ScrollContainer scrollPanel = new ScrollContainer();
		scrollPanel.addStyleName("epg-pg-detail-tab-scroll-panel");
		scrollPanel.add(dataPanel);
		dataPanel.setWidth(HUNDRED_PER);
		
		initWidget(scrollPanel);		
	}

	public boolean isDataUpdated()
	{
		return dataUpdated;
	}

	/**
	 * Method responsible for creating data table and adding to main panel
	 * 
	 * @param mainPanel
	 */
	private void createDataPanel(VerticalPanel mainPanel)
	{
		FlexTable dataTable = new FlexTable();
		dataTable.addStyleName("epg-pg-detail-s-datatable");
		
		// Left column: basic, rating/audio and video widgets
		VerticalPanel vp = new VerticalPanel();
		vp.add(basicWidget);
		
		HorizontalPanel ratingAudioPanel = new HorizontalPanel();
		ratingAudioPanel.add(ratingWidget);
		ratingAudioPanel.add(audioWidget);		
		vp.add(ratingAudioPanel);
		
		vp.add(videoWidget);
		dataTable.setWidget(0, 0, vp);
		dataTable.setWidget(0, 1, programImageWidget);
		dataTable.getColumnFormatter().addStyleName(0, "epg-pg-detail-s-left-column");
		dataTable.getColumnFormatter().addStyleName(1, "epg-pg-detail-s-right-column");
		// The user-data editor sits in row 2 and spans both columns beneath the left and right
		// columns of row 0; row 1 stays empty.
		dataTable.getFlexCellFormatter().setColSpan(2, 0, 2);
		dataTable.setWidget(2, 0, userDataWidget);
		mainPanel.add(dataTable);		
	}
	
	@Override
	public boolean isChanged()
	{
		// Stops at the first editor that reports a change; the image widget is not checked.
		return basicWidget.isChanged() || ratingWidget.isChanged() || videoWidget.isChanged() || audioWidget.isChanged()
		        || userDataWidget.isChanged();
	}

	@Override
	public boolean validate()
	{
		// Errors from all five editors are gathered, so every problem shows in one message rather
		// than only the first.
		List<String> errors = new ArrayList<String>();
		errors.addAll(basicWidget.validate());
		errors.addAll(ratingWidget.validate());
		errors.addAll(videoWidget.validate());
		errors.addAll(audioWidget.validate());
		errors.addAll(userDataWidget.validate());
		
		String err = WidgetUtils.getValidationErrorHTML(errors);
		// Reset happens before the check, so a passing validation also clears earlier errors.
		messageArea.reset();
		if (!err.isEmpty())
		{
			showErrorMessage(err);
			return false;
		}
		
		return true;
	}
	
	private void showErrorMessage(String err)
	{
		messageArea.setErrorHTML(err);
	}

	@Override
	public void resetMessageArea()
	{
		messageArea.reset();
	}

	@Override
	public UiSchedule getUpdatedModel()
	{
		// Each editor writes its own fields into the copy in this order; the image widget adds
		// nothing to the model.
		UiSchedule uiSchedule = schedule.copy();
		basicWidget.save(uiSchedule);
		ratingWidget.save(uiSchedule);
		videoWidget.save(uiSchedule);
		audioWidget.save(uiSchedule);
		userDataWidget.save(uiSchedule);
		return uiSchedule;
	}
	
	@Override
	public void enableUpdate(boolean editable)
	{
		if(editable)
		{
			// without field configs, fall back to read-only
			if(scheduleFieldConfigs == null || scheduleFieldConfigs.isEmpty())
			{
				// Calls itself with false, so missing configs switch every editor to read-only.
				enableUpdate(false);
			}
			else
			{
				// pass the field configs to the widgets
				basicWidget.enableEdit(scheduleFieldConfigs);
				ratingWidget.enableEdit(scheduleFieldConfigs);
				userDataWidget.enableEdit(scheduleFieldConfigs);
				videoWidget.enableEdit(scheduleFieldConfigs);
				audioWidget.enableEdit(scheduleFieldConfigs);
			}
		}
		else
		{
			// Turns off editing in all five editors, matching the five that the editable branch
			// configures.
			basicWidget.enableEdit(false);
			ratingWidget.enableEdit(false);
			userDataWidget.enableEdit(false);
			videoWidget.enableEdit(false);
			audioWidget.enableEdit(false);
		}
	}
}
