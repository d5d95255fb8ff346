/*
 * Returns a list of MSO overrides with a separate count to the client over GWT RPC.
 */
package com.ericsson.cms.sites.ui.client.entities.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.cms.portal.ui.title.client.msooverrides.UIMSOOverride;

import java.util.List;

public class UIMSOOverridesResponse implements IsSerializable {

    /**
     * Stored apart from the list, so it can differ from the list's size. The list itself stays
     * null until set.
     */
    int count;

    List<UIMSOOverride> uiMSOOverrides;

    public int getCount() {
        return count;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public List<UIMSOOverride> getUiMSOOverrides() {
        return uiMSOOverrides;
    }

    public void setUiMSOOverrides(final List<UIMSOOverride> uiMSOOverrides) {
        this.uiMSOOverrides = uiMSOOverrides;
    }

}
