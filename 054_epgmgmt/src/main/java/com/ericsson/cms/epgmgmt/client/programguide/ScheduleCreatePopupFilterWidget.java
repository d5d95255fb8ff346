/*
 * Builds the filter form used when creating a schedule, where the user picks a provider, a station
 * and a program, and passes the chosen program on to its own value-change listeners. Picking a
 * provider scopes both search boxes to that provider's id. Picking a station fires an event with a
 * null program. Picking a program shows its shortened title with a tip and fires that program. The
 * add button makes two remote calls in turn, user-data mappings and then default editable program
 * settings, before it opens a create popup; the program saved there is loaded into the program
 * search box as the selection.
 */
package com.ericsson.cms.epgmgmt.client.programguide;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.client.model.UiStation;
import com.ericsson.cms.epgmgmt.client.provider.ProviderListBox;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.UIHandler;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.basic.LabelWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TipWidget;
import com.ericsson.cms.epgmgmt.client.widget.search.ProgramSearchComboBox;
import com.ericsson.cms.epgmgmt.client.widget.search.StationSearchComboBox;
import com.ericsson.cms.epgmgmt.shared.DefaultEditablePgSettingResult;
import com.ericsson.cms.epgmgmt.shared.GetUserDataMappingsAction;
import com.ericsson.cms.epgmgmt.shared.LoadDefaultEditablePgSettingAction;
import com.ericsson.cms.epgmgmt.shared.UserDataMappingResult;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.InitializeEvent;
import com.google.gwt.event.logical.shared.InitializeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScheduleCreatePopupFilterWidget extends Composite implements HasValueChangeHandlers<UiProgram>
{
	// Represents maximum title length to be displayed.
	private static final int MAX_PROGRAM_TITLE_LENGTH = 75;
	// Dropdown width
	private static final String DROPDOWN_WIDTH = "200px";
	private final String HUNDRED_PER = "100%";

	private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
	private final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

	private final ProviderListBox providerListBox;
	private final StationSearchComboBox stationSearchComboBox;
	private final ProgramSearchComboBox programSearchComboBox;
	/**
	 * Holds the selected program's title label and tip; updateProgram empties and refills it on
	 * every selection.
	 */
	private final HorizontalContainer programTitleContainer =  new HorizontalContainer();
	/**
	 * Provider chosen at construction; it is applied only in the initialize handler, and
	 * setProviderId does not change this field.
	 */
	private final long selectedProviderId;
	private ButtonWidget createProgramButton;
	private final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

	public ScheduleCreatePopupFilterWidget(long providerId)
	{
		// Stored before the list box exists, because the initialize handler reads it later.
		selectedProviderId = providerId;

		providerListBox = new ProviderListBox();
		providerListBox.addValueChangeHandler(createProviderChangeValueHandler());
		// The constructor's provider is not set here but once the list box fires its initialize
		// event.
		providerListBox.addInitializeHandler(createProviderInitializeHandler());
		
		stationSearchComboBox = new StationSearchComboBox(messages.stationPrimarySearchTip());
		stationSearchComboBox.addValueChangeHandler(createStationValueChangeHandler());
		
		programSearchComboBox = new ProgramSearchComboBox(messages.programPrimarySearchTip());
		programSearchComboBox.setEnabled(true);
		programSearchComboBox.addValueChangeHandler(createProgramValueChangeHandler());
		
		providerListBox.setWidth(DROPDOWN_WIDTH);
		stationSearchComboBox.setWidth(DROPDOWN_WIDTH);
		programSearchComboBox.setWidth(DROPDOWN_WIDTH);
		programSearchComboBox.setSearchTextBoxWidth("275px");
		
		// Create program button
		createProgramButton = ButtonFactory.createSmallAddImageButton(this.constants.createProgram(),
				createProgramClickHandler());
		// Users without the "EPGManager_Create" right see the button disabled and cannot reach the
		// create popup from this form.
		createProgramButton.setEnabled(AuthManager.isAuthorized("EPGManager_Create"));
		
		initWidget(createLayoutTable());
	}

	/**
	 * Create initialize handler that selects the initial provider.
	 */
	private InitializeHandler createProviderInitializeHandler()
	{
		return new InitializeHandler()
		{
			@Override
			public void onInitialize(InitializeEvent event)
			{
				// The true flag asks the list box to fire a value change, so the provider change
				// handler also scopes the station and program search boxes to this provider.
				providerListBox.setValue(selectedProviderId, true);
			}
		};
	}

	/**
	 * This method handles creation of layout table.
	 * 
	 * @return the flexTable
	 */
	private FlexTable createLayoutTable()
	{
		Widget programGuideProvider = WidgetUtils.createLabelWithMandatoryTail(constants.programGuideProvider());
		Widget stationLabel = WidgetUtils.createLabelWithMandatoryTail(constants.station());
		Widget programLabel = WidgetUtils.createLabelWithMandatoryTail(constants.programLabel());
		// Row 0 holds provider and station; row 1 holds the program search box beside the create
		// button; row 2 shows the selected program's title.
		programGuideProvider.setWidth("60px");
		
		FlexTable filterFlexTable = new FlexTable();
		filterFlexTable.setWidth(HUNDRED_PER);
		filterFlexTable.setCellSpacing(15);
		filterFlexTable.setWidget(0, 0, programGuideProvider);
		filterFlexTable.setWidget(0, 1, providerListBox);
		filterFlexTable.setWidget(0, 2, stationLabel);
		filterFlexTable.setWidget(0, 3, stationSearchComboBox);
		
		filterFlexTable.setWidget(1, 0, programLabel);
		HorizontalContainer hc = new HorizontalContainer();
		hc.add(programSearchComboBox);
		hc.add(createProgramButton);

		filterFlexTable.setWidget(1, 1, hc);
		filterFlexTable.setWidget(2, 1, programTitleContainer);
		// The title cell in row 2 spans columns 1 to 3, giving a full 75-character title more
		// width than one column.
		filterFlexTable.getFlexCellFormatter().setColSpan(2, 1, 3);
		
		return filterFlexTable;
	}

	/**
	 * Create program button click handler.
	 */
	private ClickHandler createProgramClickHandler()
	{
		return new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// Starts the chain getUserDataAndPopsup, then getAllEnabledFieldsAndPopup, then
				// ProgramCreatePopup.
				getUserDataAndPopsup();
			}
		};
	}

	/**
	 * Get user data mapping and then get all enable fields and then open
	 * program create pop-up.
	 */
	private void getUserDataAndPopsup()
	{
		// Get All User Data
		GetUserDataMappingsAction action = new GetUserDataMappingsAction(getProviderId(), "PROGRAM");
		// The provider id is read from the list box at click time. This handler defines only
		// onSuccess, so the popup opens only after this call and the settings call both succeed.
		dispatchService.executeImmediate(action, new UIHandler<UserDataMappingResult>()
		{
			@Override
			public void onSuccess(UserDataMappingResult userDataMap)
			{
				// The new program takes the provider and its user-data names, so the popup can
				// offer those user-data fields.
				UiProgram uiProgram = new UiProgram();
				uiProgram.setProviderId(getProviderId());
				uiProgram.setUserDataNames(userDataMap.getUserMappings());
				getAllEnabledFieldsAndPopup(uiProgram);
			}
		});		
	}
	
	/**
	 * Method to show program create pop-up based on the default editable program settings.
	 */
	private void getAllEnabledFieldsAndPopup(UiProgram uiProgram)
	{
		// Maps localized field labels to TRUE to mark the fields the popup may edit; the program
		// ID label is always included, whatever the settings return.
		final Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put(constants.programID(), Boolean.TRUE);
		dispatchService.executeImmediate(new LoadDefaultEditablePgSettingAction(), new UIHandler<DefaultEditablePgSettingResult>()
		{
			@Override
			public void onSuccess(DefaultEditablePgSettingResult result)
			{
				Set<String> fields = result.getProgramSetting().keySet();
				for(String field : fields)
				{
					// Each setting key is turned into a display label through constants.getString.
					// Keys that give the same label fold into one entry.
					resultMap.put(constants.getString(field), Boolean.TRUE);
				}
				ProgramCreatePopup popup = new ProgramCreatePopup(uiProgram, resultMap);
				popup.center();
				// A save in the popup fires a value change that createProgramSavedChangeHandler
				// handles.
				popup.addValueChangeHandler(createProgramSavedChangeHandler());				
			}
		});
	}

	/**
	 * Update station and program search when Provider is changed.
	 * 
	 * @return value
	 */
	private ValueChangeHandler<Long> createProviderChangeValueHandler()
	{
		return new ValueChangeHandler<Long>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<Long> event)
			{
				// Both search boxes take the provider id as a string, the same value getProviderId
				// returns.
				stationSearchComboBox.update(providerListBox.getProviderIdStr());
				programSearchComboBox.setProviderId(providerListBox.getProviderIdStr());
			}
		};
	}

	/**
	 * Fire event when Station is changed.
	 * 
	 * @return value
	 */
	private ValueChangeHandler<UiStation> createStationValueChangeHandler()
	{
		return new ValueChangeHandler<UiStation>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<UiStation> event)
			{
				// Fires with a null program, so listeners learn the station changed. The program
				// box and the title display are left as they were.
				ValueChangeEvent.fire(ScheduleCreatePopupFilterWidget.this, null);
			}
		};
	}

	/**
	 * Fire event when program is selected.
	 * 
	 * @return Program value Handler.
	 */
	private ValueChangeHandler<UiProgram> createProgramValueChangeHandler()
	{
		return new ValueChangeHandler<UiProgram>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<UiProgram> event)
			{
				// The value may be null; updateProgram then leaves the title area empty, and
				// listeners still get the null.
				UiProgram uiProgram = event.getValue();
				updateProgram(uiProgram);
				ValueChangeEvent.fire(ScheduleCreatePopupFilterWidget.this, uiProgram);
			}
		};
	}

	/**
	 * Program saved value change handler.
	 * 
	 * @return saved Program value Handler.
	 */
	private ValueChangeHandler<UiProgram> createProgramSavedChangeHandler()
	{
		return new ValueChangeHandler<UiProgram>()
		{
			@Override
			public void onValueChange(ValueChangeEvent<UiProgram> event)
			{
				UiProgram uiProgram = event.getValue();
				// The box's data is replaced by just the saved program so it can be selected. The
				// false flag keeps the box from firing its own change event, which would run
				// createProgramValueChangeHandler and send a second event.
				List<UiProgram> list = Lists.newArrayList(uiProgram);
				programSearchComboBox.updateData(list);
				programSearchComboBox.setValue(uiProgram, false);
				updateProgram(uiProgram);
				ValueChangeEvent.fire(ScheduleCreatePopupFilterWidget.this, uiProgram);
			}
		};
	}

	/**
	 * Program Title field with tooltip added based on selection.
	 * 
	 * @param uiProgram
	 */
	private void updateProgram(final UiProgram uiProgram)
	{
		// The container is emptied first, so an older program's title and tip never remain.
		programTitleContainer.clear();

		// Label holding the program title.
		LabelWidget programTitleLabel = new LabelWidget();
		programTitleContainer.add(programTitleLabel);
		
		if(uiProgram == null)
		{
			// A null program clears the label again, so the title area ends up empty.
			programTitleContainer.clear();
			return;
		}
		
		// Tool tip with program details
		TipWidget img = new TipWidget(new MessageBuilder().buildProgramTip(uiProgram));
		programTitleContainer.add(img);
		img.setVisible(true);
		
		// Set Program Title text.
		String title = uiProgram.getTitle();
		// Example: an 80-character title becomes substring(0, 72) plus "...", 75 characters. A
		// title that is null, blank or 75 characters or fewer is set as it is.
		if (!StringUtils.isBlank(title) && (title.length() > MAX_PROGRAM_TITLE_LENGTH))
		{
			programTitleLabel.setText(uiProgram.getTitle().substring(0, MAX_PROGRAM_TITLE_LENGTH - 3) + "...");
		}
		else
		{
			programTitleLabel.setText(title);
		}
	}
	
	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<UiProgram> valueChangeHandler)
	{
		// Handlers sit on this composite, so only events fired with this widget as source reach
		// them.
		return addHandler(valueChangeHandler, ValueChangeEvent.getType());
	}

	public void setProviderId(Long providerId)
	{
		// Sets both the value and the selected item. No fire flag is passed here, unlike the
		// initialize handler.
		providerListBox.setValue(providerId);
		providerListBox.setSelectedItem(providerId);
	}

	public String getProviderId()
	{
		return providerListBox.getProviderIdStr();
	}

	public String getStationId()
	{
		return stationSearchComboBox.getStationId();
	}

	public String getProgramId()
	{
		return programSearchComboBox.getProgramId();
	}
}
