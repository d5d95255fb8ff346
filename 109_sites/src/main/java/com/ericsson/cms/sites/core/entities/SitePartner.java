/*
 * Holds a partner's context id, provider id, lookup key, contact and property list. Contact and
 * properties start non-null and the setters keep them so: a null contact becomes a new Contact,
 * and a null property list empties the current list instead of replacing it. addProperty appends
 * to whichever list is held at the time.
 */
package com.ericsson.cms.sites.core.entities;

import java.util.ArrayList;
import java.util.List;

public class SitePartner {

    private long contextId;
    private String providerId;
    private String lookupKey;
    private Contact contact;
    private List<Property> properties;

    public SitePartner() {
        contact = new Contact();
        properties = new ArrayList<Property>();
    }


    public long getContextId() {
        return contextId;
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        if (contact == null) {
            this.contact = new Contact();
        } else {
            this.contact = contact;
        }
    }

    public List<Property> getProperties() {
        return properties;
    }


    /**
     * A non-null list is stored without a copy, so later addProperty calls write into the caller's
     * list.
     */
    public void setProperties(List<Property> properties) {
        if (properties == null) {
            this.properties.clear();
        } else {
            this.properties = properties;
        }
    }

    public void addProperty(String name, String value) {
        properties.add(new Property(name, value));
    }

}
