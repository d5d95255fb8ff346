package com.ericsson.cms.epgmgmt.client.rules;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.client.rpc.EPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.rpc.IEPGDispatchServiceAsync;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.ericsson.cms.epgmgmt.client.widget.TabbedWizard;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.HeaderPanel;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.messagearea.MessageArea;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/**
 * Base rules detail view.
 *
 */
public abstract class AbstractRulesDetailView extends Composite {

    /** Warning icon url */
    protected static final String WARNING_ICON = "cms_epgmgmt_ui/images/error.png";
    
    protected VerticalContainer mainContainer;

    protected HeaderPanel header;

    protected final MessageArea messageArea = new MessageArea();

    public static final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    public final EPGComponentMessagesWrapper messages = new EPGComponentMessagesWrapper();

    protected final IEPGDispatchServiceAsync dispatchService = EPGDispatchServiceAsync.getInstance();

    private static final int SPACING = 2;

    private static final String STYLE_NAME = "content-EPGPanel";

    protected UiRuleGroup ruleGroup;

    private BusyIndicator busyIndicator = new BusyIndicator();

    protected TabbedWizard wizard;

    private TextBoxWidget ruleName;

    private CheckBoxWidget enabled;
    
    

	protected List<String> tabLabels;

    /**
     * Add the header, and create the panel message area
     */
    public void addHeader() {
        // The container is built here, so everything that init() adds later (name row, wizard,
        // buttons) appears below the header and the message area, in that order.
        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        mainContainer.add(header);

        messageArea.reset();
        messageArea.addStyleName("epg-rule-error-messagearea");
        mainContainer.add(messageArea);

        // initWidget may run only once per Composite, so addHeader is meant to be called once,
        // from the constructor.
        initWidget(mainContainer);
    }

    /**
     * Initialize this view via {@link #initWizard()}; when updating an existing rule group, the rule group name and
     * enabled controls are rendered first.
     * 
     * @param ruleGroup The associated rule group
     */
    public void init(UiRuleGroup ruleGroup) {
        // This must be assigned before isUpdate(), which reads the rule group's key.
        this.ruleGroup = ruleGroup;

        if (isUpdate()){
            initBasicPanel();
        }
        initWizard();
    }
    
    /**
     * The name box and enabled checkbox exist only after this runs, which happens only for
     * updates; populate() and validate() read them.
     */
    private void initBasicPanel() {
        HorizontalContainer hc = new HorizontalContainer();
        hc.setSpacing(10);
        hc.getElement().getStyle().setMarginBottom(30, Style.Unit.PX);
        hc.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

        LabelWidget nameLabel = new LabelWidget(constants.rulePropertiesName());
        hc.add(nameLabel);

        ruleName = new TextBoxWidget();
        ruleName.setPlaceHolder(constants.rulePropertiesNamePlaceholder());
        // Names are capped at 50 characters in the box.
        ruleName.setMaxLength(50);
        hc.add(ruleName);

        enabled = new CheckBoxWidget(constants.epgRuleEnabled());
        hc.add(enabled);

        mainContainer.add(hc);
        // The current name and enabled state prefill the controls for editing.
        ruleName.setValue(ruleGroup.getName());
        enabled.setValue(ruleGroup.getEnabled());
    }

    /**
     * Constructor. Sets the given title on the {@link HeaderPanel} of the view panel and adds the header.
     *
     * @param headingLabel - The string label to use as the header
     * @param header - {@link HeaderPanel} provided by the view panel
     */
    public AbstractRulesDetailView(String headingLabel, HeaderPanel header) {
        // The header must be set before addHeader(), which adds it to the container.
        this.header = header;
        this.header.setLabel(headingLabel);
        addHeader();
    }

    /**
     * @param ruleGroupId - associated rule group ID
     */
    protected abstract void loadRecord(Long ruleGroupId);

    /**
     * Create the wizard and buttons.
     */
    protected void initWizard() {
        wizard = createWizard();
        mainContainer.add(wizard);
        createButtonPanel();
        // This passes true for a new rule group and false when updating an existing one.
        wizard.show(!isUpdate());
    }
    
    /**
     * Select the given tab.
     * 
     * @param tabIndex - The index of the tab to be selected.
     */
    public void setdd(int tabIndex) {
        wizard.selectTab(tabIndex);
    }

    /**
     * Create the {@link TabbedWizard} for this instance
     *
     * @return - The wizard
     */
    protected abstract TabbedWizard createWizard();

    /**
     * Create and add the buttons to the wizard
     */
    protected void createButtonPanel() {
    	// for creating a rule, it requires the createPermission;
    	// for updating a rule, it requires modifyPermission.
    	if (AuthManager.isAuthorized("EPGManager_Modify") || (AuthManager.isAuthorized("EPGManager_Create") && (ruleGroup.getKey() == null || ruleGroup.getKey() == -1))) {
	        // A key of -1 marks a new group. With only create permission, Save is offered just for
	        // that case; modify permission shows it for any group.
	        ButtonWidget saveButton = ButtonFactory.createSaveImageButton(new ClickHandler() {
	
	            @Override
	            public void onClick(ClickEvent event) {
	                // Earlier messages are cleared so that only this attempt's outcome is shown.
	                messageArea.reset();
	                if (validate()) {
	                    handleSave();
	                } else {
	                    return;
	                }
	            }
	        });
	        // Save starts hidden.
	        saveButton.setVisible(false);
	        wizard.addCommonBottomWidget(saveButton);
    	}

        ButtonWidget cancelButton = ButtonFactory.createCancelButton(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleCancel();
            }
        });
        // Cancel also starts hidden.
        cancelButton.setVisible(false);
        wizard.addCommonBottomWidget(cancelButton);
    }

    /**
     * Implementation specific logic to handle request to save data. All UI component validation has been done; this
     * should handle attempting to save whatever data is entered.
     */
    protected abstract void handleSave();

    /**
     * Implementation specific logic to handle request to cancel operation; show previous screen, reset panel etc
     */
    protected abstract void handleCancel();

    /**
     * @return - The selected tab index of the wizard's tab bar.
     */
    protected int getSelectedTab() {
        return this.wizard.getTabContainer().getTabBar().getSelectedTab();
    }

    /**
     * @param message - Set an information message
     */
    public void setInfoMessage(String message) {
        messageArea.setInfoMessage(message);
    }

    /**
     * @param message - Set an error message
     */
    public void setErrorMessage(String message) {
        messageArea.setErrorMessage(message);
    }

    /**
     * @param message - Set the html for the error message
     */
    public void setErrorHTML(String message) {
        messageArea.setErrorHTML(message);
    }

    protected boolean isUpdate() {
        // A null, zero or negative key means the group has not been saved yet, so the view is in
        // create mode.
        return ruleGroup.getKey() != null && ruleGroup.getKey() > 0;
    }

    /**
     * Show or hide the error image to indicate the specified tab has an error.
     * 
     * @param index tab index
     * @param label tab label
     * @param isShowWarning  <code>true</code> true to show the icon; false otherwise
     */
    protected void toggleTabWarningIcon(int index, String label, boolean isShowWarning) {
        // Calls made before initWizard() are ignored.
        if (wizard == null)
            return;
        
        if (isShowWarning) {
            // The label is placed into the tab's HTML as given. For example, the label "Schedule"
            // becomes a floated "Schedule" followed by a 14x14 warning image.
            String html = "<div><div style='float:left;'>@label</div><img src='@url' style='margin-left:2px;width:14px;height:14px'/></div>"
                    .replace("@label", label).replace("@url", WARNING_ICON);
            wizard.getTabContainer().getTabBar().setTabHTML(index, html);
        }
        else {
            wizard.getTabContainer().getTabBar().setTabText(index, label);
        }
    }

	public void cleanTabWarningIcon() {
		// tabLabels needs at least as many entries as the tab bar has tabs.
		for (int i = 0; i < wizard.getTabContainer().getTabBar().getTabCount(); i++) {
			toggleTabWarningIcon(i, tabLabels.get(i), false);
		}
	}

    /**
     * The list must not be empty, since get(0) is read. A single task is always true, and partner
     * ids 5, 5, 7 give false.
     */
    protected static boolean hasSameProvider(List<UIProviderTask> tasks) {
        if (tasks.size() == 1)
            return true;

        long firstProviderId = tasks.get(0).getPartnerId();
        for (int i = 1; i < tasks.size(); i++) {
            if (firstProviderId != tasks.get(i).getPartnerId())
                return false;
        }
        return true;
    }

    /**
     * @return - The {@link UiRuleGroup} record managed by this view
     */
    public UiRuleGroup getRuleGroup() {
        return ruleGroup;
    }

    protected void showBusy() {
        busyIndicator.center();
    }

    protected void hideBusy() {
        busyIndicator.hide();
    }

    protected void selectTab(int index) {
        wizard.selectTab(index);
    }
    
    /**
	 * Copies the entered rule group name and enabled state into the rule group.
	 */
    protected void populate() {
        // This copies the edited name and enabled state back into the rule group.
        ruleGroup.setName(ruleName.getText());
        ruleGroup.setEnabled(enabled.getValue());
    }
    
    /**
     * Validates that the rule group name is not blank.
     */
    protected boolean validate() {
        // The previous error is cleared first, so a corrected name no longer shows as invalid.
        ruleName.clearErrorState();
        if (StringUtils.isBlank(ruleName.getText())) {
            ruleName.setErrorState(messages.ruleGroupNameRequired());
            return false;
        }
        return true;
    }
    
}
