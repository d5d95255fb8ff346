package com.sysavio.neptune.configuration.settings.entity;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Java class for ParameterType complex type: one named parameter of a validator, its value the element
 * text.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterType", propOrder =
{ "value" })
public class ParameterType implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	@XmlValue
	protected String			value;

	@XmlAttribute(name = "name", required = true)
	protected String			name;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
