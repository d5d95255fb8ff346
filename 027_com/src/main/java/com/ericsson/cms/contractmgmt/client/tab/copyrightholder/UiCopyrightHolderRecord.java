package com.ericsson.cms.contractmgmt.client.tab.copyrightholder;

import com.ericsson.cms.contractmgmt.client.model.UiCopyrightHolder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

/**
 * This class represents a UI copyright holder table data record
 *
 */
public class UiCopyrightHolderRecord implements Record<Long> {

// ------------------------------ FIELDS ------------------------------

    private UiCopyrightHolder copyrightHolder;

// --------------------------- CONSTRUCTORS ---------------------------

    public UiCopyrightHolderRecord() {
    }

    public UiCopyrightHolderRecord(UiCopyrightHolder copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }

// --------------------- GETTER / SETTER METHODS ---------------------

    public Long getKey() {
        // The key is read from the wrapped holder on every call, so a record made with the
        // no-argument constructor needs setCopyrightHolder first or this throws
        // NullPointerException.
        return copyrightHolder.getKey();
    }

    public UiCopyrightHolder getCopyrightHolder() {
        return copyrightHolder;
    }

    public void setCopyrightHolder(UiCopyrightHolder copyrightHolder) {
        this.copyrightHolder = copyrightHolder;
    }
}
