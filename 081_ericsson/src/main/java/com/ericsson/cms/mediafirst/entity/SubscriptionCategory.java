/*
 * Holds a subscription category's id and localized name. JAXB maps the fields under root element
 * "subscription_categories", and Jackson skips unknown JSON properties.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access makes JAXB bind the private fields directly, not through the getters and setters.
 */
@XmlRootElement(name = "subscription_categories")
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown =  true)
public class SubscriptionCategory {

    private String id;
    private List<CulturedString> name;

    /**
     * Getters and setters
     */

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<CulturedString> getName() {
        return name;
    }

    public void setName(List<CulturedString> name) {
        this.name = name;
    }
}
