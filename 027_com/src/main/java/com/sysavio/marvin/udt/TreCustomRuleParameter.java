/*
 * Holds a named string value that JAXB binds as a customRuleParameter element, and clone makes a
 * copy of it.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A parameter value given to a custom rule of a rule set.
 */
@XmlRootElement(name = "customRuleParameter")
public class TreCustomRuleParameter implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public TreCustomRuleParameter clone()
	{
		try {
			// super.clone copies the two String fields, and Strings cannot be changed, so the copy
			// and the original share no mutable state; the class implements Cloneable, so the
			// catch cannot run.
			return (TreCustomRuleParameter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
