/*
 * Wraps the partner's basic settings form in a tab with one save button. A click first clears the
 * form's earlier validation marks, then runs the form's own field checks; any errors go to the
 * message area the screen handed in, and only an empty list lets the container run its
 * validateAndSubmit. The button is shown only to users holding the modify permission, and the
 * screen disables it through setSaveEnabled and re-enables it after a successful save.
 */
package com.ericsson.cms.epgmgmt.client.partner;

import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.client.i18n.wrapper.EPGComponentConstantsWrapper;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.client.utils.MessageAreaUtils;
import com.ericsson.cms.epgmgmt.client.widget.ButtonFactory;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

import java.util.List;

/**
 * The basic settings of a stored partner (name, contact, mail, enabled, data expiry, alert) with
 * the save button, which submits through the partner's screen once the form validates.
 */
public class PartnerBasicTab extends AbstractPartnerTab {

    private final EPGComponentConstantsWrapper constants = new EPGComponentConstantsWrapper();

    private final PartnerBasicSettingForm basicForm;

    private final ButtonWidget saveButton;

    public PartnerBasicTab(final AbstractPartnerTabContainer container, UIPartner partner) {
        basicForm = new PartnerBasicSettingForm(partner);
        saveButton = ButtonFactory.createSaveImageButton(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Cleared first so that marks from an earlier failed attempt do not remain on
                // fields that are now valid.
                basicForm.clearValidationError();
                List<String> errors = validate();
                if (CollectionUtils.isNotEmpty(errors)) {
                    MessageAreaUtils.displayErrorMessages(errors, messageArea);
                } else {
                    container.validateAndSubmit();
                }
            }
        });
        // Hidden rather than disabled for users without the permission, so a later
        // setSaveEnabled(true) does not reveal it.
        saveButton.setVisible(AuthManager.isAuthorized("EPGManager_Modify"));
        HorizontalContainer buttons = new HorizontalContainer();
        buttons.setStyleName("epg-partnerview-button-panel");
        buttons.add(saveButton);
        initWidget(basicForm, buttons);
    }

    public PartnerBasicSettingForm getBasicForm() {
        return basicForm;
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public String getName() {
        return "partnerBasicTab";
    }

    @Override
    public String getDisplayName() {
        return constants.basicTab();
    }

    @Override
    public List<String> validate() {
        return basicForm.validateField();
    }
}
