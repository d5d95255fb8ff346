/*
 * Base class of all rules: a rule id, a list of actions, which JAXB binds as an "actions" element
 * wrapping "action" elements, and a rule type. Subclasses must implement clone, and cloneActions
 * gives them a copy of the action list to use in it.
 */
package com.sysavio.marvin.udt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * A rule of a rule set: its actions, and of which kind it is (standard or custom).
 */
public abstract class TreRule implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	public enum RuleType
	{
		STANDARD_RULE, CUSTOME_RULE
	}

	private Integer ruleId;
	private List<TreAction> actions;
	private RuleType ruleType;

	protected TreRule()
	{
	}

	protected TreRule(List<TreAction> actions, RuleType ruleType)
	{
		// The list passed in is stored as given, not copied.
		this.actions = actions;
		this.ruleType = ruleType;
	}

	public Integer getRuleId()
	{
		return ruleId;
	}

	public void setRuleId(Integer ruleId)
	{
		this.ruleId = ruleId;
	}

	@XmlElementWrapper(name = "actions", nillable = true)
	@XmlElement(name = "action", nillable = true)
	public List<TreAction> getActions()
	{
		return actions;
	}

	public void setActions(List<TreAction> actions)
	{
		this.actions = actions;
	}

	public RuleType getRuleType()
	{
		return ruleType;
	}

	public void setRuleType(RuleType ruleType)
	{
		this.ruleType = ruleType;
	}

	/** A copy of the actions, each cloned. */
	protected List<TreAction> cloneActions()
	{
		// Always returns a new list, which is empty when actions is null. Each action is cloned,
		// so changes to the copy do not reach the original's actions.
		List<TreAction> copy = new ArrayList<TreAction>();
		if (actions != null) {
			for (TreAction a : actions) {
				copy.add(a.clone());
			}
		}
		return copy;
	}

	@Override
	public abstract TreRule clone();
}
