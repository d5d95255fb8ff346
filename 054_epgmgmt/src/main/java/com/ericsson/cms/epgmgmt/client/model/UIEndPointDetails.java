package com.ericsson.cms.epgmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * UI transferable-object for <c>EndPointDetails</c>. Holds EndPointDetails
 * for Provider or partners.
 *
 */
public class UIEndPointDetails implements IsSerializable {

    /**  database id. */
    private long id;
    /**  Device name. */
    private String name;    
    
    /** the whole supports */
    private UIEndPointEnum endPointEnum;
    
    /**
     * No-args constructor. Required for GWT serialization.
     */
    public UIEndPointDetails() {}

    /**
     * Copy constructor.
     * @param pd related <c>EndPointDetail</c> object.
     */
    public UIEndPointDetails(UIEndPointDetails pd) {

        // check object not null
        if (pd == null) {
            // A null source would otherwise fail with a NullPointerException on the first getter;
            // this gives a clearer message.
            throw new IllegalArgumentException("parameter 'pd' cannot be null");
        }
        id = pd.getId();
        name = pd.getName();
        // Copies the enum reference; enum values are singletons, so sharing it is fine.
        this.endPointEnum = pd.getSupports();
    }

    /**
     * @return Returns the id.
     */
    public long getId() {
        return id;
    }
    
    /**
     * @param uid The id to set.
     */
    public void setId(long uid) {
        this.id = uid;
    }
    
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param string The name to set.
     */
    public void setName(String string) {
        this.name = string;
    }

    
    /**
     * @return the endPointEnum
     */
    public UIEndPointEnum getSupports() {
        return endPointEnum;
    }
    
    /**
     * @param endPointEnum the endPointEnum to set
     */
    public void setSupports(UIEndPointEnum endPointEnum) {
        this.endPointEnum = endPointEnum;
    }
}
