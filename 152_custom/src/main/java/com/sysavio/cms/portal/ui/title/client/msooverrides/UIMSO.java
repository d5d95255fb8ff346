package com.sysavio.cms.portal.ui.title.client.msooverrides;

import com.google.gwt.user.client.rpc.IsSerializable;

/** An MSO of a MediaPath site, as the MSO overrides screen shows it. */
public class UIMSO implements IsSerializable {

    private Integer msoId;
    private String msoName;

    public Integer getMsoId() {
        return msoId;
    }

    public void setMsoId(Integer msoId) {
        this.msoId = msoId;
    }

    public String getMsoName() {
        return msoName;
    }

    public void setMsoName(String msoName) {
        this.msoName = msoName;
    }
}
