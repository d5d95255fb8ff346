package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for UpgradeSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpgradeSettingType", propOrder =
{ "upgradeClass",
"fileName" })
public class UpgradeSettingType
{

	// Class name held as text; it is not loaded or checked here.
	@XmlElement(name = "UpgradeClass", required = true)
	protected String	upgradeClass;

	// Optional; null when no FileName element is present.
	@XmlElement(name = "FileName")
	protected String	fileName;

	/**
	 * Gets the value of the upgradeClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUpgradeClass()
	{
		return upgradeClass;
	}

	/**
	 * Sets the value of the upgradeClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUpgradeClass(String value)
	{
		this.upgradeClass = value;
	}

	/**
	 * Gets the value of the fileName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets the value of the fileName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFileName(String value)
	{
		this.fileName = value;
	}

}
