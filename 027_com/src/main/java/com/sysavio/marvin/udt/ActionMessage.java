/*
 * Holds one message text and the ID of the rule set it belongs to, and JAXB marshals it as an
 * actionMessage element. toString returns just the message, which is null when none was set.
 */
package com.sysavio.marvin.udt;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="actionMessage")
public class ActionMessage
{
	protected String message;
	/**
	 * Stays 0 until setRuleSetId is called.
	 */
	protected int ruleSetId;
	
	public ActionMessage() {}
	
	public ActionMessage(final String message)
	{
		this.message = message;
	}
	
	public void setMessage(final String message)
	{
		this.message = message;
	}
	
	@XmlElement(nillable=true)
	public String getMessage()
	{
		return message;
	}

	public int getRuleSetId() {
		return ruleSetId;
	}

	public void setRuleSetId(int ruleSetId) {
		this.ruleSetId = ruleSetId;
	}
	
	@Override
	public String toString()
	{
		return message;
	}
}
