package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BooleanSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BooleanSettingType", propOrder =
{ "defaultValue" })
public class BooleanSetting extends SettingDefinition implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	@XmlElement(name = "DefaultValue")
	protected Boolean			defaultValue;

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public boolean isDefaultValue()
	{
		// The field is a nullable Boolean; when no DefaultValue element was read and the
		// setter was never called, this returns false.
		return Boolean.TRUE.equals(defaultValue);
	}

	@Override
	public Boolean getDefaultValue()
	{
		// Returns the boxed field, so unlike isDefaultValue this yields null rather than throwing
		// when the value is absent.
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setDefaultValue(boolean value)
	{
		// Autoboxed; this setter can never store null, so once called, isDefaultValue is safe.
		this.defaultValue = value;
	}

}
