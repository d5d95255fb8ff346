/*
 * Serializable data holder for a headend's id, name and zip code, all kept as strings that are
 * null until set. It has no behaviour beyond its getters and setters and does no validation.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UiHeadend implements IsSerializable {
  
    private String headendId;
    private String headendName;
    private String zipCode;


    public String getHeadendId() {
        return headendId;
    }
    
    public void setHeadendId(String headendId) {
        this.headendId = headendId;
    }
        
    public String getHeadendName() {
        return headendName;
    }
    
    public void setHeadendName(String headendName) {
        this.headendName = headendName;
    }

    public String getZipCode() {
        return zipCode;
    }
    
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
