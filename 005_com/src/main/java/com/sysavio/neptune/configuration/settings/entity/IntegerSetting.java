package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for IntegerSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "IntegerSettingType", propOrder =
{ "defaultValue",
"minimumValue",
"maximumValue" })
public class IntegerSetting extends SettingDefinition implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	// BigInteger keeps schema integers of any size without overflow, for example a value above
	// 2147483647 that an int would lose.
	@XmlElement(name = "DefaultValue", required = true)
	protected BigInteger		defaultValue;

	@XmlElement(name = "MinimumValue")
	protected BigInteger		minimumValue;

	// Optional bound; null means no upper limit is stored, and nothing checks it against the
	// minimum or the default.
	@XmlElement(name = "MaximumValue")
	protected BigInteger		maximumValue;

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	@Override
	public BigInteger getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setDefaultValue(BigInteger value)
	{
		// Null is accepted even though the element is marked required; the schema is only checked
		// on unmarshalling if validation is switched on.
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the minimumValue property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMinimumValue()
	{
		return minimumValue;
	}

	/**
	 * Sets the value of the minimumValue property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMinimumValue(BigInteger value)
	{
		this.minimumValue = value;
	}

	/**
	 * Gets the value of the maximumValue property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaximumValue()
	{
		return maximumValue;
	}

	/**
	 * Sets the value of the maximumValue property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaximumValue(BigInteger value)
	{
		this.maximumValue = value;
	}

}
