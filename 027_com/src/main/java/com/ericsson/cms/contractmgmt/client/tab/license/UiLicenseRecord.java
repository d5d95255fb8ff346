/*
 * Wraps a UiLicense so it can be a table row keyed by the license's key. It is IsSerializable for
 * GWT RPC, which also needs the no-argument constructor.
 */
package com.ericsson.cms.contractmgmt.client.tab.license;

import com.ericsson.cms.contractmgmt.client.model.UiLicense;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiLicenseRecord implements Record<Long>, IsSerializable 
{
    // License object
    private UiLicense license;

    public UiLicenseRecord() {
    }
    
    public UiLicenseRecord(UiLicense licenseRecord) {
        license = licenseRecord;
    }

    /**
     * {@inheritDoc}
     */
    public Long getKey() {
        // Delegates to the wrapped license, so it throws NullPointerException while no license is
        // set.
        return license.getKey();
    }
    
    public UiLicense getLicense() {
        return license;
    }

    public void setLicense(UiLicense newLicense) {
        license = newLicense;
    }
}
