package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SettingsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingsType", propOrder =
{ "settingGroups" })
public class Settings implements Serializable
{
	private static final long			serialVersionUID	= 1L;

	// One entry per SettingGroup element, in document order.
	@XmlElement(name = "SettingGroup", required = true)
	protected java.util.List<SettingGroup>	settingGroups;

	/**
	 * Gets the value of the settingGroups property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the settingGroups property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getSettingGroups().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link SettingGroup }
	 * 
	 * 
	 */
	public java.util.List<SettingGroup> getSettingGroups()
	{
		// Lazily creates the list, so an empty document yields an empty, modifiable list instead
		// of null.
		if (settingGroups == null)
		{
			settingGroups = new ArrayList<SettingGroup>();
		}
		return this.settingGroups;
	}

}
