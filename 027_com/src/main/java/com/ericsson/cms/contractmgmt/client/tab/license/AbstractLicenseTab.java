package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.ContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

/**
 * A tab of the licence detail view: its content panel shows part of the licence; fillForm shows the
 * licence's values, validate checks the entries and commit writes them into the licence.
 */
public abstract class AbstractLicenseTab extends Composite {

    protected final ContractComponentConstants constants = GWT.create(ContractComponentConstants.class);
    protected final VerticalContainer contentPanel = new VerticalContainer();
    protected final UiLicense license;
    protected final LicenseDetailView licenseDetailView;

    public AbstractLicenseTab(UiLicense license, LicenseDetailView licenseDetailView) {
        this.license = license;
        this.licenseDetailView = licenseDetailView;
        initWidget(contentPanel);
    }

    public abstract String getName();

    public abstract String getDisplayName();

    public abstract void validate() throws ValidationException;

    public abstract void fillForm();

    public abstract void commit() throws ValidationException;
}
