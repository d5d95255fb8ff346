/*
 * JAXB enumeration of headend kinds whose XML text is the constant name itself.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Headend_Type")
@XmlEnum
public enum HeadendType {

    DBS, ATSC, DVB, DVBT, DVBS, CAB, SAT, TER, IPTV;

    public String value() {
        return name();
    }

    /**
     * valueOf is case-sensitive, so "dvb" is rejected, and the rethrown exception points to the
     * ingestion task's Headend Type property; a null input gives a NullPointerException, which is
     * not caught.
     */
    public static HeadendType fromValue(final String v) {
        try {
            return valueOf(v);
        } catch (IllegalArgumentException e) {
            String msg = String.format("Source data has unsupported Headend type '%s'. Please check the plugin property 'The Headend Type' in the source ingestion task.", v);
            throw new IllegalArgumentException(msg, e);
        }
    }

}
