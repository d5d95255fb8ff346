package com.sysavio.marvin.udt;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An action of a rule, run when the rule's conditions hold.
 */
@XmlRootElement(name = "action")
public class TreAction implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	@Override
	public TreAction clone()
	{
		try {
			return (TreAction) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
