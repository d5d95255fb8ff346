package com.sysavio.neptune.configuration.settings.entity;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for StringBaseSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StringBaseSettingType", propOrder =
{ "defaultValue",
"minimumLength",
"maximumLength",
"regex" })
@XmlSeeAlso(
{ PasswordSetting.class,
StringSetting.class,
TextSetting.class })
public abstract class StringBaseSettingType extends SettingDefinition
{

	// Shared by String, Text and Password settings, so a change here affects all three.
	@XmlElement(name = "DefaultValue")
	protected String	defaultValue;

	// Nullable length bounds; nothing here checks min against max or the default against either.
	@XmlElement(name = "MinimumLength")
	protected BigInteger	minimumLength;

	@XmlElement(name = "MaximumLength")
	protected BigInteger	maximumLength;

	// Stored as raw text and not compiled here, so a malformed pattern is only found where it is
	// used.
	@XmlElement(name = "Regex")
	protected String	regex;

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	@Override
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDefaultValue(String value)
	{
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the minimumLength property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMinimumLength()
	{
		return minimumLength;
	}

	/**
	 * Sets the value of the minimumLength property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMinimumLength(BigInteger value)
	{
		this.minimumLength = value;
	}

	/**
	 * Gets the value of the maximumLength property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getMaximumLength()
	{
		return maximumLength;
	}

	/**
	 * Sets the value of the maximumLength property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setMaximumLength(BigInteger value)
	{
		this.maximumLength = value;
	}

	/**
	 * Gets the value of the regex property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegex()
	{
		return regex;
	}

	/**
	 * Sets the value of the regex property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegex(String value)
	{
		this.regex = value;
	}

}
