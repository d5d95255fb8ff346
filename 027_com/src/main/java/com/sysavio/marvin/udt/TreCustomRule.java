/*
 * Represents a rule that names a class and carries a list of parameters on top of the TreRule
 * actions and type. JAXB marshals it as customRule, with the parameters wrapped in
 * customRuleParameters.
 */
package com.sysavio.marvin.udt;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="customRule")
public class TreCustomRule extends TreRule 
{
	private static final long serialVersionUID = 1L;

    private String className;
	private List<TreCustomRuleParameter> parameters;
	
	/**
	 * The no-argument constructor fixes the rule type to CUSTOME_RULE, whereas the full
	 * constructor takes whatever type the caller passes.
	 */
	public TreCustomRule()
	{
		setRuleType(RuleType.CUSTOME_RULE);
	}
	
	public TreCustomRule(final List<TreAction> actions,
			final com.sysavio.marvin.udt.TreRule.RuleType ruleType, final String className, final List<TreCustomRuleParameter> parameters) 
	{
		super(actions, ruleType);
		this.className = className;
		this.parameters = parameters;
	}

	public void setClassName(final String className)
	{
		this.className = className;
	}
	
	@XmlElement(nillable=true)
	public String getClassName()
	{
		return className;
	}
	
	public void setParameters(final List<TreCustomRuleParameter> variables)
	{
		this.parameters = variables;
	}
	
	@XmlElementWrapper(name="customRuleParameters", nillable=true)
	@XmlElement(name="customRuleParameter", nillable=true)
	public List<TreCustomRuleParameter> getParameters()
	{
		return parameters;
	}
	
	@Override
	public TreCustomRule clone() 
	{
		// Each parameter is cloned one by one, and a null parameter list becomes an empty list in
		// the copy. Actions go through cloneActions, and the rule ID is copied afterwards because
		// the constructor does not take it.
		List<TreCustomRuleParameter> paramsClone = new ArrayList<TreCustomRuleParameter>();
		if(parameters != null)
		{
			for(final TreCustomRuleParameter p : parameters)
			{
				paramsClone.add(p.clone());
			}
		}
		
		TreCustomRule clone = new TreCustomRule(this.cloneActions(), this.getRuleType(), className, paramsClone);
		clone.setRuleId(this.getRuleId());
		
		return clone;
	}
}
