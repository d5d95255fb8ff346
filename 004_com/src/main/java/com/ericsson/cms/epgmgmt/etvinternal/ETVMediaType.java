/*
 * Three media kinds, each tied to its XML text through @XmlEnumValue and the stored value.
 */
package com.ericsson.cms.epgmgmt.etvinternal;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ETV_Media_Type")
@XmlEnum
public enum ETVMediaType {

	@XmlEnumValue("Image")
	IMAGE("Image"),
	@XmlEnumValue("Audio")
	AUDIO("Audio"),
	@XmlEnumValue("Video")
	VIDEO("Video");
	private final String value;

	ETVMediaType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Linear lookup by exact, case-sensitive text; "image" or null throws
	 * IllegalArgumentException.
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
