package com.sysavio.neptune.configuration.settings.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Validator complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Validator", propOrder =
{ "clazz",
"parameters" })
public class Validator
{

	// Class name held as plain text; nothing here loads or checks it.
	@XmlElement(name = "Class", required = true)
	protected String			clazz;

	// Null when the validator takes no Parameters element.
	@XmlElement(name = "Parameters")
	protected ParametersType	parameters;

	/**
	 * Gets the value of the clazz property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClazz()
	{
		return clazz;
	}

	/**
	 * Sets the value of the clazz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClazz(String value)
	{
		this.clazz = value;
	}

	/**
	 * Gets the value of the parameters property.
	 * 
	 * @return possible object is {@link ParametersType }
	 * 
	 */
	public ParametersType getParameters()
	{
		return parameters;
	}

	/**
	 * Sets the value of the parameters property.
	 * 
	 * @param value
	 *            allowed object is {@link ParametersType }
	 * 
	 */
	public void setParameters(ParametersType value)
	{
		this.parameters = value;
	}

}
