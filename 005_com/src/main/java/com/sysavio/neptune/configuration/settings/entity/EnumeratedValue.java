package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for EnumeratedValueType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnumeratedValueType", propOrder =
{ "displayName" })
public class EnumeratedValue implements Serializable
{
	private static final long		serialVersionUID	= 1L;

	// Holds one entry per localized label, in document order.
	@XmlElement(name = "DisplayName", required = true)
	protected java.util.List<LocalizedString>	displayName;

	// The value attribute is what a setting's default is matched against; nothing here checks it
	// is unique among siblings.
	@XmlAttribute(name = "value")
	protected String				value;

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
		// Lazily creates the list, so an enumerated value read without DisplayName elements
		// returns an empty, modifiable list rather than null.
		if (displayName == null)
		{
			displayName = new ArrayList<LocalizedString>();
		}
		return this.displayName;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

}
