/*
 * Holds a site partner's context id, provider id, lookup key, contact and name/value properties
 * for GWT RPC transfer. The property list starts empty, and setProperties does not replace it with
 * null. As a result, getProperties and addProperty can be used without a null check.
 */
package com.ericsson.cms.sites.ui.client.entities;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Entity class used to sent/receive data to backend for the Site Partner.
 *
 */
public class UISitePartner implements IsSerializable {
    private long contextId;
    private String providerId;
    private String lookupKey;
    private UIContact contact;
    private List<UIProperty> properties = new ArrayList<UIProperty>();

    public long getContextId() {
        return contextId;
    }

    public void setContextId(final long contextId) {
        this.contextId = contextId;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public void setLookupKey(final String lookupKey) {
        this.lookupKey = lookupKey;
    }

    public UIContact getContact() {
        return contact;
    }

    public void setContact(final UIContact contact) {
        this.contact = contact;
    }

    public List<UIProperty> getProperties() {
        return properties;
    }

    /**
     * A null argument empties the current list instead of storing null. A non-null list is kept by
     * reference, so later changes made through either the caller's reference or getProperties
     * affect the same list.
     */
    public void setProperties(final List<UIProperty> properties) {
        // Don't allow null
        if (properties == null) {
            this.properties.clear();
        } else {
            this.properties = properties;
        }
    }

    /**
     * Appends a new pair without checking names, so the same name can appear more than once.
     */
    public void addProperty(final String name, final String value) {
        properties.add(new UIProperty(name, value));
    }
}
