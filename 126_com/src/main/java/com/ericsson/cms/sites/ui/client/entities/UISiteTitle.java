/*
 * Carries a status entry for GWT RPC: a record id, a title id, a status string and the time that
 * status was last updated.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UISiteTitle implements IsSerializable {

    /**
     * The ids are boxed Long values and may be null, unlike the primitive long ids in other
     * entities here.
     */
    private Long id;

    private Long uiTitleId;

    private String status;

    private java.util.Date statusUpdatedTime;

    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public Long getUiTitleId() {
        return uiTitleId;
    }

    public void setUiTitleId(final Long uiTitleId) {
        this.uiTitleId = uiTitleId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public java.util.Date getStatusUpdatedTime() {
        return statusUpdatedTime;
    }

    public void setStatusUpdatedTime(final java.util.Date statusUpdatedTime) {
        this.statusUpdatedTime = statusUpdatedTime;
    }
}
