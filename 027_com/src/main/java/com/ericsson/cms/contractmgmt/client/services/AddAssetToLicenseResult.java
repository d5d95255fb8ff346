/*
 * Result of adding an asset to a license. It carries only the license id given at construction,
 * and getMessage returns no message.
 */
package com.ericsson.cms.contractmgmt.client.services;

import com.sysavio.cms.portal.ui.title.client.model.uiservice.IOperationResult;

public class AddAssetToLicenseResult implements IOperationResult {

    private long licenseId;

    public AddAssetToLicenseResult(long id) {
        this.licenseId = id;
    }

    @Override
    public String getMessage() {
        return null;
    }

    public long getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(long licenseId) {
        this.licenseId = licenseId;
    }

}
