/*
 * Create tab for a new provider: a single basic-settings form inside the superclass's mainPanel,
 * started on an empty provider. Saving, naming and validation all go through that form.
 */
package com.ericsson.cms.epgmgmt.client.provider;

import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.ericsson.cms.epgmgmt.client.model.UIProvider;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerCreateTab;
import com.ericsson.cms.epgmgmt.client.partner.AbstractPartnerTabContainer;
import com.ericsson.cms.epgmgmt.client.partner.PartnerBasicSettingForm;

import java.util.List;

/**
 * The form of a new provider: its basic settings, saved through the partner's screen.
 */
public class ProviderCreateTab extends AbstractPartnerCreateTab {

    private final PartnerBasicSettingForm basicForm;

    public ProviderCreateTab(AbstractPartnerTabContainer parentTabContainer) {
        super(parentTabContainer);
        // The form must be added to mainPanel before initForm runs.
        basicForm = new PartnerBasicSettingForm(new UIProvider());
        mainPanel.add(basicForm);
        initForm();
    }

    @Override
    public UIPartner populatePartner() {
        return basicForm.populateModel();
    }

    /** A new, empty form. */
    @Override
    public void reload() {
        // Replaces the form's contents with a fresh provider, which discards any input.
        basicForm.loadModel(new UIProvider());
    }

    @Override
    public void clear() {
        // Clears only the validation errors and leaves the entered values in place. reload is what
        // resets the values.
        basicForm.clearValidationError();
    }

    @Override
    public void clearVaildationError() {
        basicForm.clearValidationError();
    }

    @Override
    public String getName() {
        return "partnerCreateTab";
    }

    @Override
    public String getDisplayName() {
        return constants.partnerCreateTab();
    }

    @Override
    public List<String> validate() {
        // Returns the form's error messages as they are.
        return basicForm.validateField();
    }
}
