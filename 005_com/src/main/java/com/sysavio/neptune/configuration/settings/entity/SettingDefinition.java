package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SettingDefinitionType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SettingDefinitionType", propOrder =
{ "displayName",
"helpText",
"validators",
"from" })
@XmlSeeAlso(
{ BooleanSetting.class,
FloatSetting.class,
StringSetting.class,
TextSetting.class,
PasswordSetting.class,
EnumerationSetting.class,
IntegerSetting.class,
ComplexSetting.class })
public abstract class SettingDefinition implements Serializable
{
	private static final long			serialVersionUID	= 1L;

	// DisplayName and HelpText are lists so one entry per language can be kept.
	@XmlElement(name = "DisplayName", required = true)
	protected java.util.List<LocalizedString>	displayName;

	@XmlElement(name = "HelpText", required = true)
	protected java.util.List<LocalizedString>	helpText;

	@XmlElement(name = "Validators")
	protected Validators				validators;

	@XmlElement(name = "From")
	protected String					from;

	// The name attribute is the key that identifies this setting; nothing here checks it for null
	// or duplicates.
	@XmlAttribute(name = "name")
	protected String					name;

	// Primitive booleans default to false when the attribute is absent, so a missing flag and an
	// explicit false read the same.
	@XmlAttribute(name = "required")
	protected boolean					required;

	@XmlAttribute(name = "restartRequired")
	protected boolean					restartRequired;

	// Null when the attribute is missing; no default visibility is applied here.
	@XmlAttribute(name = "visibility")
	protected SettingVisibility			visibility;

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
		// Lazily creates the list so callers never see null, even for a definition read without
		// DisplayName elements.
		if (displayName == null)
		{
			displayName = new ArrayList<LocalizedString>();
		}
		return this.displayName;
	}

	/**
	 * Gets the value of the helpText property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the helpText property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getHelpText().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link LocalizedString }
	 * 
	 * 
	 */
	public java.util.List<LocalizedString> getHelpText()
	{
		// Same lazy creation as getDisplayName; the returned list is the live field.
		if (helpText == null)
		{
			helpText = new ArrayList<LocalizedString>();
		}
		return this.helpText;
	}

	/**
	 * Gets the value of the validators property.
	 * 
	 * @return possible object is {@link Validators }
	 * 
	 */
	public Validators getValidators()
	{
		return validators;
	}

	/**
	 * Sets the value of the validators property.
	 * 
	 * @param validators
	 *            allowed object is {@link Validators }
	 * 
	 */
	public void setValidators(Validators validators)
	{
		this.validators = validators;
	}

	/**
	 * Gets the value of the from property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFrom()
	{
		return from;
	}

	/**
	 * Sets the value of the from property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFrom(String value)
	{
		this.from = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * Gets the value of the required property.
	 * 
	 */
	public boolean isRequired()
	{
		return required;
	}

	/**
	 * Sets the value of the required property.
	 * 
	 */
	public void setRequired(boolean value)
	{
		this.required = value;
	}

	/**
	 * Gets the value of the restartRequired property.
	 * 
	 */
	public boolean isRestartRequired()
	{
		return restartRequired;
	}

	/**
	 * Sets the value of the restartRequired property.
	 * 
	 */
	public void setRestartRequired(boolean restartRequired)
	{
		this.restartRequired = restartRequired;
	}

	public SettingVisibility getVisibility()
	{
		return visibility;
	}

	public void setVisibility(SettingVisibility visibility)
	{
		this.visibility = visibility;
	}

	// Each subclass returns its own typed default, such as Boolean, Float, BigInteger or String,
	// which may be null when none was read.
	public abstract Object getDefaultValue();
}
