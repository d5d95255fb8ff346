/*
 * Table record that wraps one audit entry and uses that entry's own key as its key.
 */
package com.ericsson.cms.contractmgmt.client.tab.audit;

import com.ericsson.cms.contractmgmt.client.model.UiAudit;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UiAuditRecord implements Record<Long> {

    private UiAudit audit;

    /**
     * Leaves the audit null, so setAudit must be called before getKey or it throws
     * NullPointerException.
     */
    public UiAuditRecord() {
        // Do nothing.
    }

    public UiAuditRecord(UiAudit audit) {
        this.audit = audit;
    }

    @Override
    public Long getKey() {
        return audit.getKey();
    }

    public UiAudit getAudit() {
        return audit;
    }

    public void setAudit(UiAudit audit) {
        this.audit = audit;
    }
}
