package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SettingGroupType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingGroupType", propOrder =
{ "displayName",
"changeSettingsNotificationClass",
"upgrade",
"settings" })
public class SettingGroup implements Serializable
{
	private static final long			serialVersionUID	= 1L;
	
	// Separator for splitting the requiredLicenses attribute, e.g. "a,b" gives two entries.
	public static final String LICENSE_SPLIT_CHAR = ",";

	@XmlElement(name = "DisplayName", required = true)
	protected java.util.List<LocalizedString>	displayName;

	@XmlElement(name = "ChangeSettingsNotificationClass")
	protected String					changeSettingsNotificationClass;

	@XmlElement(name = "Upgrade")
	protected UpgradeSettingType		upgrade;

	// Must stay in step with the same mapping in ComplexSetting, or a type read inside one
	// container would be unknown in the other.
	@XmlElements(
	{ @XmlElement(name = "String", type = StringSetting.class),
			@XmlElement(name = "Text", type = TextSetting.class),
			@XmlElement(name = "Password", type = PasswordSetting.class),
			@XmlElement(name = "Integer", type = IntegerSetting.class),
			@XmlElement(name = "Float", type = FloatSetting.class),
			@XmlElement(name = "Boolean", type = BooleanSetting.class),
			@XmlElement(name = "Enumeration", type = EnumerationSetting.class),
			@XmlElement(name = "ComplexType", type = ComplexSetting.class) })
	protected java.util.List<SettingDefinition>	settings;

	@XmlAttribute(name = "path")
	protected String					path;

	// Stored as given; nothing here checks that it names an existing group's path.
	@XmlAttribute(name = "parentPath")
	protected String					parentPath;

	// Kept as one raw string; it is split with LICENSE_SPLIT_CHAR elsewhere, and null means none
	// listed.
	@XmlAttribute(name = "requiredLicenses")
	protected String					requiredLicenses;

	/**
	 * Gets the value of the displayName property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the displayName property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDisplayName().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link LocalizedString }
	 * 
	 * 
	 */
	public java.util.List<LocalizedString> getDisplayName()
	{
		// Lazily creates the list, so a group without DisplayName elements returns an empty,
		// modifiable list.
		if (displayName == null)
		{
			displayName = new ArrayList<LocalizedString>();
		}
		return this.displayName;
	}

	/**
	 * Gets the value of the changeSettingsNotificationClass property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getChangeSettingsNotificationClass()
	{
		return changeSettingsNotificationClass;
	}

	/**
	 * Sets the value of the changeSettingsNotificationClass property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setChangeSettingsNotificationClass(String value)
	{
		this.changeSettingsNotificationClass = value;
	}

	/**
	 * Gets the value of the upgrade property.
	 * 
	 * @return possible object is {@link UpgradeSettingType }
	 * 
	 */
	public UpgradeSettingType getUpgrade()
	{
		return upgrade;
	}

	/**
	 * Sets the value of the upgrade property.
	 * 
	 * @param value
	 *            allowed object is {@link UpgradeSettingType }
	 * 
	 */
	public void setUpgrade(UpgradeSettingType value)
	{
		this.upgrade = value;
	}

	/**
	 * Gets the value of the settings property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the settings property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSettings().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link StringSetting } {@link TextSetting } {@link PasswordSetting }
	 * {@link IntegerSetting } {@link FloatSetting } {@link BooleanSetting }
	 * {@link EnumerationSetting } {@link ComplexSetting }
	 * 
	 * 
	 */
	public java.util.List<SettingDefinition> getSettings()
	{
		// Lazily creates the list; settings added to it keep their insertion order on marshalling.
		if (settings == null)
		{
			settings = new ArrayList<SettingDefinition>();
		}
		return this.settings;
	}

	/**
	 * Gets the value of the path property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Sets the value of the path property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPath(String value)
	{
		this.path = value;
	}

	/**
	 * Gets the value of the parentPath property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentPath()
	{
		return parentPath;
	}

	/**
	 * Sets the value of the parentPath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParentPath(String value)
	{
		this.parentPath = value;
	}

	/**
	 * Return the comma delimited string of licenses that are required for this
	 * setting group.
	 * 
	 * @return
	 */
	public String getRequiredLicenses()
	{
		return requiredLicenses;
	}
	
	/**
	 * Set the comma delimited list of required licenses.
	 * 
	 * @param value
	 *            - comma delimited list string value.
	 */
	public void setRequiredLicenses(String value)
	{
		this.requiredLicenses = value;
	}
}
