/*
 * Pairs a text value with a culture tag and is the element type of the localized lists in the
 * other entities.
 */
package com.ericsson.cms.mediafirst.entity;

public class CulturedString {

    private String culture;
    private String value;

    public CulturedString() {
    }

    public CulturedString(String culture, String value) {
        // Only this constructor supplies the "en-us" default; the no-argument constructor and
        // setCulture keep a null culture.
        if (culture == null) {
            culture = "en-us";
        }
        this.culture = culture;
        this.value = value;
    }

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
}
