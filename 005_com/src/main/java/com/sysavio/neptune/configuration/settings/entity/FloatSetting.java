package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FloatSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FloatSettingType", propOrder =
{ "defaultValue",
"minimumValue",
"maximumValue" })
public class FloatSetting extends SettingDefinition implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	// All three are nullable Floats; a missing element leaves null, so callers must not unbox
	// without checking.
	@XmlElement(name = "DefaultValue")
	protected Float				defaultValue;

	@XmlElement(name = "MinimumValue")
	protected Float				minimumValue;

	// No ordering against minimumValue is enforced here.
	@XmlElement(name = "MaximumValue")
	protected Float				maximumValue;

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link Float }
	 * 
	 */
	@Override
	public Float getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link Float }
	 * 
	 */
	public void setDefaultValue(Float value)
	{
		// Null is allowed and clears the default.
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the minimumValue property.
	 * 
	 * @return possible object is {@link Float }
	 * 
	 */
	public Float getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * Sets the value of the minimumValue property.
	 * 
	 * @param value
	 *            allowed object is {@link Float }
	 * 
	 */
	public void setMinimumValue(Float value)
	{
		this.minimumValue = value;
	}

	/**
	 * Gets the value of the maximumValue property.
	 * 
	 * @return possible object is {@link Float }
	 * 
	 */
	public Float getMaximumValue()
	{
		return maximumValue;
	}

	/**
	 * Sets the value of the maximumValue property.
	 * 
	 * @param value
	 *            allowed object is {@link Float }
	 * 
	 */
	public void setMaximumValue(Float value)
	{
		this.maximumValue = value;
	}

}
