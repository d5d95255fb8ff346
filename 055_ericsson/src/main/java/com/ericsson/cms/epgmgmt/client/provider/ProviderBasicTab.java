/*
 * Builds and runs the basic-details form for an EPG provider inside a GWT composite. The form
 * holds name, contact, e-mail, an active flag, a format type, a days/hours/minutes frequency, and
 * a retrieval type with an endpoint sub-form. The constructor lays out the widgets and shows a
 * default message. showCreateProviderForm later fills the fields from a UIProvider, wraps the form
 * in a disclosure panel and installs change handlers for the format and retrieval lists. Both
 * lists are filled asynchronously through the provider RPC service, so their options and
 * selections arrive after the calls return. validate collects error messages, setProviderForm
 * reads the fields back into a new UIProvider, and window resizes schedule a deferred resize that
 * needs a message area from setMessageArea.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.EPGFormContainer;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointDetails;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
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
 * Creates Basic provider details tab
 * 
 */
public class ProviderBasicTab extends Composite implements IProviderTab {

    private NeptuneSecurity security;
    private VerticalContainer mainPanel;
    private LabelWidget providerMsgLabel;
    private VerticalContainer endPointOptionValueWidget;
    private RoundedDisclosureContainer mainDisclosurePanel;
    private EPGFormContainer formContainer;
    private TextBoxWidget nameValueWidget = new TextBoxWidget();
    private TextBoxWidget contactValueWidget = new TextBoxWidget();
    private TextBoxWidget emailValueWidget = new TextBoxWidget();
    private TypedListBoxWidget<Long> formatTypeList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> dayList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> hourList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> minuteList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private TypedListBoxWidget<Long> retrievalTypeList = new TypedListBoxWidget<Long>(new IntegerConverter());
    private EPGComponentConstants constants = GWT.create(EPGComponentConstants.class);
    private UIProvider uiProvider = new UIProvider();
    private IEPGManagerProviderServiceAsync service = GWT.create(IEPGManagerProviderService.class);
    private EPGComponentConstants providerConstants = GWT.create(EPGComponentConstants.class);
    private EPGComponentMessages constantsMsg = GWT.create(EPGComponentMessages.class);
    private CheckBoxWidget isProviderActive = new CheckBoxWidget();
    private ProviderEndPointWidget endPointWidget;
    /**
     * Ids of the provider, endpoint and format being shown. They stay 0 until
     * showCreateProviderForm stores values from a UIProvider. The format id is also overwritten by
     * each setFormattype reply.
     */
    private long existingProviderId = 0;
    private long existingEndPointID = 0;
    private BusyIndicator busyIndicator = new BusyIndicator();
    private Long formatID = 0l;
    private Long existingFormatId = 0l;
    private Map<String, String> info;
    private ProviderListPanel providerList;
    private SimpleContainer basicInfoPanel;
    private HorizontalPanel buttonsPanel;
    private DockPanel dockPanel;
    private ScrollPanel rightScrollPanel;
    /**
     * Created in initForm and handed to the deferred scheduler by updateScrollPanelSize, so
     * resizeRightScrollPanel runs after pending layout work.
     */
    protected Scheduler.ScheduledCommand resizePanel;
    /**
     * Kept so each handler can be removed again: the window one in onUnload, and the list handlers
     * before a replacement is added. This keeps repeated calls from stacking handlers.
     */
    private HandlerRegistration windowRegistration = null;
    private HandlerRegistration formatChangeRegistration = null;
    private HandlerRegistration retrievalChangeRegistration = null;
    private MessageArea messageArea;
    private static final String EPG_SCROLL_CONTAINER = "epg-basicTab-scrollContainer";
    private static final String STYLE_DISCLOSURE_CONTAINER = "epg-basicTab-disclosureContainer";
    private ProviderTabContainer parentTabContainer;
    private HorizontalContainer frequencyContainer;
    
	/**
     * Creates an instance of ProviderBasicTab.java
     * 
     * @param providerList
     *            provider list panel
     * @param info
     *            info
     */
    public ProviderBasicTab(final ProviderListPanel providerList, final Map<String, String> info) {
        this.providerList = providerList;
        this.info = info;
        security = NeptuneApplication.getApplication().getSecurity();
        mainPanel = new VerticalContainer();
        basicInfoPanel = new SimpleContainer();
        mainPanel.setSpacing(10);
        mainPanel.setWidth("65%");
        endPointOptionValueWidget = new VerticalContainer();
        formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
        endPointWidget = new ProviderEndPointWidget();
        frequencyContainer = new HorizontalContainer();
        // Widgets used by initForm are created before it runs, because initForm places them into
        // rows and containers.
        providerMsgLabel = new LabelWidget(constants.providerDisplayMsg());
        // initForm must come last: it calls initWidget, which a Composite needs before it is
        // attached.
        initForm();
       
    }

    /**
     * This method loads default Basic page and add it to dockpanel
     */
    private void initForm() {
        buttonsPanel = new HorizontalPanel();
        formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_LEFT);
        this.clear();
        nameValueWidget.setMaxLength(50);
        contactValueWidget.setMaxLength(50);
        emailValueWidget.setMaxLength(100);

        // The frequency starts at 0 days, 0 hours and 1 minute, so a fresh form does not start at
        // the all-zero frequency that validate rejects.
        frequencyContainer.add(getDays(0L));
        frequencyContainer.setSpacing(4);

        frequencyContainer.add(getHours(0L));
        frequencyContainer.setSpacing(4);

        frequencyContainer.add(getMinutes(1L));

        formContainer.addRow(constants.active(), isProviderActive);
        formContainer.addRow(constants.providerName(), nameValueWidget, true);
        formContainer.addRow(constants.providerContact(), contactValueWidget);
        formContainer.addRow(constants.providerEmail(), emailValueWidget);
        // setFormattype returns the list at once; its options and selected value only arrive with
        // the RPC reply.
        formContainer.addRow(constants.formatType(), setFormattype(formatTypeList, 0L), true);
        formContainer.addRow(constants.frequency(), frequencyContainer, true);

        // The retrieval list comes first, and the endpoint sub-form stays hidden below it until a
        // provider is shown or a retrieval type is picked.
        endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList, 0));
        nameValueWidget.setEnabled(true);
        endPointWidget.setVisible(false);
        endPointOptionValueWidget.add(endPointWidget);
        formContainer.addRow(constants.retrievalType(), endPointOptionValueWidget, true);

        dockPanel = new DockPanel();
        dockPanel.setSpacing(15);
        rightScrollPanel = new ScrollPanel();
        rightScrollPanel.addStyleName(EPG_SCROLL_CONTAINER);
        rightScrollPanel.add(mainPanel);
        // 500px is only the starting size; resizeRightScrollPanel replaces it with pixel sizes
        // derived from the window.
        rightScrollPanel.setHeight("500px");
        rightScrollPanel.setWidth("500px");
        dockPanel.add(this.rightScrollPanel, DockPanel.CENTER);

        this.initWidget(dockPanel);
        // Wrapped as a command so the resize can be deferred rather than run inside the resize
        // event itself.
        resizePanel = new Scheduler.ScheduledCommand() {

            public void execute() {
                resizeRightScrollPanel();
            }
        };

        // The rows are built but not shown yet. mainPanel holds only the default message until
        // buildDisclosurePanel puts formContainer into a disclosure panel.
        showDefaultDisplayMessage();

    }

    /**
     * This method displays create provider form
     * 
     * @param uiProvider
     */
    public void showCreateProviderForm(final UIProvider uiProvider, boolean isUpdate) {
        // Clears old validation errors, shows the form in a fresh disclosure panel, copies the
        // provider's values into the widgets, then replaces both list change handlers.
        this.clear();
        // Held in a final local so the retrieval handler below can compare later selections with
        // this provider's stored endpoint type.
        final UIProvider existingUIProvider = uiProvider;
        buildDisclosurePanel();
        nameValueWidget.setText(uiProvider.getName());
        // An id of 1 or more marks a stored provider, whose name is then locked; an id of 0 leaves
        // the name editable.
        if (uiProvider.getId() >= 1) {
            nameValueWidget.setEnabled(false);
        }
        else {
            nameValueWidget.setEnabled(true);
        }
        contactValueWidget.setText(uiProvider.getContact());
        emailValueWidget.setText(uiProvider.getEmail());

    
        // isUpdate is true for a new provider (viewCreateProvider), whose minute list starts at the
        // 1-minute default; a stored provider keeps its stored minutes.
        if (isUpdate == true) {
        	getDays(uiProvider.getDays());
        	getHours(uiProvider.getHours());
        	getMinutes(1L);
        } else {
        	getDays(uiProvider.getDays());
        	getHours(uiProvider.getHours());
        	getMinutes(uiProvider.getMinutes());
        }

      
        // The format and retrieval selections below are applied only when their RPC replies
        // arrive. Until then the lists may be empty.
        setFormattype(formatTypeList, uiProvider.getFormatDetails().getId());
        this.setExistingFormatId(uiProvider.getFormatDetails().getId());

        isProviderActive.setValue(uiProvider.isActive());
        this.setExistingProviderId(uiProvider.getId());
        // The endpoint id comes from the retrieval details, while the list selection uses the id
        // of the endpoint type inside those details.
        this.setExistingEndPointID(uiProvider.getRetrievalDetails().getId());
        setRetrievaltype(retrievalTypeList, uiProvider.getRetrievalDetails().getEndpointTypeDetails().getId());
        endPointWidget.setVisible(false);
        endPointOptionValueWidget.add(endPointWidget);

        // Fills the endpoint sub-form from the provider's stored retrieval details before it is
        // made visible.
        endPointWidget.setData(uiProvider.getRetrievalDetails().getEndpointTypeDetails().getId(), uiProvider
                .getRetrievalDetails(), false);
        endPointWidget.setVisible(true);
        // The handler from an earlier call is removed first, so one change fires only the current
        // handler.
        if (formatChangeRegistration != null) {
            formatChangeRegistration.removeHandler();
        }
        formatChangeRegistration = formatTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
            public void onValueChange(ValueChangeEvent<Long> event) {
            	
            	// Needs setParentTabContainer to have been called first. The parent gets the newly
            	// selected format id and then refreshes its plugin details.
            	getParentTabContainer().setTempFormatID(formatTypeList.getSelectedItem());
            	getParentTabContainer().setPluginDetails();

            }
        });

        // Like the format handler, any earlier retrieval handler is removed before this one is
        // added.
        if (retrievalChangeRegistration != null) {
            retrievalChangeRegistration.removeHandler();
        }
        retrievalChangeRegistration = retrievalTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
        	public void onValueChange(ValueChangeEvent<Long> event) {
        		UIEndPoint uiEndPoint = new UIEndPoint();
        		// A null selection, such as the blank first entry, leaves the sub-form data
        		// unchanged but still shows the sub-form.
        		if (retrievalTypeList.getSelectedItem() != null) {
        			// Example: the stored endpoint type is 3. Picking 5 loads an empty UIEndPoint,
        			// and picking 3 again restores the stored retrieval details.
        			if (existingUIProvider.getRetrievalDetails().getEndpointTypeDetails().getId() == retrievalTypeList
        					.getSelectedItem().longValue()) {
        				endPointWidget.setData(retrievalTypeList.getSelectedItem(), existingUIProvider
        						.getRetrievalDetails(), true);
        			}
        			else {
        				endPointWidget.setData(retrievalTypeList.getSelectedItem(), uiEndPoint, true);
        			}

        		}
        		endPointWidget.setVisible(true);
        	}
        });
    }

    /**
     * This method builds create new form on Right panel
     */
    public void buildProviderCreateForm() {
        // Replaces formContainer with a new centred container and rebuilds the same rows. Both
        // lists are cleared and reloaded, with the value 0 requested as their selection.
        formContainer = new EPGFormContainer(HorizontalContainer.ALIGN_CENTER);
        formContainer.addRow(constants.active(), isProviderActive);
        formContainer.addRow(constants.providerName(), nameValueWidget, true);
        formContainer.addRow(constants.providerContact(), contactValueWidget);
        formContainer.addRow(constants.providerEmail(), emailValueWidget);
        formContainer.addRow(constants.formatType(), setFormattype(formatTypeList, 0L), true);
        
        formContainer.addRow(constants.frequency(), frequencyContainer, true);
        endPointOptionValueWidget.add(setRetrievaltype(retrievalTypeList, 0));

       
        nameValueWidget.setEnabled(true);
        endPointWidget.setVisible(false);
        endPointOptionValueWidget.add(endPointWidget);
        formContainer.addRow(constants.retrievalType(), endPointOptionValueWidget, true);

        if (retrievalChangeRegistration != null) {
            retrievalChangeRegistration.removeHandler();
        }
        // With no stored provider to restore, every retrieval change starts the sub-form from an
        // empty UIEndPoint.
        retrievalChangeRegistration = retrievalTypeList.addValueChangeHandler(new ValueChangeHandler<Long>() {
            public void onValueChange(ValueChangeEvent<Long> event) {
                UIEndPoint uiEndPoint = new UIEndPoint();
                endPointWidget.setData(retrievalTypeList.getSelectedItem(), uiEndPoint, true);
                endPointWidget.setVisible(true);
            }
        });
        basicInfoPanel.setWidget(formContainer);
    }

    /**
     * This method builds a new UIProvider from the values entered in the
     * create provider form
     * 
     * @return uiProvider
     */
    public UIProvider setProviderForm() {
        // This local object shadows the uiProvider field, which is left untouched; each call
        // builds a fresh provider from the widgets.
        UIProvider uiProvider = new UIProvider();
        UIEndPoint uiEndPoint = new UIEndPoint();
        UIEndPointDetails uiEndPointDtls = new UIEndPointDetails();
        UIEpgFormat uiepgformat = new UIEpgFormat();

        uiProvider.setId(uiProvider.getId());
        uiProvider.setName(nameValueWidget.getText());
        uiProvider.setContact(contactValueWidget.getText());
        uiProvider.setEmail(emailValueWidget.getText());
        uiProvider.setActive(isProviderActive.getValue());
        uiProvider.setFormatTypeId(formatTypeList.getSelectedItem());
        uiepgformat.setId(formatTypeList.getSelectedItem());
        
        // Values are the Long items of the frequency lists. For example, picking 1, 2 and 30 gives
        // days 1, hours 2 and minutes 30.
        Long days = dayList.getSelectedItem();
        Long hours = hourList.getSelectedItem();
        Long minutes = minuteList.getSelectedItem();
        uiProvider.setDays(days);
        uiProvider.setHours(hours);
        uiProvider.setMinutes(minutes);
        // The endpoint comes from the sub-form. Its type details are then replaced by a new object
        // that carries only the selected retrieval type id.
        uiEndPoint = endPointWidget.setEndPointForm();
        uiEndPointDtls.setId(retrievalTypeList.getSelectedItem());
        // The format details likewise carry only the selected format id, the same value passed to
        // setFormatTypeId.
        uiProvider.setFormatDetails(uiepgformat);
        uiEndPoint.setEndpointTypeDetails(uiEndPointDtls);
        uiProvider.setRetrievalDetails(uiEndPoint);
        return uiProvider;
    }

    /**
     * Builds Disclosure panel for Right Panel
     */
    private void buildDisclosurePanel() {

        // Clearing first removes the default message or an earlier disclosure panel, so only one
        // copy of the form is shown.
        mainPanel.clear();
        mainDisclosurePanel = new RoundedDisclosureContainer(new LabelWidget(constants.providerDetails()), true);
        mainDisclosurePanel.addStyleName(STYLE_DISCLOSURE_CONTAINER);
        mainDisclosurePanel.setContent(formContainer);
        mainPanel.add(mainDisclosurePanel);
    }

    /**
     * Display default display message.
     */
    public void showDefaultDisplayMessage() {
        this.mainPanel.clear();
        mainPanel.add(providerMsgLabel);

    }

    /**
     * Resize the right panel on Window resize
     */
    protected void resizeRightScrollPanel() {
        // Example: in a 1335x880 window with a 40px message area, width is 1000 and height is
        // 880-280-40=560. The scroll panel then gets 560 minus the buttons panel height, e.g. 530
        // for a 30px panel.
        int width = Window.getClientWidth() - 335;
        int height = Window.getClientHeight() - 280 - messageArea.getOffsetHeight();

        this.rightScrollPanel.setPixelSize(width, height - buttonsPanel.getOffsetHeight());
        this.dockPanel.setPixelSize(width, height);
        messageArea.setWidth(width + "px");

    }

    /**
     * Update scroll panel size.
     */
    protected void updateScrollPanelSize() {

        // Deferring lets the browser finish layout first, so the offset heights read in
        // resizeRightScrollPanel are current.
        Scheduler.get().scheduleDeferred(resizePanel);

    }

    /**
     *Returns name of the tab
     */
    public String getName() {
        return "Basic";
    }

    /**
     * Reset messages on setSelected.
     */
    public void setSelected(final boolean selected) {
        // don't need to do anything if the tab is being set to false
        if (!selected) {
            return;
        }

        // Needs a message area from setMessageArea, since reset is called on it directly.
        messageArea.reset();
        updateScrollPanelSize();
    }

    /**
     *Returns display name
     */
    public String getDisplayName() {

        return constants.providerBasicTab();
    }

    public void setButtonsPanel(final HorizontalPanel buttonsPanel) {
        this.buttonsPanel = buttonsPanel;
    }

    /**
     * This method clears validation errors of the Basic page
     */
    private void clear() {

        if (formContainer != null) {
            formContainer.clearAllValidationErrors();
        }
    }

    /**
     * This method loads formats to the list
     * 
     * @param formatTypeList
     *            to hold formats
     * @param selectedValue
     *            to which format will be set
     * @return listbox with set of formats
     */
    private TypedListBoxWidget setFormattype(final TypedListBoxWidget<Long> formatTypeList, final long selectedValue) {
        // Clears the list, shows the busy indicator and requests the formats. The list is returned
        // empty and filled when the reply comes.
        formatTypeList.clear();
        // The indicator is hidden in both the failure and the success callback, so it covers only
        // the wait for the reply.
        busyIndicator.center();
        service.getEpgFormats(new NeptuneAsyncCallback<List<UIEpgFormat>>() {

            public void onNeptuneFailure(Throwable caught) {
                Window.alert(providerConstants.loadingError() + " | " + providerConstants.reason() + ": "
                        + (caught != null ? caught.getLocalizedMessage() : ""));
                busyIndicator.hide();
            };

            public void onNeptuneSuccess(List<UIEpgFormat> result) {
                // The blank entry with a null value is added only when formats exist. An empty
                // reply leaves no entries, and validate then reports a missing format.
                if (result.size() > 0) {
                    formatTypeList.addItem("", null);
                }
                for (UIEpgFormat epgFormat : result) {
                    formatTypeList.addItem(epgFormat.getName(), epgFormat.getId());
                }
                // The selection is applied only after the items are added, because before the
                // reply there is nothing to match.
                formatTypeList.setSelectedItem(selectedValue);
                // Each reply overwrites existingFormatId with the requested value, including 0
                // from initForm and buildProviderCreateForm.
                setExistingFormatId(selectedValue);
                busyIndicator.hide();

            }

        });

        return formatTypeList;
    }

    /**
     * This method loads endpoint type to the list.
     * 
     * @param retrievalTypeList
     *            to hold endpoint types
     * @param selectedValue
     *            to which endpoint type will be set
     * @return listbox with set of endpoint types
     */

    private Widget setRetrievaltype(final TypedListBoxWidget<Long> retrievalTypeList, final long selectedValue) {
        retrievalTypeList.clear();
        // Same pattern as setFormattype but without the busy indicator, so the page stays usable
        // while endpoint types load.
        service.getEndPointList(new NeptuneAsyncCallback<List<UIEndPointDetails>>() {

            public void onNeptuneFailure(Throwable caught) {
                Window.alert(providerConstants.loadingError() + " | " + providerConstants.reason() + ": "
                        + (caught != null ? caught.getLocalizedMessage() : ""));
            };

            public void onNeptuneSuccess(List<UIEndPointDetails> result) {
                if (result.size() > 0) {
                    retrievalTypeList.addItem("", null);
                }
                for (UIEndPointDetails endPointDetails : result) {
                    retrievalTypeList.addItem(endPointDetails.getName(), endPointDetails.getId());
                }
                // As with formats, the selection is applied only once the items exist.
                retrievalTypeList.setSelectedItem(selectedValue);
            }

        });

        return retrievalTypeList;

    }

    /**
     * This method returns end point ID in edit mode
     * 
     * @return endpointID
     */
    public long getExistingEndPointID() {
        return existingEndPointID;
    }

    /**
     * This method sets end point ID in edit mode
     * 
     * @param existingEndPointID
     */
    public void setExistingEndPointID(final long existingEndPointID) {
        this.existingEndPointID = existingEndPointID;
    }

    /**
     * This method returns provider ID in edit mode
     * 
     * @return existingProviderId
     */
    public long getExistingProviderId() {
        return existingProviderId;
    }

    /**
     * This method sets provider ID in edit mode
     * 
     * @param existingProviderId
     */
    public void setExistingProviderId(final long existingProviderId) {
        this.existingProviderId = existingProviderId;
    }

    /**
     * This method returns format id in edit mode
     * 
     * @return existingFormatId
     */
    public Long getExistingFormatId() {
        return existingFormatId;
    }

    /**
     * This method sets format id in edit mode
     * 
     * @param existingFormatId
     */
    public void setExistingFormatId(final Long existingFormatId) {
        this.existingFormatId = existingFormatId;
    }

    /**
     * This method helps to validate providername, formatname, frequency, endPoint Name
     * 
     * @return list of validation messages, empty when valid
     */
    public List<String> validate() {

        // Each failing check adds its own message, so several problems are reported together; an
        // empty list means the form is valid.
        boolean valid = true;
        List<String> validationMessages = new ArrayList<String>();
        if (validationMessages.size() > 0) {
            validationMessages.clear();
        }

        if (nameValueWidget.getText() == null || nameValueWidget.getText().isEmpty()) {
            validationMessages.add(constantsMsg.requiredProviderName());
            valid = false;
        }
        // The blank first entry has empty text, so leaving it selected counts as no format chosen;
        // the same holds for the retrieval list below.
        if (formatTypeList.getTextValue() == null || formatTypeList.getTextValue().isEmpty()) {
            validationMessages.add(constantsMsg.requiredFormatTypeName());
            valid = false;
        }
        if (retrievalTypeList.getTextValue() == null || retrievalTypeList.getTextValue().isEmpty()) {
            validationMessages.add(constantsMsg.requiredRetrievalProtocolName());
            valid = false;
        }
        // Rejects only the all-zero frequency. Example: 0 days, 0 hours and 0 minutes adds
        // defaultFrequency, while 0, 0 and 1 passes.
        if ((dayList.getSelectedItem() == 0) && (hourList.getSelectedItem() == 0) && (minuteList.getSelectedItem() == 0)) {
            validationMessages.add(constantsMsg.defaultFrequency());
            valid = false;
        }

        // Endpoint fields are checked only when a retrieval type with a value is selected, and
        // their messages are appended after the basic ones.
        if (retrievalTypeList.getSelectedItem() != null) {
            endPointWidget.getFormContainer().validate();
            List<String> validationMsg = endPointWidget.validate();
            if(validationMsg.size() > 0) {
            	for(String valMsg : validationMsg) {
            		validationMessages.add(valMsg);
            		valid = false;
            	}
            }

        }

        return validationMessages;

    }

    /**
     * Rebuilt on every call so repeated calls do not duplicate entries. It offers 365 entries, 0
     * to 364, each labelled with its own value.
     */
    private TypedListBoxWidget getDays(long selectedValue) {
    	dayList.clear();

		for (Long i = 0L; i < 365L; i++) {
			dayList.addItem(i.toString(), i);
		}
		dayList.setSelectedItem(selectedValue);
		return dayList;
    }
    
    /**
     * Same rebuild as getDays, with the 24 hours 0 to 23.
     */
    private TypedListBoxWidget getHours(long selectedValue) {
    	hourList.clear();

		for (Long i = 0L; i < 24L; i++) {
			hourList.addItem(i.toString(), i);
		}
		hourList.setSelectedItem(selectedValue);
		return hourList;
    }

    /**
     * Same rebuild as getDays, with the 60 minutes 0 to 59. initForm and new providers select 1
     * here.
     */
    private TypedListBoxWidget getMinutes(long selectedValue) {
    	minuteList.clear();

		for (Long i = 0L; i < 60L; i++) {
			minuteList.addItem(i.toString(), i);
		}
		minuteList.setSelectedItem(selectedValue);
		return minuteList;
    }
    
    /**
     * Returns true only when the whole string is one or more ASCII digits. For example, "42"
     * passes, while "" and "4a" fail.
     */
    private boolean validateNumeric(String numberValue) {
        boolean valid = true;
        if (!numberValue.matches("[0-9]+")) {
            Object[] values = new Object[] { numberValue };
            return false;
        }
        return valid;
    }

    /**
     * This method handles Window resize
     */
    @Override
    protected void onLoad() {
        super.onLoad();

        // Registered on every attach and removed on detach, so repeated attach/detach cycles keep
        // at most one window handler.
        windowRegistration = Window.addResizeHandler(new ResizeHandler() {

            public void onResize(ResizeEvent event) {
                updateScrollPanelSize();
            }
        });
    }

    /**
     * This method handles onunload
     */
    @Override
    protected void onUnload() {
        // Relies on onLoad having registered the handler; GWT calls onLoad before onUnload for an
        // attached widget.
        windowRegistration.removeHandler();
        windowRegistration = null;
        // Hides an indicator still showing for a pending format reply, so it does not stay over
        // the page after the tab is detached.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        super.onUnload();
    }

    public void setProviderListWidget(ProviderListPanel providerListWidget) {
        this.providerList = providerListWidget;
    }

    /**
     * This method assigns parent tab
     * 
     * @param parentTabContainer
     */
    public void setParentTabContainer(ProviderTabContainer parentTabContainer) {
        // Must be set before the format list changes, because the format change handler calls back
        // into this container.
        this.parentTabContainer = parentTabContainer;
    }

    /*
     * This method finds parent Tab
     * @return parentTabContainer
     */
    public ProviderTabContainer getParentTabContainer() {
        return parentTabContainer;
    }

    public void setMessageArea(MessageArea messageArea) {
        this.messageArea = messageArea;
    }

    /**
     * The returned container is replaced by initForm and buildProviderCreateForm, so callers
     * should fetch it again rather than keep it.
     */
    public EPGFormContainer getFormContainer() {
        return formContainer;
    }
}
