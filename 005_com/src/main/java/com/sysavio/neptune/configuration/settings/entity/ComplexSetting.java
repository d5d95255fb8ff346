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
 * Java class for ComplexSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ComplexSettingType", propOrder =
{ "defaultValue",
		"settings" })
public class ComplexSetting extends SettingDefinition implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	@XmlElement(name = "DefaultValue", required = true)
	protected String				defaultValue;

	// Both bounds are nullable attributes; nothing here checks that min does not exceed max or
	// relates them to the size of settings.
	@XmlAttribute(name = "min")
	protected Integer				min;

	@XmlAttribute(name = "max")
	protected Integer				max;

	// Each element name maps to one concrete subclass; JAXB picks the class by tag when reading
	// and the tag by runtime class when writing, so a new setting subclass must be added here too.
	@XmlElements({
			@XmlElement(name = "String", type = StringSetting.class),
			@XmlElement(name = "Text", type = TextSetting.class),
			@XmlElement(name = "Password", type = PasswordSetting.class),
			@XmlElement(name = "Integer", type = IntegerSetting.class),
			@XmlElement(name = "Float", type = FloatSetting.class),
			@XmlElement(name = "Boolean", type = BooleanSetting.class),
			@XmlElement(name = "Enumeration", type = EnumerationSetting.class),
			@XmlElement(name = "ComplexType", type = ComplexSetting.class)
		})
	protected java.util.List<SettingDefinition>	settings;

	/**
	 * Gets the value of the settings property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object.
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
		// Lazily creates the list so callers can add children without a null check; an absent or
		// empty element both yield an empty list.
		if (settings == null)
		{
			settings = new ArrayList<SettingDefinition>();
		}
		return this.settings;
	}

	public void setSettings(List<SettingDefinition> settings)
	{
		// Stores the caller's list itself, so later changes to it show up in this object, and null
		// is allowed until the next getSettings call.
		this.settings = settings;
	}

	// There is no setter for the default; it is filled only by unmarshalling or by subclasses in
	// this package.
	@Override
	public String getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * Gets the value of the min property.
	 * 
	 * @return
	 */
	public Integer getMin()
	{
		return min;
	}

	public void setMin(Integer min)
	{
		this.min = min;
	}

	/**
	 * Gets the value of the max property.
	 * 
	 * @return
	 */
	public Integer getMax()
	{
		return max;
	}

	public void setMax(Integer max)
	{
		this.max = max;
	}
}
