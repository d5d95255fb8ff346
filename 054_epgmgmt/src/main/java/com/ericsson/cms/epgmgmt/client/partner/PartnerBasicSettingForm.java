/*
 * Edits a partner's basic settings in a MultiColumnForm with an ID row on top: name, enabled flag,
 * contact, email, email-alert flag and, for providers only, an expired data days spinner. The
 * constructor builds the widgets, wires the alert confirmation and then fills them from the model
 * through loadModel. populateModel copies widget values back into the same UIPartner object.
 * validateField checks the values and marks errors on the form. The model reference is shared with
 * the caller and replaced by loadModel or setPartner.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentMessagesWrapper;
import com.ericsson.cms.epgmgmt.client.model.PartnerConstantUtils;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.enumeration.PartnerType;
import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.ericsson.cms.epgmgmt.client.utils.Validators;
import com.ericsson.cms.epgmgmt.client.widget.MultiColumnForm;
import com.ericsson.cms.epgmgmt.client.widget.basic.CheckBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.HorizontalSpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.SpinnerWidget;
import com.ericsson.cms.epgmgmt.client.widget.basic.TextBoxWidget;
import com.ericsson.cms.epgmgmt.client.widget.popups.PopupBuilder;
import com.ericsson.cms.epgmgmt.shared.CallbackAction;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.util.ArrayList;
import java.util.List;

public class PartnerBasicSettingForm extends Composite {
    /**
     * Edited in place: populateModel writes into this same object and returns it.
     */
    private UIPartner model;

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();
    private final EPGComponentMessagesWrapper constantsMsg = new EPGComponentMessagesWrapper();
    // ui components
    private final IdWidget idWidget = new IdWidget();
    private final TextBoxWidget nameValueWidget = new TextBoxWidget();
    private final TextBoxWidget contactValueWidget = new TextBoxWidget();
    private final TextBoxWidget emailValueWidget = new TextBoxWidget();
    /**
     * Spinner bounds are 1 to 999; it is only placed in the form for providers, but populateModel
     * reads it for every partner type.
     */
    private final SpinnerWidget expriedDaysBox = new HorizontalSpinnerWidget(1, 999);
    private final CheckBoxWidget isEnabled = new CheckBoxWidget(constants.enable());
    private final CheckBoxWidget isAlert = new CheckBoxWidget(constants.emailAlert());

    private MultiColumnForm formTable;

    public PartnerBasicSettingForm(UIPartner model) {
        this.model = model;
        // initForm runs first because it builds formTable, which validateField and
        // clearValidationError use, and it reads the partner type from the model set just above.
        initForm();
        bindEventHandler();

        loadModel(model);
    }

    private void bindEventHandler() {
        isAlert.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // Only checking the box asks for confirmation; unchecking does not.
                if (isAlert.getValue()) {
                    String partnerLabel = constants.getString(model.getPartnerType().getLocalizeKey());
                    String message = constantsMsg.emailAlertConfirmMsg(partnerLabel);

                    // Cancelling the confirmation unchecks the box again, so alerts stay on only
                    // when confirmed.
                    CallbackAction cancelAction = new CallbackAction() {
                        @Override
                        public void doAction() {
                            isAlert.setValue(false);
                        }
                    };

                    PopupBuilder.confirmWithCancelAction(message, cancelAction);
                }
            }
        });
    }

    private void initForm() {
        // Decides the name label and whether the expired data days field is added.
        boolean isProvider = (model.getPartnerType() == PartnerType.Provider);

        // maximum input lengths
        nameValueWidget.setMaxLength(50);
        contactValueWidget.setMaxLength(50);
        emailValueWidget.setMaxLength(100);
        emailValueWidget.setMaxLength(100);

        formTable = new MultiColumnForm(2);
        // The ID row is bound before any other field, so it comes first in the form.
        idWidget.bindForm(formTable);

        // required field
        LabelWidget widget = new LabelWidget(isProvider ? constants.providerName() : constants.receiverName());
        formTable.addField(widget, nameValueWidget, true);
        formTable.addField(isEnabled, false);

        widget = new LabelWidget(constants.partnerContact());
        formTable.addField(widget, contactValueWidget);

        // isAlert
        isAlert.setHelpInfo(constantsMsg.emailAlertTips(model.getPartnerType().name()));
        widget = new LabelWidget();
        formTable.addField(widget, isAlert);

        widget = new LabelWidget(constants.partnerEmail());
        formTable.addField(widget, emailValueWidget);

        if (isProvider) {
            widget = new LabelWidget(constants.providerExpiredDataDays());
            expriedDaysBox.setHelpInfo(constantsMsg.providerExpiredDayTip());
            // This initial 31 is replaced when the constructor calls loadModel, which sets the
            // model's value or 93.
            expriedDaysBox.setValue(31);
            formTable.addField(widget, expriedDaysBox, true);
        }

        formTable.setLabelWidth(0, "160px");
        formTable.setLabelWidth(1, "160px");
        formTable.setValueWidth(0, "180px");
        
        super.initWidget(formTable);
    }

    public void loadModel(UIPartner model) {
        this.model = model;
        // Visibility follows the numeric ID, while the text shown comes from the UUID.
        idWidget.setVisible(model.getId() > 0);
        idWidget.setValue(model.getUuid());
        isEnabled.setValue(model.isActive());
        nameValueWidget.setValue(model.getName());
        contactValueWidget.setValue(model.getContact());
        emailValueWidget.setValue(model.getEmail());

        // A missing value defaults to 93; a stored value that is not an integer makes parseInt
        // throw NumberFormatException.
        String value = model.getExpiredDataDay() == null ? String.valueOf(93) : model.getExpiredDataDay();
        expriedDaysBox.setValue(Integer.parseInt(value));

        isAlert.setValue(model.isAlert());
    }

    public UIPartner populateModel() {
        model.setActive(isEnabled.getValue());
        model.setName(nameValueWidget.getValue());
        model.setContact(contactValueWidget.getValue());
        model.setEmail(emailValueWidget.getValue());
        // The spinner value is stored as a string, e.g. 31 becomes "31", for every partner type.
        model.setExpiredDataDay(Integer.toString(expriedDaysBox.getValue()));
        model.setAlert(isAlert.getValue());

        return model;
    }

    public List<String> validateField() {
        // Clears earlier markers so only errors from this run remain.
        formTable.clearErrorMessage();
        List<String> validationMessages = new ArrayList<String>();
        // Blank means empty or whitespace only; the message names the partner type.
        if (StringUtils.isBlank(nameValueWidget.getText())) {
            validationMessages.add(constantsMsg.requiredPartnerName(PartnerConstantUtils.getPartnerType(model)));
            formTable.setErrorMessage(nameValueWidget, constantsMsg.requiredPartnerName(PartnerConstantUtils.getPartnerType(model)));
        }
        // empty email is allowed
        if (StringUtils.isNotBlank(emailValueWidget.getText())) {
            String[] emails = emailValueWidget.getText().split("[;,]");
            for (String email : emails) {
                if (StringUtils.isNotBlank(email)) {
                    if (!Validators.validateEmail(email)) {
                        validationMessages.add(constantsMsg.invalidEmail());
                        formTable.setErrorMessage(emailValueWidget, constantsMsg.invalidEmail());

                        // Stops at the first bad address, so at most one invalid email message is
                        // added.
                        break;
                    }
                }
            }
        }

        // if send email alert is required, email field is mandatory.
        if (isAlert.getValue() && StringUtils.isBlank(emailValueWidget.getText())) {
            // A blank email never reaches the format check above, so this message and the invalid
            // email message cannot both appear.
            validationMessages.add(constantsMsg.requiredEmailForAlert());

            formTable.setErrorMessage(emailValueWidget, constantsMsg.requiredEmailForAlert());
        }

        // An empty list means the form is valid.
        return validationMessages;
    }

    public CheckBoxWidget getIsEnabled() {
        return isEnabled;
    }

    /**
     * @param model
     *            the partner to edit
     */
    public void setPartner(UIPartner model) {
        // Replaces only the model reference; widgets keep their current values until loadModel is
        // called.
        this.model = model;
    }

    /**
     * clear validate
     */
    public void clearValidationError() {
        // Removes error markers without running validation.
        formTable.clearErrorMessage();
    }
}
