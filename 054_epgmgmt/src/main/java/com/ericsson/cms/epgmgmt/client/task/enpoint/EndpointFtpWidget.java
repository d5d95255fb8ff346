/*
 * Builds and drives the server-settings tab set for FTP and SFTP endpoints, on top of the folder
 * tab that EndpointFileWidget supplies. The constructor configures the standalone input widgets.
 * createDetailTab then lays out the server form, the folder/file tab and an optional retry tab,
 * and that layout step decides which rows exist and are visible. setEndPointValues copies a
 * UIEndPoint into the widgets, populateValues copies them back, and validate gathers error
 * messages while marking the failing fields on the forms. setConnectionRetry only has effect if
 * called before createDetailTab, and validation writes its marks into the forms that
 * createDetailTab builds.
 */
package com.ericsson.cms.epgmgmt.client.task.enpoint;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIEndPoint;
import com.ericsson.cms.epgmgmt.client.model.UIEndPointEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EndpointCategory;
import com.ericsson.cms.epgmgmt.client.task.IEndPointWidget;
import com.ericsson.cms.epgmgmt.client.utils.Validators;
import com.ericsson.cms.epgmgmt.client.utils.WidgetUtils;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.HorizontalSpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.PasswordTextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.SpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextAreaWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TypedListBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.ValueChangedListener;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.IValueConverter;
import com.sysavio.neptune.widgettoolkit.client.widget.datatype.converter.StringConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one endpoint's widgets; the forms and the file widget are created lazily when the detail
 * tab is built, and stay null before that.
 */
public class EndpointFtpWidget implements IEndPointWidget
{
    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    
    private static final String LABEL_WIDTH = "120px";
    
    /**
     * Upper bound on the trimmed key text length, checked only when an SFTP endpoint authenticates
     * by key.
     */
    private static final int MAX_LENGHT_OF_KEY = 2048;
    
    /**
     * Item value of the auth-type list; compared with UIEndPoint.getAuthType() and written back by
     * populateValues.
     */
    private static final String BY_PASS = "ByPass";

    private static final String BY_KEY = "ByKey";
    
    private static final String AUTHKEY_LABEL_STYLE = "epg-authkey-label";

    private final TextBoxWidget serveripValueWidget = new TextBoxWidget();
    
    /**
     * Built with the bounds 10 and 99999; an update with no stored port gets 21 or 22 as its value
     * in createServerTab.
     */
    private final SpinnerWidget portValueWidget = new HorizontalSpinnerWidget(10, 99999);

    private final TextBoxWidget useridValueWidget = new TextBoxWidget();
    
    private final PasswordTextBox pwdValueWidget = new PasswordTextBoxWidget();
	
	private TypedListBoxWidget<String> authTypeList;
    
    private TextAreaWidget authKey;
    
    /**
     * Shown as its own row above the key text area and hidden or shown together with it.
     */
    private final LabelWidget authKeyLabel = new LabelWidget(this.constants.authByKey());
    
    private SpinnerWidget retryCountWidget;
    
    private SpinnerWidget retryIntervalWidget;

    /**
     * Matched case-insensitively against the SFTP name to choose between the SFTP layout (auth
     * type, key) and the FTP layout (passive and SSL checkboxes).
     */
    private String selectedEndPointName = UIEndPointEnum.FILE.name();

    /**
     * Backup changes the folder tab label, and it removes the retry tab and the retry checks.
     */
    private EndpointCategory type;
    

    private final UIEndPoint uiEndPoint;
    
    /**
     * Read only in createServerTab, to decide whether a default port is filled in.
     */
    private boolean isUpdate;
    
    private EndpointFileWidget fileWidget;

    private MultiColumnForm serverForm;

    private final CheckBoxWidget isPassiveMode = new CheckBoxWidget();
    
    private final CheckBoxWidget isSslMode = new CheckBoxWidget();
    
    /**
     * Stays null when no retry tab is built, which validateRetrySettings takes as the signal to
     * skip.
     */
    private MultiColumnForm retryForm;
    
    /**
     * Read only while createFtpSettingTab runs, so changes made after the tab is built are
     * ignored.
     */
    private boolean enableConnectionRetry = true;
    
    public EndpointFtpWidget(UIEndPoint uiEndPoint, String selectedEndPointName, EndpointCategory type, boolean isUpdate) 
    {
        this.uiEndPoint = uiEndPoint;
        this.selectedEndPointName = selectedEndPointName;
        this.type = type;
        this.isUpdate = isUpdate;
        // Widgets are configured here, ahead of any layout, so the form-building methods can add
        // them directly.
        initForm();
    }
    
    private void initForm()
    {
        this.serveripValueWidget.setMaxLength(100);
        this.portValueWidget.setTextBoxStyle("epg-form-short-field");
        this.useridValueWidget.setMaxLength(20);
        this.useridValueWidget.setHelpInfo(this.constants.userIdTip());
        this.pwdValueWidget.setMaxLength(100);
        createAuthTypeListWidget();
        createAuthKeyWidget();
        // The count listener refers to the interval widget created next; that is only safe because
        // the listener fires after construction.
        createRetryCountWidget();
        createRetryIntervalWidget();
    }
    
    private void createAuthKeyWidget()
    {
        this.authKey = new TextAreaWidget();
        this.authKey.addStyleName("epg-auth-key");
        this.authKey.setUploadFileInfo(2, ".key|.txt|*.*",
                constants.taskEndpointTypeImportKeyTip());
    }
    
    private void createAuthTypeListWidget()
    {
    	this.authTypeList = new TypedListBoxWidget<String>((IValueConverter)new StringConverter());
    	this.authTypeList.addItem(this.constants.byPassword(), BY_PASS);
    	this.authTypeList.addItem(this.constants.byKey(), BY_KEY);
        this.authTypeList.setWidth(EndpointFtpWidget.LABEL_WIDTH);

    	this.authTypeList.addValueChangeHandler(new ValueChangeHandler<String>()
        {
            @Override
            public void onValueChange(ValueChangeEvent<String> event)
            {
                // Selecting ByPass hides the key rows and shows the password row; any other value
                // does the opposite.
                boolean value = BY_PASS.equals(event.getValue());
                setVisibleForAuthKeyWidget(!value);
                setVisibleForPasswordRow(value);
            }
        });
    }
    
    private void createRetryCountWidget()
    {
        // Count range 0 to 3; the help text is given the same maximum of 3.
        this.retryCountWidget = new HorizontalSpinnerWidget(0, 3);
        this.retryCountWidget.setHelpInfo(this.constantsMsg
                .retryCountTip(3));
        this.retryCountWidget.addValueChangedListener(new ValueChangedListener<Integer>()
        {

            @Override
            public void onChanged(Integer changedValue)
            {
                // Keeps count and interval both zero or both positive: setting the count to 0
                // while the interval is 5 drops the interval to 0, and setting the count to 2
                // while the interval is 0 raises it to 1. Once one side is adjusted the other
                // listener's conditions no longer hold, so the pair settles.
                if (changedValue == 0
                        && retryIntervalWidget.getValue() > 0)
                {
                    retryIntervalWidget.setValue(0);
                }
                if (changedValue > 0
                        && retryIntervalWidget.getValue() == 0)
                {
                    retryIntervalWidget.setValue(1);
                }

            }
        });

    }

    private void createRetryIntervalWidget()
    {
        // Interval range 0 to 10, matching the maximum passed to the help text.
        this.retryIntervalWidget = new HorizontalSpinnerWidget(
                0,
                10);
        this.retryIntervalWidget.setHelpInfo(this.constantsMsg
                .retryDelayTip(10));
        this.retryIntervalWidget.addValueChangedListener(new ValueChangedListener<Integer>()
        {

            @Override
            public void onChanged(Integer changedValue)
            {
                // Mirror of the count listener: an interval of 0 forces the count to 0, and a
                // positive interval lifts a zero count to 1.
                if (changedValue == 0
                        && retryCountWidget.getValue() > 0)
                {
                    retryCountWidget.setValue(0);
                }
                if (changedValue > 0
                        && retryCountWidget.getValue() == 0)
                {
                    retryCountWidget.setValue(1);
                }

            }
        });

    }
    
    protected TabContainer createFtpSettingTab()
    {
        final TabContainer tab = new TabContainer();
        tab.setWidth("370px");
        tab.setHeight("100%");
        // Must run before the server form is added below, since it creates serverForm.
        createServerTab();
        tab.add(this.serverForm, this.constants.serverTabLabel());

        // Backup endpoints get a different label for the same folder/file tab.
        String folderTabLabel = this.type == EndpointCategory.Backup ? this.constants.backupFolderTabLabel()
                : this.constants.folderTabLabel();
        tab.add(createFolderFileTab(), folderTabLabel);
        // When this branch is skipped, retryForm stays null, and the retry widgets are never shown
        // or validated.
        if (this.type != EndpointCategory.Backup && enableConnectionRetry)
        {
            MultiColumnForm retryConfig = createRetryTab();
            tab.add(retryConfig, this.constants.retryTabLabel());
        }

        // Opens on the server tab, which is always added first.
        tab.selectTab(0);
        return tab;

    }

    protected MultiColumnForm createRetryTab()
    {
        // Single-column form: one label and one spinner per row.
        this.retryForm = new MultiColumnForm(1);
        retryForm.addField(new LabelWidget(this.constants.retryCountLabel()),
                this.retryCountWidget);
        LabelWidget label =  new LabelWidget(this.constants.retryDelayLabel());
        retryForm.addField(label,
                this.retryIntervalWidget);
        retryForm.setLabelWidth(0, EndpointFtpWidget.LABEL_WIDTH);
        return retryForm;

    }
    
    protected EndpointFileWidget createFolderFileTab()
    {
        // Each call replaces the file widget, so populateValues and validate use the one from the
        // latest tab build.
        this.fileWidget = new EndpointFileWidget(this.uiEndPoint, this.type);
        fileWidget.createDetailTab();
        return fileWidget;
    }
    
    protected void createServerTab()
    {
        this.serverForm = new MultiColumnForm();
        this.serverForm.addField(new LabelWidget(this.constants.serverip()), this.serveripValueWidget, true);
        this.serverForm.addField(new LabelWidget(this.constants.port()), this.portValueWidget, true);
        this.serverForm.addField(new LabelWidget(this.constants.userid()), this.useridValueWidget, true);

        // Inserts the auth and password rows after user id, before the label width is applied to
        // the form.
        createFtpPasswordUI();
        this.serverForm.setLabelWidth(0, EndpointFtpWidget.LABEL_WIDTH);
        // Defaults apply only in update mode and only when the stored port is 0 or negative: 21 is
        // set first, then replaced by 22 when the endpoint name equals SFTP ignoring case.
        if (this.isUpdate)
        {
            if (uiEndPoint.getPort() <= 0)
            {
                // default ports: 21 for FTP, 22 for SFTP
                this.portValueWidget.setValue(21);
                this.portValueWidget.setDefaultValue(21);
                if (this.selectedEndPointName.equalsIgnoreCase(UIEndPointEnum.SFTP.name()))
                {
                    this.portValueWidget.setValue(22);
                    this.portValueWidget.setDefaultValue(22);
                }
            }
        }
    }
    
	private void createFtpPasswordUI()
	{
		// Case-insensitive literal match, so "SFTP" or "Sftp" also selects the SFTP layout.
		boolean sftp = "sftp".equalsIgnoreCase(this.selectedEndPointName);
		boolean byKey = false;
		if (sftp)
		{
			this.serverForm.addField(new LabelWidget(this.constants.authType()), this.authTypeList);
			// Falls back to password auth when there is no endpoint model or its auth type is
			// anything other than ByKey.
			byKey = this.uiEndPoint != null && BY_KEY.equals(this.uiEndPoint.getAuthType());
			this.authTypeList.setSelectedItem(byKey ? BY_KEY : BY_PASS);

			// The key label is added as a row with no input, and the key text area follows as its
			// own row.
			this.serverForm.addEmptyField(this.authKeyLabel, true);
			this.authKeyLabel.addStyleName(AUTHKEY_LABEL_STYLE);
			this.authKey.setHelpInfo(this.constants.authKeyHelp());
			this.serverForm.addField(this.authKey);

		}
		LabelWidget passwdLabel = new LabelWidget(this.constants.password());

		this.serverForm.addField(passwdLabel, this.pwdValueWidget);

		// Passive and SSL checkboxes exist only in the FTP layout; their values are still read by
		// populateValues in both cases.
		if (!sftp)
		{
		    this.isPassiveMode.setHelpInfo(this.constants.isPassiveModeTip());
		    this.isPassiveMode.setText(this.constants.isPassiveModeLabel());
		    this.serverForm.addField(new LabelWidget(), this.isPassiveMode);
            
		    this.isSslMode.setHelpInfo(this.constants.isSslModeTip());
            this.isSslMode.setText(this.constants.isSslModeLabel());
            this.serverForm.addField(new LabelWidget(), this.isSslMode);
		}
		
		// Resulting rows: FTP hides the key rows and shows the password; SFTP by key shows the key
		// and hides the password; SFTP by password shows the password and hides the key.
		setVisibleForAuthKeyWidget(byKey);
		setVisibleForPasswordRow(!sftp || !byKey);
	}
	
	/**
	 * Both key rows are toggled together so the label never shows without its text area.
	 */
	private void setVisibleForAuthKeyWidget(boolean b)
	{
		this.serverForm.setRowVisible(this.authKeyLabel, b);
		this.serverForm.setRowVisible(this.authKey, b);
	}
	
	private void setVisibleForPasswordRow(Boolean visible)
	{
		this.serverForm.setRowVisible(this.pwdValueWidget, visible);
	}
	
	@Override
	public void setEndPointValues()
	{
		// With no model the widgets keep their constructor and layout defaults.
		if (this.uiEndPoint == null)
		{
			return;
		}

		this.pwdValueWidget.setText(this.uiEndPoint.getPassword());
		this.useridValueWidget.setText(this.uiEndPoint.getUserName());
		this.serveripValueWidget.setText(this.uiEndPoint.getServerIp());
		this.portValueWidget.setValue(this.uiEndPoint.getPort());
        this.retryCountWidget.setValue(this.uiEndPoint.getRetryCount());
        this.isPassiveMode.setValue(this.uiEndPoint.isPassiveMode());
        this.isSslMode.setValue(this.uiEndPoint.isSslFtp());
        this.retryIntervalWidget.setValue(this.uiEndPoint.getRetryInterval());
		// For SFTP the auth type is selected from the model; any value other than ByKey selects
		// password auth.
		if (UIEndPointEnum.isSFTP(this.selectedEndPointName))
		{
			if (BY_KEY.equals(this.uiEndPoint.getAuthType()))
			{
				this.authTypeList.setSelectedItem(BY_KEY);
				this.authKey.setText(this.uiEndPoint.getAuthKey());
			}
			else
			{
				this.authTypeList.setSelectedItem(BY_PASS);
				this.pwdValueWidget.setText(this.uiEndPoint.getPassword());
			}
		}
	}

	@Override
	public void populateValues(UIEndPoint retrievalDetails)
	{
		// Every field is written back whatever the protocol, so FTP endpoints also receive the key
		// text and the list's current auth type.
		retrievalDetails.setPassword(this.pwdValueWidget.getValue());
		retrievalDetails.setPort(this.portValueWidget.getValue());
		// Server and user values are trimmed; the password is stored exactly as typed.
		retrievalDetails.setServerIp(this.serveripValueWidget.getValue().trim());
		retrievalDetails.setUserName(this.useridValueWidget.getValue().trim());
		retrievalDetails.setAuthKey(this.authKey.getText().trim());
		retrievalDetails.setAuthType(this.authTypeList.getSelectedItem());
		retrievalDetails.setPassiveMode(this.isPassiveMode.getValue());
		retrievalDetails.setSslFtp(this.isSslMode.getValue());
		retrievalDetails.setRetryCount(this.retryCountWidget.getValue());
		retrievalDetails.setRetryInterval(this.retryIntervalWidget.getValue());
		// File settings are copied only once the folder tab has been built.
		if (this.fileWidget != null)
		{
		    this.fileWidget.populateValues(retrievalDetails);
		}
	}

    public String getSelectedEndPointName()
    {
        return selectedEndPointName;
    }
    
    @Override
    public List<String> validate()
    {
        // Clears old marks first, so only the errors from this pass remain on the server form.
        if (this.serverForm != null)
        {
            this.serverForm.clearErrorMessage();
        }
        List<String> validationMessages = new ArrayList<String>();
        // Server errors come before file errors, so the message order follows the tab order.
        validationMessages.addAll(validateFtpSettings());
        if (this.fileWidget != null)
        {
            validationMessages.addAll(this.fileWidget.validate());
        }
        return validationMessages;
    }
    
    
    public List<String> validateFtpSettings()
    {
        List<String> validationMessages = new ArrayList<String>();
        // The host format check runs only when checkRequired reports that a value is present,
        // which avoids two messages for an empty field.
        if (WidgetUtils.checkRequired(this.serverForm,
                this.serveripValueWidget, this.constantsMsg.requiredIPAddress(), validationMessages))
        {
            WidgetUtils.addErrorMessage(!Validators.validateHostAddress(this.serveripValueWidget.getText().trim()),
                    this.serverForm, this.serveripValueWidget,
                    this.constantsMsg.ipAddressNotValid(), validationMessages);
        }
        
        // Ports of 0 or below are rejected even though the spinner is built with a lower bound of
        // 10.
        if (this.portValueWidget.getValue() <= 0)
        {
            WidgetUtils.addErrorMessage(true, this.serverForm, this.portValueWidget,
                    this.constantsMsg.invalidPortNumber(), validationMessages);
        }
        
        if (WidgetUtils.checkRequired(this.serverForm,
                this.useridValueWidget, this.constantsMsg.requiredUserName(), validationMessages))
        {
            WidgetUtils.checkAnd(this.serverForm, this.useridValueWidget,
                    this.constantsMsg.invalidUserName(), validationMessages);
        }
        
        // A password that contains '&' is rejected; the message is both returned and marked on the
        // password row.
        if (!this.pwdValueWidget.getText().isEmpty()
                && this.pwdValueWidget.getText().indexOf('&') != -1)
        {
            validationMessages.add(this.constantsMsg.invalidPassword());
            this.serverForm.setErrorMessage(this.pwdValueWidget,
                    this.constantsMsg.invalidPassword());
        }
        
        validationMessages.addAll(validateRetrySettings());
        validationMessages.addAll(validateSftpKeySettings());
        
        return validationMessages;
    }
    
    private List<String> validateSftpKeySettings()
    {
        List<String> validationMessages = new ArrayList<String>();
        
        // Key checks apply only to SFTP with ByKey selected; an empty key and a key longer than
        // 2048 trimmed characters each raise their own message, so a 2049-character key fails only
        // the length check.
        if (UIEndPointEnum.SFTP.toString().equalsIgnoreCase(this.selectedEndPointName) && this.authTypeList.getSelectedItem().equals(BY_KEY))
        {
            WidgetUtils.addErrorMessage(authKey.getText().trim().isEmpty(), this.serverForm, this.authKey,
                    this.constantsMsg.requiredAuthKey(), validationMessages);
            WidgetUtils.addErrorMessage(authKey.getText().trim().length() > MAX_LENGHT_OF_KEY, this.serverForm, this.authKey,
                    this.constantsMsg.authKeyOutOfRange(), validationMessages);
        }
        
        return validationMessages;
    }
    
        private List<String> validateRetrySettings()
        {
        List<String> validationMessages = new ArrayList<String>();

        // the retry tab is not created for backup endpoints or when connection retry is disabled
        if (this.type == EndpointCategory.Backup || this.retryForm == null)
        {
            return validationMessages;
        }
        
        // The retry form keeps its own error marks, which validate() does not clear, so they are
        // cleared here.
        this.retryForm.clearErrorMessage();

        // A positive count with a zero interval is an error; for example, count 2 with interval 0
        // adds retryIntervalPositive. The listeners normally prevent this, but the check still
        // catches it.
        if (this.retryCountWidget.getValue() > 0)
        {
            boolean illegalInterval = this.retryIntervalWidget.getValue() == 0;
            WidgetUtils.addErrorMessage(illegalInterval, this.retryForm,
                    this.retryIntervalWidget,
                    this.constantsMsg.retryIntervalPositive(), validationMessages);
        }

        return validationMessages;
    }
    @Override
    public void clearVaildationError()
    {
        // Each form is cleared only if it has been built, so this is safe to call before
        // createDetailTab.
        if (this.fileWidget!=null)
        {
            this.fileWidget.clearVaildationError();
        }
        
        if (this.serverForm != null)
        {
            this.serverForm.clearErrorMessage();
        }
        
        if (this.retryForm != null)
        {
            this.retryForm.clearErrorMessage();;
        }
        
    }

    @Override
    public void refreshExportToFolder(boolean isExportToFolder)
    {
        // Forwarded only after the folder tab exists; before then the flag is dropped.
        if (this.fileWidget != null)
        {
            this.fileWidget.refreshExportToFolder(isExportToFolder);
        }

    }

    @Override
    public Widget createDetailTab()
    {
        // Builds a fresh tab set on each call, replacing the forms and the file widget that the
        // other methods use.
        return createFtpSettingTab();
    }

    /**
     * Takes effect only for tab sets built after this call.
     */
    public void setConnectionRetry(boolean enabled)
    {
        this.enableConnectionRetry = enabled;
    }
}
