package com.sysavio.neptune.configuration.settings.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ParametersType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParametersType", propOrder =
{ "parameter" })
public class ParametersType
{

	// Parameters in document order; duplicates are kept as given.
	@XmlElement(name = "Parameter", required = true)
	protected java.util.List<ParameterType>	parameter;

	/**
	 * Gets the value of the parameter property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the parameter property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParameter().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list
	 * {@link ParameterType }
	 * 
	 * 
	 */
	public java.util.List<ParameterType> getParameter()
	{
		// Lazily creates the list, so a Parameters element with no children reads as empty rather
		// than null.
		if (parameter == null)
		{
			parameter = new ArrayList<ParameterType>();
		}
		return this.parameter;
	}

}
