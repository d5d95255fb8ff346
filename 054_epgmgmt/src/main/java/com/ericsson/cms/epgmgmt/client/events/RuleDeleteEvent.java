/*
 * GWT event that carries the rule form being deleted. dispatch passes the event to a
 * RuleDeleteHandler's ruleDeleted method, and handlers register and the event is fired under the
 * shared static TYPE.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.ericsson.cms.epgmgmt.client.rules.extend.IRuleForm;
import com.google.gwt.event.shared.GwtEvent;

public class RuleDeleteEvent extends GwtEvent<RuleDeleteHandler> {
	
	public static final Type<RuleDeleteHandler> TYPE = new Type<RuleDeleteHandler>();
	
	private IRuleForm rule;
	
	public RuleDeleteEvent(IRuleForm rule) {
		this.setRule(rule);
	}

	@Override
	protected void dispatch(RuleDeleteHandler handler) {
		handler.ruleDeleted(this);
	}

	@Override
	public Type<RuleDeleteHandler> getAssociatedType() {
		return TYPE;
	}
	
	public void setRule(IRuleForm rule) {
		this.rule = rule;
	}
	
	public IRuleForm getRule() {
		return this.rule;
	}

}
