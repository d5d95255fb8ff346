/*
 * Takes a snapshot of a Site's id, external id, name, active flag and type, copied once in the
 * constructor for the ISitesCache lookups by id, external id and type. Later changes to the Site
 * do not reach the snapshot. Its setters are package-private, so only code in this package can
 * change it.
 */
package com.ericsson.cms.sites.core.entities;

import java.io.Serializable;

public class SiteCachable implements Serializable{

	private static final long serialVersionUID = 1233222342311233822L;

	private Integer id;
	
    private String externalId;
    
    private String name;

    private boolean active;

    private SiteType type;
   
    /**
     * The site must not be null; the type is whatever the subclass reports, e.g. DISTRIBUTION or
     * LOGICAL.
     */
    public SiteCachable(Site site) {
    	this.id = site.getId();
    	this.externalId = site.getExternalId();
    	this.name = site.getName();
    	this.active = site.isActive();
    	this.type = site.getType();
    }

    public Integer getId() {
        return id;
    }

    void setId(Integer id) {
        this.id = id;
    }

    public String getExternalId() {
        return externalId;
    }

    void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public SiteType getType() {
        return type;
    }

    void setType(SiteType type) {
        this.type = type;
    }
     
}
