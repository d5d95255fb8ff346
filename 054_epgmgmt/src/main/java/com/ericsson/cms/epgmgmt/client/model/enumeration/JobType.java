/*
 * Distinguishes ingest jobs from export jobs, each carrying the localization key for its displayed
 * name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * job type , ingest or export.
 */

public enum JobType implements IsSerializable {
    INGEST("epgJobIngest"),
    EXPORT("epgJobExport");
    /**
     * Package-private and not final, so classes in this package can read or reassign it directly.
     */
    String localizeKey;
    private JobType(String key) {
            this.localizeKey=key;
    }

    public String getLocalizeKey(){
        return this.localizeKey;
    }
}
