/*
 * Pairs a culture tag with a text value for one part of a Person's name.
 */
package com.ericsson.cms.mediafirst.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown =  true)
public class PersonName {

    private String culture;
    private String value;

    public String getCulture() {
        return culture;
    }

    public void setCulture(String culture) {
        this.culture = culture;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public PersonName() {
    }

    /**
     * Unlike CulturedString, a null culture is stored as null, with no default filled in.
     */
    public PersonName(String culture, String value) {
        this.culture = culture;
        this.value = value;
    }
}
