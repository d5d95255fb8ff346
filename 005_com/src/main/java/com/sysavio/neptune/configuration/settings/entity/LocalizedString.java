/*
 * Binds one XML element of the LocalizedString type through JAXB field access: the element text
 * goes to value and the required lang attribute to lang. The two-argument constructor fills both
 * fields, and the no-argument one lets JAXB create instances while reading.
 */
package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for LocalizedString complex type: a text in one language, the language given by the
 * lang attribute (e.g. "en").
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LocalizedString", propOrder =
{ "value" })
public class LocalizedString implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	// The element's text content; with @XmlValue the type carries no child elements.
	@XmlValue
	protected String			value;

	@XmlAttribute(name = "lang", required = true)
	protected String			lang;

	public LocalizedString()
	{
	}

	public LocalizedString(String value, String lang)
	{
		this.value = value;
		this.lang = lang;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getLang()
	{
		return lang;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}

	// Gives only the text, without the language, so the object prints as its plain value; null
	// when no text is set.
	@Override
	public String toString()
	{
		return value;
	}
}
