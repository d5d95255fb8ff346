/*
 * Wraps a UIActivityLog as a table Record keyed by the log's id.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;

public class UIActivityLogRecord implements Record<Long> {

    private UIActivityLog uiActivityLog;

    /**
     * Leaves the wrapped log null, so getKey must not be called until setUiActivityLog or the
     * other constructor supplies one.
     */
    public UIActivityLogRecord() {

    }

    /**
     * @param uiActivityLog
     */
    public UIActivityLogRecord(UIActivityLog uiActivityLog) {
        this.uiActivityLog = uiActivityLog;
    }

    /**
     * @return the uiActivityLog
     */
    public UIActivityLog getUiActivityLog() {
        return uiActivityLog;
    }

    /**
     * @param uiActivityLog
     *            the uiActivityLog to set
     */
    public void setUiActivityLog(UIActivityLog uiActivityLog) {
        this.uiActivityLog = uiActivityLog;
    }

    @Override
    public Long getKey() {
        // The key is read on each call, so replacing the log changes the key.
        return this.uiActivityLog.getId();
    }
}
