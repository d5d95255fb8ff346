/*
 * Headend kinds whose XML text is the constant name itself; fromValue uses valueOf, so unknown or
 * lower-case text throws IllegalArgumentException.
 */
package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Headend_Type")
@XmlEnum
public enum HeadendType {

	DBS, ATSC, DVB, DVBT, DVBS, CAB, SAT, TER, IPTV;

	public String value() {
		return name();
	}

	public static HeadendType fromValue(String v) {
		return valueOf(v);
	}

}
