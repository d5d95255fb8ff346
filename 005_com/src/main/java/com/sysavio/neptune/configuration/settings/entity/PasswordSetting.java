/*
 * Maps "Password" elements in setting groups and complex settings; every field comes from
 * StringBaseSettingType.
 */
package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for PasswordSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PasswordSettingType")
public class PasswordSetting extends StringBaseSettingType
{
	/**
	 * Changing this value stops instances serialized under the old value from deserializing.
	 */
	private static final long	serialVersionUID	= -5974031885483396299L;
}
