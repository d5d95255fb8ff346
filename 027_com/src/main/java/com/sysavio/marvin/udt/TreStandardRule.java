package com.sysavio.marvin.udt;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ret.RetTree;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * 
 * Standard Rule with conditions that define when the action
 * in the rule will be applied
 */
@XmlRootElement(name = "standardRule")
public class TreStandardRule extends TreRule
{
	private static final long serialVersionUID = 1L;
	private ExpNode conditions;
	private RetTree tree;
	
	public TreStandardRule()
	{
		this.setRuleType(TreRule.RuleType.STANDARD_RULE);		
	}
		
	/**
	 * Creates a new rule
	 * @param actions Actions to be applied if rule is triggered
	 * @param ruleType Type of the rule
	 * @param conditions Conditions to trigger action of rule
	 */
	public TreStandardRule(List<TreAction> actions, 
		RuleType ruleType,
		ExpNode conditions	)
	{
		super(actions,ruleType);
		this.setConditions(conditions);
	}

	/**
	 * @param conditions the condition to set
	 */
	public void setConditions(ExpNode conditions) {
		this.conditions = conditions;
		this.tree = null;
	}

	/**
	 * @return the condition
	 */
	@XmlElement(nillable = true)
	public ExpNode getConditions() {
		return conditions;
	}

	/**
	 * Return expression tree. Quick access to expression tree.
	 * @return Expression tree, an empty tree if no conditions are defined.
	 */
	@XmlTransient
	public RetTree getConditionAsTree()
	{		
		// The tree is built once and cached; later calls to setConditions clear it, so the
		// cached tree is rebuilt on the next call.
		if (tree == null && conditions != null)
		{
			tree = conditions.getAsOptimizedTree();
		}
		else if (tree == null)
		{
			// With no conditions, an empty tree is cached and returned instead of null.
			tree = new RetTree();
		}
		return tree;
	}
	
	
	@Override
	public TreStandardRule clone()
	{
		// Conditions are optional; a null stays null in the copy instead of being cloned.
		ExpNode c = null;
		if (this.conditions!=null)
		{
			c = this.conditions.clone();
		}
		TreStandardRule r = new TreStandardRule(cloneActions(), getRuleType(), c);
		// Builds the copy's cached tree from its own cloned conditions, so it never shares a tree
		// with this rule.
		r.getConditionAsTree();		
		// The constructor does not take a rule id, so it is copied over separately.
		r.setRuleId(this.getRuleId());
		return r;
		
	}
}
