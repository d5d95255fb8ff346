/*
 * Builds a GWT tab that edits one publisher: its active flag, name, contact, email, EPG format,
 * publish frequency, retrieval end point and stations. The constructor creates the widgets, and
 * initForm lays them out in a form inside a fixed-size scroll panel, which shows a default message
 * until showCreatePublisherForm fills the form from a UIPublisher. The format and retrieval lists
 * are filled by asynchronous calls to two RPC services, so their entries and selection appear only
 * when each reply arrives. validate gathers the error messages, and setPublisherForm reads the
 * widgets back into a new UIPublisher. The message area and the buttons panel are read when the
 * panel is resized, so setMessageArea must be called before the tab is selected or the window
 * resizes.
 */
package com.ericsson.cms.epgmgmt.client.publisher;

import com.ericsson.cms.epgmgmt.client.EPGFormContainer;
import com.ericsson.cms.epgmgmt.client.ErrorPanel;
import com.ericsson.cms.epgmgmt.client.SuccessPanel;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIPublisher;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPublisherServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.TypedListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IntegerConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contains the basic view of publisher for tab container
 * 
 */
public class PublisherBasicTab extends Composite implements IPublisherTab {
	/**
	 * Stored by the constructor and replaceable through setPublisherListWidget.
	 */
	private PublisherListPanel publisherList;
	private Map<String, String> info;
	private NeptuneSecurity security;
	/**
	 * Content of the scroll panel, which holds either the default label or the two disclosure
	 * containers.
	 */
	private VerticalContainer mainPanel;

	/** Constants object to access localized text. */
	private EPGComponentConstants constants = (EPGComponentConstants) GWT
			.create(EPGComponentConstants.class);

	/** Style name for the scroll container */
	final private static String EPG_SCROLL_CONTAINER = "epg-basicTab-scrollContainer";

	/** Style name for the disclosure containers */
	final private static String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";

	/**
	 * Supplied through setMessageArea; setSelected and resizeRightScrollPanel dereference it
	 * without a null check.
	 */
	private MessageArea messageArea;

	/**
	 * Shown by showDefaultDisplayMessage while no publisher is on display.
	 */
	private LabelWidget publisherMsgLabel;
	/**
	 * Rebuilt by initForm and buildPublisherCreateForm, and replaceable through setFormContainer;
	 * buildDisclosurePanel wraps whichever container is current at that moment.
	 */
	private EPGFormContainer formContainer;
	/**
	 * initForm caps these text boxes at 50, 50 and 100 characters.
	 */
	private TextBoxWidget nameValueWidget = new TextBoxWidget();
	private TextBoxWidget contactValueWidget = new TextBoxWidget();
	private TextBoxWidget emailValueWidget = new TextBoxWidget();
	/**
	 * Each list entry's value is a format id; setFormattype fills it with a blank entry followed
	 * by one entry per format from the server.
	 */
	private TypedListBoxWidget<Long> formatTypeList = new TypedListBoxWidget<Long>(
			new IntegerConverter());
	/**
	 * Each entry's value is an end point type id, filled by setRetrievaltype.
	 */
	private TypedListBoxWidget<Long> retrievalTypeList = new TypedListBoxWidget<Long>(
			new IntegerConverter());
	private TypedListBoxWidget<Long> rulesTypeList = new TypedListBoxWidget<Long>(
			new IntegerConverter());

	/**
	 * Used only for the alert text when a list fails to load.
	 */
	private EPGComponentConstants publisherConstants = (EPGComponentConstants) GWT
			.create(EPGComponentConstants.class);
	private EPGComponentMessages constantsMsg = (EPGComponentMessages) GWT
			.create(EPGComponentMessages.class);

	/**
	 * Supplies the end point types for the retrieval list, while publisherservice supplies the EPG
	 * formats.
	 */
	private IEPGManagerProviderServiceAsync service = GWT
			.create(IEPGManagerProviderService.class);

	private IEPGPublisherServiceAsync publisherservice = GWT
			.create(IEPGPublisherService.class);

	private CheckBoxWidget isPublisherActive = new CheckBoxWidget();

	/**
	 * Frequency lists of days 0 to 364, hours 0 to 23 and minutes 0 to 59, each rebuilt by
	 * getDays, getHours or getMinutes; validate rejects the case where all three are 0.
	 */
	private TypedListBoxWidget<Long> dayList = new TypedListBoxWidget<Long>(
			new IntegerConverter());
	private TypedListBoxWidget<Long> hourList = new TypedListBoxWidget<Long>(
			new IntegerConverter());
	private TypedListBoxWidget<Long> minuteList = new TypedListBoxWidget<Long>(
			new IntegerConverter());

	/**
	 * Root widget handed to initWidget, and resized along with the scroll panel.
	 */
	private DockPanel dockPanel;
	private ScrollPanel rightScrollPanel;
	/**
	 * initForm starts this as an empty panel, and setButtonsPanel replaces it;
	 * resizeRightScrollPanel subtracts its height from the scroll panel.
	 */
	private HorizontalPanel buttonsPanel;
	/**
	 * Deferred command created in initForm; updateScrollPanelSize schedules it so sizes are
	 * measured after the browser lays out the page.
	 */
	protected Scheduler.ScheduledCommand resizePanel;
	/**
	 * Set in onLoad and removed in onUnload, so the resize handler lives only while the tab is
	 * attached.
	 */
	private HandlerRegistration windowRegistration = null;
	/**
	 * Both registrations are kept so the next call to showCreatePublisherForm can drop the handler
	 * added by the previous one.
	 */
	private HandlerRegistration formatChangeRegistration = null;
	private HandlerRegistration retrievalChangeRegistration = null;
	/**
	 * Centered while the format list loads and hidden by its callback or by onUnload.
	 */
	private BusyIndicator busyIndicator = new BusyIndicator();
	/**
	 * Stacks the retrieval list above the end point widget.
	 */
	private VerticalContainer endPointOptionValueWidget;
	private PublisherEndPointWidget endPointWidget;
	private StationsPanel stationsPanel;
	private RoundedDisclosureContainer stationDisclosurePanel;
	private RoundedDisclosureContainer mainDisclosurePanel;
	private PublisherTabContainer parentTabContainer;
	private SimpleContainer basicInfoPanel;
	/**
	 * An id of 0 is the default; showCreatePublisherForm stores the displayed publisher's ids
	 * here.
	 */
	private Long existingPublisherId = 0L;
	private Long existingFormatId = 0L;
	private Long existingEndPointID = 0L;

	/**
	 * Created once in the constructor and only exposed through getters.
	 */
	private final SuccessPanel successPanel;
	private final ErrorPanel errorPanel;
	private HorizontalContainer frequencyContainer;

	/** Publisher properties tab view */
	private PublisherPropertiesTab publisherPropertiesTab;

	/**
	 * Constructor for PublisherBasicTab
	 * 
	 * @param publisherList
	 * @param info
	 */
	public PublisherBasicTab(PublisherListPanel publisherList,
			Map<String, String> info) {
		// The widgets that initForm reads (option stack, stations, end point widget, frequency row
		// and message label) must exist before it is called at the end of the constructor.
		this.publisherList = publisherList;
		this.info = info;

		this.security = NeptuneApplication.getApplication().getSecurity();
		this.mainPanel = new VerticalContainer();
		basicInfoPanel = new SimpleContainer();
		mainPanel.setSpacing(10);
		mainPanel.setWidth("65%");

		endPointOptionValueWidget = new VerticalContainer();
		formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
		stationsPanel = new StationsPanel();
		endPointWidget = new PublisherEndPointWidget();
		successPanel = new SuccessPanel();
		errorPanel = new ErrorPanel();
		frequencyContainer = new HorizontalContainer();
		publisherMsgLabel = new LabelWidget(constants.publisherMsgLabel());
		initForm();
	}

	/**
	 * Lays out the blank form, starts the format and retrieval loads with selection 0, sets the
	 * frequency to 0 days, 0 hours and 1 minute, puts mainPanel into a 500px scroll panel docked
	 * in the centre, and ends by showing the default message.
	 */
	private void initForm() {

		buttonsPanel = new HorizontalPanel();
		formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
		// Runs against the fresh container created just above.
		clear();

		nameValueWidget.setMaxLength(50);
		contactValueWidget.setMaxLength(50);
		emailValueWidget.setMaxLength(100);
		frequencyContainer.add(getDays(0L));
		frequencyContainer.setSpacing(4);
		frequencyContainer.add(getHours(0L));
		frequencyContainer.setSpacing(4);
		// With the minutes defaulting to 1, a blank form does not trip the all-zero frequency
		// check.
		frequencyContainer.add(getMinutes(1L));

		formContainer.addRow(constants.active(), isPublisherActive);
		formContainer.addRow(constants.PublisherName(), nameValueWidget, true);
		formContainer.addRow(constants.providerContact(), contactValueWidget);
		formContainer.addRow(constants.providerEmail(), emailValueWidget);
		// setFormattype returns the list at once, and its entries arrive later with the server
		// reply.
		formContainer.addRow(constants.formatType(),
				setFormattype(formatTypeList, 0L), true);
		formContainer.addRow(constants.frequency(), frequencyContainer, true);
		endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList, 0L));
		nameValueWidget.setEnabled(true);
		// The end point widget stays hidden until a retrieval type is chosen.
		endPointWidget.setVisible(false);
		endPointOptionValueWidget.add(endPointWidget);

		formContainer.addRow(constants.publishType(),
				endPointOptionValueWidget, true);

		dockPanel = new DockPanel();
		dockPanel.setSpacing(15);

		rightScrollPanel = new ScrollPanel();
		rightScrollPanel.addStyleName(EPG_SCROLL_CONTAINER);
		rightScrollPanel.add(mainPanel);
		rightScrollPanel.setHeight("500px");
		rightScrollPanel.setWidth("500px");
		dockPanel.add(rightScrollPanel, DockPanel.CENTER);

		// A Composite has to receive its root widget before it is used; here the root is the dock
		// panel.
		initWidget(dockPanel);
		resizePanel = new Scheduler.ScheduledCommand() {

			public void execute() {
				resizeRightScrollPanel();

			}
		};

		showDefaultDisplayMessage();

	}

	/**
	 * Shows the default message in place of the publisher form.
	 */
	public void showDefaultDisplayMessage() {
		// Removes whatever is showing, either the disclosure containers or an earlier label.
		mainPanel.clear();
		mainPanel.add(publisherMsgLabel);
	}

	/**
	 * Show Publisher Form.
	 * 
	 * @param uiPublisher
	 *            detail.
	 * @param isUpdate
	 *            status flag PublisherForm.
	 */
	public void showCreatePublisherForm(final UIPublisher uiPublisher,
			boolean isUpdate) {
		// Requires uiPublisher and its format details, retrieval details and end point type
		// details to be non-null, because each is dereferenced. It clears validation markers,
		// rebuilds the disclosure panels, fills the fields, reloads both lists with the stored
		// ids, shows the end point data, re-registers the change handlers and fills the stations.
		clear();
		// Captured by the retrieval handler so that it can tell whether the user has picked the
		// stored end point type again.
		final UIPublisher existingUIPublisher = uiPublisher;

		buildDisclosurePanel();

		nameValueWidget.setText(uiPublisher.getName());
		// A stored publisher (id 1 or more) keeps its name locked, while id 0 leaves it editable;
		// for example, id 7 disables the box and id 0 enables it.
		if (uiPublisher.getId() >= 1L) {
			nameValueWidget.setEnabled(false);
		} else {
			nameValueWidget.setEnabled(true);
		}
		contactValueWidget.setText(uiPublisher.getContact());
		emailValueWidget.setText(uiPublisher.getEmail());
		// isUpdate is true for a new publisher (viewCreatePublisher), whose minutes list starts at
		// the 1-minute default; a stored publisher keeps its stored minutes.
		if (isUpdate) {
			// Each getter rebuilds its list from scratch and then selects the given value.
			getDays(uiPublisher.getDays());
			getHours(uiPublisher.getHours());
			getMinutes(1L);

		} else {
			getDays(uiPublisher.getDays());
			getHours(uiPublisher.getHours());
			getMinutes(uiPublisher.getMinutes());
		}

		// This reloads the formats from the server; the callback selects the stored id and records
		// it again once the reply arrives.
		setFormattype(formatTypeList, uiPublisher.getFormatDetails().getId());
		setExistingFormatId(uiPublisher.getFormatDetails().getId());
		isPublisherActive.setValue(uiPublisher.isActive());
		setPublisherId(uiPublisher.getId());
		setExistingEndPointID(uiPublisher.getRetrievalDetails().getId());
		setRetrievaltype(retrievalTypeList, uiPublisher.getRetrievalDetails()
				.getEndpointTypeDetails().getId());
		endPointWidget.setVisible(false);
		endPointOptionValueWidget.add(endPointWidget);
		// Loads the stored end point into the widget for its type before making the widget
		// visible.
		endPointWidget.setData(uiPublisher.getRetrievalDetails()
				.getEndpointTypeDetails().getId(),
				uiPublisher.getRetrievalDetails(), false);
		endPointWidget.setVisible(true);

		// The handler from an earlier showing is removed before a new one is added, so one
		// selection change runs a single handler.
		if (formatChangeRegistration != null) {
			formatChangeRegistration.removeHandler();
		}
		// A format change sends the new id to the parent container and reloads the plugin details,
		// so setParentTabContainer must have been called before the user changes the format.
		formatChangeRegistration = formatTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
			public void onValueChange(ValueChangeEvent<Long> event) {
				getParentTabContainer().setFormatID(
						formatTypeList.getSelectedItem());
				getParentTabContainer().setPluginDetails();
			}
		});

		if (retrievalChangeRegistration != null) {
			retrievalChangeRegistration.removeHandler();
		}
		// When the user reselects the stored end point type, the stored details come back; any
		// other type gets an empty UIEndPoint. For example, with stored type 3, picking 5 blanks
		// the fields and returning to 3 restores them. Choosing the blank entry leaves the data
		// unchanged but still shows the widget.
		retrievalChangeRegistration = retrievalTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
			public void onValueChange(ValueChangeEvent<Long> event) {
				UIEndPoint uiEndPoint = new UIEndPoint();
				if (retrievalTypeList.getSelectedItem() != null) {
					if (existingUIPublisher.getRetrievalDetails()
							.getEndpointTypeDetails().getId() == retrievalTypeList
							.getSelectedItem().longValue()) {
						endPointWidget.setData(
								retrievalTypeList.getSelectedItem(),
								existingUIPublisher.getRetrievalDetails(), true);
					} else {
						endPointWidget.setData(
								retrievalTypeList.getSelectedItem(),
								uiEndPoint, true);
					}
				}
				endPointWidget.setVisible(true);
			}
		});

		// Fills the stations panel from the same publisher.
		stationsPanel.buildStationsFormValues(uiPublisher);
	}

	/**
	 * Builds a centred form labelled with the retrieval type and places it in basicInfoPanel. Its
	 * retrieval handler always gives the chosen type an empty end point.
	 */
	public void buildPublisherCreateForm() {

		formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_CENTER);

		formContainer.addRow(constants.active(), isPublisherActive);
		formContainer.addRow(constants.providerName(), nameValueWidget, true);
		formContainer.addRow(constants.providerContact(), contactValueWidget);
		formContainer.addRow(constants.providerEmail(), emailValueWidget);
		formContainer.addRow(constants.formatType(),
				setFormattype(formatTypeList, 0L), true);
		formContainer.addRow(constants.frequency(), frequencyContainer, true);
		endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList, 0L));
		nameValueWidget.setEnabled(true);
		endPointWidget.setVisible(false);
		endPointOptionValueWidget.add(endPointWidget);

		formContainer.addRow(constants.retrievalType(),
				endPointOptionValueWidget, true);

		retrievalTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
			public void onValueChange(ValueChangeEvent<Long> event) {

				UIEndPoint uiEndPoint = new UIEndPoint();
				endPointWidget.setData(retrievalTypeList.getSelectedItem(),
						uiEndPoint, true);
				endPointWidget.setVisible(true);
			}
		});

		basicInfoPanel.setWidget(formContainer);
	}

	/**
	 * Replaces mainPanel's content with new disclosure containers: one for the current form
	 * container and one for the stations panel.
	 */
	private void buildDisclosurePanel() {
		mainPanel.clear();
		mainDisclosurePanel = new RoundedDisclosureContainer(new LabelWidget(
				constants.publisherDetails()), true);
		mainDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
		mainDisclosurePanel.setContent(formContainer);
		mainPanel.add(mainDisclosurePanel);

		stationDisclosurePanel = new RoundedDisclosureContainer(
				new LabelWidget(constants.stations()), true);
		stationDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
		stationDisclosurePanel.setContent(stationsPanel);
		mainPanel.add(stationDisclosurePanel);

	}

	protected void updateScrollPanelSize() {
		Scheduler.get().scheduleDeferred(resizePanel);
	}

	/**
	 * Width is the client width minus 335, and height is the client height minus 280 minus the
	 * message area. For example, a 1280x800 window with a 40px message area and 30px buttons gives
	 * width 945, a dock height of 480 and a scroll height of 450.
	 */
	protected void resizeRightScrollPanel() {
		int width = Window.getClientWidth() - 335;
		int height = Window.getClientHeight() - 280
				- messageArea.getOffsetHeight();
		rightScrollPanel.setPixelSize(width, height
				- buttonsPanel.getOffsetHeight());
		dockPanel.setPixelSize(width, height);
		messageArea.setWidth(width + "px");
	}

	/**
	 * Clears the list, shows the busy indicator and requests the formats. On success it adds a
	 * blank entry (only if any formats exist), then each format, and selects selectedValue. On
	 * failure it alerts the reason, with empty text when there is no exception, and hides the
	 * indicator.
	 */
	private TypedListBoxWidget setFormattype(
			final TypedListBoxWidget<Long> formatTypeList, final long selectedValue) {

		formatTypeList.clear();
		busyIndicator.center();
		publisherservice
				.getPublisherEpgFormats(new NeptuneAsyncCallback<List<UIEpgFormat>>() {

					public void onNeptuneFailure(Throwable caught) {
						Window.alert(publisherConstants.loadingError() + " | "
								+ publisherConstants.reason()
								+ ": "
								+ (caught != null ? caught
										.getLocalizedMessage() : ""));
						busyIndicator.hide();
					}

					@Override
					public void onNeptuneSuccess(List<UIEpgFormat> result) {
						// The blank entry has empty text, which validate reports as a missing
						// format.
						if (result.size() > 0)
							formatTypeList.addItem("", null);
						for (UIEpgFormat epgFormat : result) {
							formatTypeList.addItem(epgFormat.getName(),
									epgFormat.getId());

						}
						formatTypeList.setSelectedItem(selectedValue);
						setExistingFormatId(selectedValue);
						busyIndicator.hide();
					}

				});
		return formatTypeList;
	}

	/**
	 * Works like setFormattype, but for end point types and without the busy indicator or an
	 * existing-id update.
	 */
	private Widget setRetrievaltype(
			final TypedListBoxWidget<Long> retrievalTypeList, final long selectedValue) {
		retrievalTypeList.clear();
		service.getEndPointList(new NeptuneAsyncCallback<List<UIEndPointDetails>>() {

			public void onNeptuneFailure(Throwable caught) {
				Window.alert(publisherConstants.loadingError() + " | "
						+ publisherConstants.reason()
						+ ": "
						+ (caught != null ? caught.getLocalizedMessage() : ""));
			}

			@Override
			public void onNeptuneSuccess(List<UIEndPointDetails> result) {
				if (result.size() > 0)
					retrievalTypeList.addItem("", null);
				for (UIEndPointDetails endPointDetails : result) {
					retrievalTypeList.addItem(endPointDetails.getName(),
							endPointDetails.getId());

				}
				retrievalTypeList.setSelectedItem(selectedValue);
			}

		});
		return retrievalTypeList;
	}

	/**
	 * Builds a publisher from the values of the form.
	 * 
	 * @return the publisher
	 */
	public UIPublisher setPublisherForm() {

		UIPublisher uiPublisher = new UIPublisher();
		UIEndPoint uiEndPoint = new UIEndPoint();
		UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
		UIEpgFormat uiepgformat = new UIEpgFormat();
		uiPublisher.setId(uiPublisher.getId());
		uiPublisher.setName(nameValueWidget.getText());
		uiPublisher.setContact(contactValueWidget.getText());
		uiPublisher.setEmail(emailValueWidget.getText());
		uiPublisher.setActive(isPublisherActive.getValue());
		uiPublisher.setFormatType(formatTypeList.getSelectedItem());
		uiepgformat.setId(formatTypeList.getSelectedItem());
		Long days = dayList.getSelectedItem();
		Long hours = hourList.getSelectedItem();
		Long minutes = minuteList.getSelectedItem();
		uiPublisher.setDays(days);
		uiPublisher.setHours(hours);
		uiPublisher.setMinutes(minutes);
		// Replaces the empty end point created above with the one built from the widget's fields.
		uiEndPoint = endPointWidget.setEndPointForm();
		uiEndPointDtls.setId((Long) retrievalTypeList.getSelectedItem());
		uiPublisher.setFormatDetails(uiepgformat);
		uiEndPoint.setEndpointTypeDetails(uiEndPointDtls);
		uiPublisher.setRetrievalDetails(uiEndPoint);
		// The stations come from the values currently set in the stations panel.
		uiPublisher.setStations(stationsPanel.setStationValues());
		return uiPublisher;
	}

	private void setPublisherId(Long providerId) {
		this.existingPublisherId = providerId;
	}

	private long getPublisherId() {
		return this.existingPublisherId;
	}

	private void setExistingEndPointID(Long endPointID) {
		this.existingEndPointID = endPointID;
	}

	/**
	 * Returns the retrieval details id of the publisher last shown, or 0.
	 */
	public long getExistingEndPointID() {
		return this.existingEndPointID;
	}

	public void setPublisherListWidget(PublisherListPanel publisherListWidget) {
		this.publisherList = publisherListWidget;

	}

	public void setParentTabContainer(PublisherTabContainer parentTabContainer) {
		this.parentTabContainer = parentTabContainer;
	}

	public PublisherTabContainer getParentTabContainer() {
		return parentTabContainer;

	}

	public void setMessageArea(MessageArea messageArea) {
		this.messageArea = messageArea;
	}

	/**
	 * The internal name is fixed, while the display name is localized.
	 */
	public String getName() {
		return "Basic";
	}

	public String getDisplayName() {
		return constants.publisherBasicDisplayName();
	}

	/**
	 * Deselection does nothing; selection resets the messages and schedules a resize.
	 */
	public void setSelected(boolean selected) {
		if (!selected) {
			return;
		}

		messageArea.reset();
		updateScrollPanelSize();
	}

	@Override
	protected void onLoad() {
		super.onLoad();

		// Window resizes schedule the deferred resize only while the tab is attached.
		windowRegistration = Window.addResizeHandler(new ResizeHandler() {
			@Override
			public void onResize(ResizeEvent event) {
				updateScrollPanelSize();
			}
		});
	}

	@Override
	protected void onUnload() {
		// Assumes onLoad ran first and set the registration.
		windowRegistration.removeHandler();
		windowRegistration = null;

		if (busyIndicator != null) {
			busyIndicator.hide();
		}

		super.onUnload();
	}

	public void setButtonsPanel(HorizontalPanel buttonsPanel) {

		this.buttonsPanel = buttonsPanel;

	}

	/**
	 * Adds 365 entries, with values 0 to 364 whose labels equal the values; clearing first
	 * prevents repeated calls from duplicating entries.
	 */
	private TypedListBoxWidget getDays(long selectedValue) {
		dayList.clear();
		for (long i = 0; i < 365; i++) {
			dayList.addItem(Long.valueOf(i).toString(), i);
		}
		dayList.setSelectedItem(selectedValue);
		return dayList;
	}

	/**
	 * Adds 24 entries, 0 to 23.
	 */
	private TypedListBoxWidget getHours(long selectedValue) {
		hourList.clear();
		for (long i = 0; i < 24; i++) {
			hourList.addItem(Long.valueOf(i).toString(), i);
		}
		hourList.setSelectedItem(selectedValue);
		return hourList;
	}

	/**
	 * Adds 60 entries, 0 to 59.
	 */
	private TypedListBoxWidget getMinutes(long selectedValue) {
		minuteList.clear();
		for (long i = 0; i < 60; i++) {
			minuteList.addItem(Long.valueOf(i).toString(), i);
		}
		minuteList.setSelectedItem(selectedValue);
		return minuteList;
	}

	/**
	 * Returns the messages in this order: name, format, retrieval type, frequency, then end point.
	 * An empty list means the form passed. The format and retrieval checks look at the entry text,
	 * so the blank entry counts as missing.
	 */
	public List<String> validate() {
		boolean valid = true;

		List<String> validationMessages = new ArrayList<String>();
		if (nameValueWidget.getText() == null
				|| nameValueWidget.getText().isEmpty()) {
			validationMessages.add(constantsMsg.requiredPublisherName());
			valid = false;

		}
		if (formatTypeList.getTextValue() == null
				|| formatTypeList.getTextValue().isEmpty()) {
			validationMessages.add(constantsMsg.requiredFormatTypeName());
			valid = false;

		}
		if (retrievalTypeList.getTextValue() == null
				|| retrievalTypeList.getTextValue().isEmpty()) {
			validationMessages.add(constantsMsg.requiredPublishProtocolName());
			valid = false;
		}
		// Fails only when days, hours and minutes are all 0; for example, 0 days, 0 hours and 5
		// minutes passes.
		if (dayList.getSelectedItem() == 0L
				&& hourList.getSelectedItem() == 0L
				&& minuteList.getSelectedItem() == 0L) {
			validationMessages.add(constantsMsg.defaultFrequency());
			valid = false;
		}
		// End point fields are checked only once a retrieval type is chosen; the form container's
		// validate runs before the widget's messages are appended.
		if (retrievalTypeList.getSelectedItem() != null) {
			this.endPointWidget.getFormContainer().validate();
			List<String> validationMsg = this.endPointWidget.validate();
			if (validationMsg.size() > 0) {
				for (String valMsg : validationMsg) {
					validationMessages.add(valMsg);
					valid = false;
				}
			}
		}

		return validationMessages;
	}

	/**
	 * Returns true only for one or more ASCII digits, so an empty string gives false.
	 */
	private boolean validateNumeric(String numberValue) {
		boolean valid = true;
		if (!numberValue.matches("[0-9]+")) {
			Object[] values = { numberValue };
			valid = false;
			return valid;
		}
		return valid;
	}
	
	/**
	 * Returns the FormContainer.
	 * 
	 * @return
	 */
	public EPGFormContainer getFormContainer() {
		return this.formContainer;
	}

	/**
	 * Sets the FormContainer.
	 * 
	 * @param formContainer
	 */
	public void setFormContainer(final EPGFormContainer formContainer) {
		this.formContainer = formContainer;
	}
	
	/**
	 * Returns the SuccessPanel.
	 * 
	 * @return
	 */
	public SuccessPanel getSuccessPanel() {
		return this.successPanel;
	}
	
	/**
	 * Returns the ErrorPanel.
	 * 
	 * @return
	 */
	public ErrorPanel getErrorPanel() {
		return this.errorPanel;
	}

	/**
	 * Clears all existing validation errors.
	 */
	private void clear() {
		// Removes validation markers from whichever form container is current.
		if (this.formContainer != null) {
			this.formContainer.clearAllValidationErrors();
		}
	}

	/**
	 * @return the existingFormatId
	 */
	public Long getExistingFormatId() {
		return existingFormatId;
	}

	/**
	 * @param existingFormatId the existingFormatId to set
	 */
	public void setExistingFormatId(Long existingFormatId) {
		// Set by showCreatePublisherForm and again by the format-list callback.
		this.existingFormatId = existingFormatId;
	}
}
