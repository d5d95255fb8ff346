package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.sysavio.neptune.configuration.settings.entity
 * package.
 * <p>
 * An ObjectFactory allows you to programmatically construct new instances of
 * the Java representation for XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{
	/**
	 * The empty namespace matches the unqualified Settings root element used in createSettings.
	 */
	private final static QName	_Settings_QNAME	= new QName("", "Settings");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.sysavio.neptune.configuration.settings.entity
	 * 
	 */
	public ObjectFactory()
	{
	}

	/**
	 * Create an instance of {@link Settings }
	 * 
	 */
	public Settings createSettingsType()
	{
		// The create methods let JAXB and callers build each bound type through one registry; a
		// new bound class needs a method here to be found this way.
		return new Settings();
	}

	/**
	 * Create an instance of {@link BooleanSetting }
	 * 
	 */
	public BooleanSetting createBooleanSettingType()
	{
		return new BooleanSetting();
	}

	/**
	 * Create an instance of {@link EnumeratedValue }
	 * 
	 */
	public EnumeratedValue createEnumeratedValueType()
	{
		return new EnumeratedValue();
	}

	/**
	 * Create an instance of {@link LocalizedString }
	 * 
	 */
	public LocalizedString createLocalizedString()
	{
		return new LocalizedString();
	}

	/**
	 * Create an instance of {@link FloatSetting }
	 * 
	 */
	public FloatSetting createFloatSettingType()
	{
		return new FloatSetting();
	}

	/**
	 * Create an instance of {@link StringSetting }
	 * 
	 */
	public StringSetting createStringSettingType()
	{
		return new StringSetting();
	}

	/**
	 * Create an instance of {@link SettingGroup }
	 * 
	 */
	public SettingGroup createSettingGroupType()
	{
		return new SettingGroup();
	}

	/**
	 * Create an instance of {@link EnumerationSetting }
	 * 
	 */
	public EnumerationSetting createEnumerationSettingType()
	{
		return new EnumerationSetting();
	}

	/**
	 * Create an instance of {@link IntegerSetting }
	 * 
	 */
	public IntegerSetting createIntegerSettingType()
	{
		return new IntegerSetting();
	}

	/**
	 * Create an instance of {@link ParametersType }
	 * 
	 */
	public ParametersType createParametersType()
	{
		return new ParametersType();
	}

	/**
	 * Create an instance of {@link ParameterType }
	 * 
	 */
	public ParameterType createParameterType()
	{
		return new ParameterType();
	}

	/**
	 * Create an instance of {@link UpgradeSettingType }
	 * 
	 */
	public UpgradeSettingType createUpgradeSettingType()
	{
		return new UpgradeSettingType();
	}

	/**
	 * Create an instance of {@link Validator }
	 * 
	 */
	public Validator createValidator()
	{
		return new Validator();
	}

	/**
	 * Create an instance of {@link Validators }
	 * 
	 */
	public Validators createValidators()
	{
		return new Validators();
	}

	/**
	 * Create an instance of {@link TextSetting }
	 * 
	 */
	public TextSetting createTextSettingType()
	{
		return new TextSetting();
	}

	/**
	 * Create an instance of {@link ComplexSetting }
	 * 
	 */
	public ComplexSetting createComplexSettingType()
	{
		return new ComplexSetting();
	}

	/**
	 * Create an instance of {@link PasswordSetting }
	 * 
	 */
	public PasswordSetting createPasswordSettingType()
	{
		return new PasswordSetting();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Settings }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "Settings")
	public JAXBElement<Settings> createSettings(Settings value)
	{
		// Wraps a Settings in the Settings root element so it can be marshalled as a top-level
		// document; the null scope makes it global.
		return new JAXBElement<Settings>(_Settings_QNAME, Settings.class, null, value);
	}

}
