package com.sysavio.neptune.configuration.settings.entity;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for Validators complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Validators", propOrder =
{ "validator" })
public class Validators
{

	// Validators run in list order if the caller walks the list; duplicates are kept.
	@XmlElement(name = "Validator", required = true)
	protected java.util.List<Validator>	validator;

	/**
	 * Gets the value of the validator property.
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the validator property.
	 * 
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getValidator().add(newItem);
	 * </pre>
	 * 
	 * 
	 * Objects of the following type(s) are allowed in the list {@link Validator }
	 * 
	 * 
	 */
	public java.util.List<Validator> getValidator()
	{
		// Lazily creates the list, so an empty Validators element reads as an empty list rather
		// than null.
		if (validator == null)
		{
			validator = new ArrayList<Validator>();
		}
		return this.validator;
	}
}
