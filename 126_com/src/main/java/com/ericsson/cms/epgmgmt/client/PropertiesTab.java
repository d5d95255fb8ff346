/*
 * Shows and saves the plugin properties for one provider in a GWT tab. setPropertiesTab asks the
 * provider service for the provider, reads its format id and passes it to buildUIForm, which
 * rebuilds mainPanel with the message panels, the PluginPropertiesForm and a save button. onSave
 * sends the form's values to the plugin manager service, then on success calls setPropertiesTab
 * again to reload the same provider. mainPanel, buttonsPanel, the success and error panels, the
 * busy indicator and currentProviderId are shared by these steps, so the constructor must run
 * before setPropertiesTab, and setPropertiesTab before any save.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentConstants;
import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.ericsson.cms.epgmgmt.client.model.UIPluginProperty;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGManagerProviderServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerService;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGPluginManagerServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.TextBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.RoundedDisclosureContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;
import java.util.Map;

/**
 * UI Panel for Properties Tab.
 */
public class PropertiesTab extends Composite implements IProviderTab {

	/**
	 * Message and constant bundles are produced by GWT deferred binding from their interfaces.
	 */
	private EPGComponentMessages constantsMsg = GWT
			.create(EPGComponentMessages.class);

	private EPGComponentConstants constants = GWT
			.create(EPGComponentConstants.class);

	/**
	 * Async proxy for the plugin manager service, used only by onSave to persist property values.
	 */
	private IEPGPluginManagerServiceAsync pluginManagerService = GWT
			.create(IEPGPluginManagerService.class);

	private static final String STYLE_DISCLOSURE_CONTAINER = "sites-basicTab-disclosureContainer";
	private static final String STYLE_HEAD = "sites-partnerTab-properties-head";
	private static final String STYLE_BODY = "sites-partnerTab-properties-body";
	private static final String STYLE_TEXTBOX = "sites-partnerTab-properties-textbox";
	private static final String STYLENAME_CONTENT = "content";
	private static final String STYLE_SCROLL_CONTAINER = "sites-basicTab-scrollContainer";

	private RoundedDisclosureContainer pluginPropertiesDisclosurePanel;

	private BusyIndicator busyIndicator = new BusyIndicator();
	
	/**
	 * Async proxy for the provider service, used to look up the provider and its format details.
	 */
	private IEPGManagerProviderServiceAsync providerService = GWT
			.create(IEPGManagerProviderService.class);

	private FlexTableContainer table = new FlexTableContainer();

	private ProviderTree providerTree;
	private NeptuneSecurity security;
	private LabelWidget pluginMsgLabel;
	private LabelWidget pluigSelectMsgLabel;
	private VerticalContainer mainPanel;
	private LabelWidget propertyNameWidget = new LabelWidget();

	private TextBoxWidget propertyValueWidget;

	private PluginPropertiesForm pluginProperties;
	private DockPanel horzPanel;
	private ScrollPanel scrollPanel;
	protected Scheduler.ScheduledCommand resizeCommand;

	private HorizontalPanel buttonsPanel;

	private ButtonWidget saveButton;
	/**
	 * Created once and re-added to mainPanel on every rebuild, so messages always appear above the
	 * form.
	 */
	private final SuccessPanel successPanel;
	private final ErrorPanel errorPanel;

	private Long existingFormatid = 0L;

	/**
	 * Remembered so a successful save can reload the same provider.
	 */
	private Long currentProviderId;

	/**
	 * Constructor.
	 *
	 * @param info
	 *            the info
	 * @param providerTree
	 *            the provider tree
	 */
	public PropertiesTab(Map<String, String> info, ProviderTree providerTree) {
		// The tab starts out holding only the empty properties form; the full layout is built
		// later by buildUIForm once a format id is known.
		this.providerTree = providerTree;

		successPanel = new SuccessPanel();
		errorPanel = new ErrorPanel();

		security = NeptuneApplication.getApplication().getSecurity();
		mainPanel = new VerticalContainer();
		pluginMsgLabel = new LabelWidget(constants.providerDisplayMsg());
		pluigSelectMsgLabel = new LabelWidget(constants.pluginDisplayMsg());
		buttonsPanel = new HorizontalPanel();

		pluginProperties = new PluginPropertiesForm();
		mainPanel.add(pluginProperties);
		initWidget(mainPanel);
	}

	/**
	 * Sets the properties tab.
	 *
	 * @param providerId
	 *            the new properties tab
	 */
	public void setPropertiesTab(final Long providerId) {

		security = NeptuneApplication.getApplication().getSecurity();
		pluginMsgLabel = new LabelWidget(constants.providerDisplayMsg());
		// A fresh buttonsPanel is created here, and buildUIForm later adds the save button to it
		// and places it in mainPanel.
		buttonsPanel = new HorizontalPanel();

		currentProviderId = providerId;
		getFormatIDForProvider(providerId);
	}

	/**
	 * Gets the format id for provider.
	 *
	 * @param providerId
	 *            the provider id
	 */
	private void getFormatIDForProvider(final Long providerId) {
		busyIndicator.center();
		// The call is asynchronous, so this method returns before the form is rebuilt; the busy
		// indicator covers the wait.
		providerService.getProvider(providerId,
				new NeptuneAsyncCallback<UIProvider>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {
						// On failure the whole panel is replaced by the error panel showing the
						// exception's localized text.
						mainPanel.clear();
						clearMessagePanel();
						mainPanel.add(errorPanel);
						errorPanel.showMessage(caught.getLocalizedMessage());
						busyIndicator.hide();
					}

					@Override
					public void onNeptuneSuccess(UIProvider uiProvider) {

						// When the provider or its format details are null, nothing is rebuilt and
						// the current content stays as it was.
						if ((uiProvider != null)
								&& (uiProvider.getFormatDetails() != null)) {

							// The same format id is given to the form both to load its properties
							// and to keep for the later save.
							pluginProperties.setPluginPropertie(uiProvider
									.getFormatDetails().getId());
							pluginProperties.setFormatID(uiProvider
									.getFormatDetails().getId());

							buildUIForm(uiProvider.getFormatDetails().getId());
							busyIndicator.hide();
						}
						busyIndicator.hide();
					}

				});
	}

	/**
	 * Builds the ui form.
	 *
	 * @param formatID
	 *            the format id
	 */
	private void buildUIForm(Long formatID) {

		// Clearing first and then re-adding the message panels keeps repeated loads from stacking
		// widgets.
		mainPanel.clear();
		clearMessagePanel();
		mainPanel.add(successPanel);
		mainPanel.add(errorPanel);
		// A format id of 0 or below means no plugin format is set, so a prompt label is shown
		// instead of the form.
		if (formatID > 0) {

			pluginPropertiesDisclosurePanel = new RoundedDisclosureContainer(
					new LabelWidget(constants.properties()), true);
			pluginPropertiesDisclosurePanel
					.addStyleName(STYLE_DISCLOSURE_CONTAINER);
			pluginPropertiesDisclosurePanel.setContent(pluginProperties);
			mainPanel.add(pluginPropertiesDisclosurePanel);
			// A new save button is made on each build; the old one was already removed when
			// clearMessagePanel cleared buttonsPanel.
			saveButton = new ButtonWidget(constants.buttonLabelSave(),
					new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
							onSave();
						}
					});
			saveButton.addStyleDependentName("commit-button");

			buttonsPanel.add(saveButton);
			// Enables or disables the button from the user's permissions before it is shown.
			isButtonVisible();
			mainPanel.add(buttonsPanel);
		} else {
			mainPanel.add(pluigSelectMsgLabel);
		}
	}

	/**
	 * Gets the display name.
	 *
	 * @return the display name
	 */
	@Override
	public String getDisplayName() {

		return constants.pluginPropertiesDisplayMsgTab();
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return "PluginProperties";
	}

	private void onSave() {
		// Values are read from the form before any panel is cleared or the busy indicator shown.
		List<UIPluginProperty> uiPluginList = pluginProperties
				.setPluginPropertiesForm();

		clearMessagePanel();

		busyIndicator.center();
		pluginManagerService.savePluginProperties(
				pluginProperties.getFormatID(), uiPluginList,
				new NeptuneAsyncCallback<List<String>>() {

					@Override
					public void onNeptuneFailure(Throwable caught) {

						// For example "A<BR>B" gives two messages, "A" and "B"; the limit of -1
						// keeps trailing empty entries, so "A<BR>" gives "A" and "". A null
						// message gives an empty array and falls back to the localized message
						// below.
						String errMsg = caught.getMessage();
						// The server joins several error messages with <BR>
						String[] errmsglist = (errMsg != null) ? errMsg.split(
								"\\<BR>", -1) : new String[0];
						for (int i = 0; i < errmsglist.length; i++) {
							errorPanel.addMessage(errmsglist[i]);
						}

						if (errmsglist.length <= 0) {
							errorPanel.showMessage(caught.getLocalizedMessage());
						}
						// clearMessagePanel removed the save button from buttonsPanel, so it is
						// added back here to let the user retry.
						buttonsPanel.add(saveButton);

						busyIndicator.hide();
					}

					@Override
					public void onNeptuneSuccess(List<String> result) {
						successPanel.showMessage(constantsMsg
								.propertiesUpdatedSuccessfully());
						// Reloads the provider and rebuilds the form with the same id that was
						// loaded before the save.
						setPropertiesTab(currentProviderId);
						busyIndicator.hide();
					}
				});
	}

	private void isButtonVisible() {
		// The button is disabled only when the user holds neither EPGManager_Create nor
		// EPGManager_Modify; either one is enough to enable it.
		if (!ClientAuthorizationManager
				.isAuthorized(new String[] { "EPGManager_Create" })
				&& !ClientAuthorizationManager
						.isAuthorized(new String[] { "EPGManager_Modify" })) {
			saveButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
		}
	}

	/**
	 * Besides resetting both message panels, this also empties buttonsPanel, so any caller that
	 * still needs the save button must add it again.
	 */
	public void clearMessagePanel() {
		errorPanel.reset();
		successPanel.reset();
		buttonsPanel.clear();
	}

	protected void resizeRightScrollPanel() {
		int width = Window.getClientWidth() - 385;
		int height = Window.getClientHeight() - 340;
		scrollPanel.setPixelSize(width, height);
		horzPanel.setPixelSize(width, height);
	}

	public Long getFormatId() {
		return existingFormatid;
	}

	private void setExistingFormatid(Long formatid) {
		this.existingFormatid = formatid;
	}

	/**
	 * Selection needs no handling here; content loads only through setPropertiesTab.
	 */
	@Override
	public void setSelected(boolean selected) {
	}
}
