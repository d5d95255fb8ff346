/*
 * JAXB enumeration of media kinds whose XML text is Image, Audio or Video.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ETV_Media_Type")
@XmlEnum
public enum ETVMediaType {

    @XmlEnumValue("Image")
    IMAGE("Image"), @XmlEnumValue("Audio")
    AUDIO("Audio"), @XmlEnumValue("Video")
    VIDEO("Video");
    private final String value;

    ETVMediaType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "image" or null throws IllegalArgumentException
     * carrying the input.
     */
    public static ETVMediaType fromValue(String v) {
        for (ETVMediaType c : ETVMediaType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
