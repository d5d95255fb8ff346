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
 * Java class for EnumerationSettingType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumerationSettingType", propOrder =
{ "defaultValue",
"allowedValue" })
public class EnumerationSetting extends SettingDefinition implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	@XmlElement(name = "DefaultValue", required = true)
	protected String				defaultValue;

	// Required by the schema, yet an empty list is still possible when built in code.
	@XmlElement(name = "AllowedValue", required = true)
	protected java.util.List<EnumeratedValue>	allowedValue;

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
		// Nothing here checks that the default matches one of the allowed values.
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the allowedValue property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the allowedValue property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAllowedValue().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link EnumeratedValue }
	 * 
	 * 
	 */
	public java.util.List<EnumeratedValue> getAllowedValue()
	{
		// Lazily creates the list; additions made through the returned reference are kept and
		// written out on marshalling.
		if (allowedValue == null)
		{
			allowedValue = new ArrayList<EnumeratedValue>();
		}
		return this.allowedValue;
	}

}
