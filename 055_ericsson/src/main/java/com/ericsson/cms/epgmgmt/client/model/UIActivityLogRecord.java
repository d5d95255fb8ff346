/*
 * Wraps a UIActivityLog so the widget toolkit table can treat it as a Record whose row key is the
 * log's Long id.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UIActivityLogRecord implements Record<Long> {

    private UIActivityLog uiActivityLog;

    public UIActivityLogRecord() {

    }

    public UIActivityLogRecord(UIActivityLog uiActivityLog) {
        this.uiActivityLog = uiActivityLog;
    }

    public UIActivityLog getUiActivityLog() {
        return uiActivityLog;
    }

    public void setUiActivityLog(UIActivityLog uiActivityLog) {
        this.uiActivityLog = uiActivityLog;
    }

    /**
     * getKey reads uiActivityLog directly, so it throws NullPointerException when the no-arg
     * constructor was used and setUiActivityLog was never called.
     */
    @Override
    public Long getKey() {
        return this.uiActivityLog.getId();
    }

}
