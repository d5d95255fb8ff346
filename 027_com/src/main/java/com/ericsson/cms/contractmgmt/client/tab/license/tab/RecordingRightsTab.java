/*
 * Gives the license detail view a tab that shows only a fixed text label and keeps no form fields.
 * Its title comes from the localized constants. Because no fields exist, validate, fillForm and
 * commit read and write nothing and never throw, so saving the license is not affected by this
 * tab. getName returns an empty string.
 */
package com.ericsson.cms.contractmgmt.client.tab.license.tab;

import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.ericsson.cms.contractmgmt.client.tab.license.AbstractLicenseTab;
import com.ericsson.cms.contractmgmt.client.tab.license.LicenseDetailView;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

public class RecordingRightsTab extends AbstractLicenseTab
{
    /**
     * Constructor
     * 
     * @param license
     * @param licenseDetailView
     */
    public RecordingRightsTab(UiLicense license, LicenseDetailView licenseDetailView) {
        // The superclass stores the license and detail view and creates contentPanel, which must
        // exist before the label is added.
        super(license, licenseDetailView);
        contentPanel.add(new LabelWidget("Coming Soon in Contract Manager 2.0 Release"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        // Do nothing for now
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDisplayName() {
        // The tab title comes from the shared localized constants rather than the fixed label
        // text.
        return constants.recordingRightsTabDisplayName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void validate() throws ValidationException {
        // Do nothing for now
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void fillForm() {
        // Do nothing for now
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commit() throws ValidationException {
        // Do nothing for now
    }

}
