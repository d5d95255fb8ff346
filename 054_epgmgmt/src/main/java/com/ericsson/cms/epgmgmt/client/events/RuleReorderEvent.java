/*
 * A GWT event that carries a rule form and its requested index. Handlers registered under TYPE
 * receive it, because dispatch calls their reorder method.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.ericsson.cms.epgmgmt.client.rules.extend.IEPGNormalizationRuleForm;
import com.google.gwt.event.shared.GwtEvent;

/**
 * A normalization rule asks to move to another (0-based) position in its group.
 */
public class RuleReorderEvent extends GwtEvent<RuleReorderHandler> {

	/**
	 * This is a single shared Type instance, so registering handlers and firing the event must
	 * both use it.
	 */
	public static final Type<RuleReorderHandler> TYPE = new Type<RuleReorderHandler>();

	private final IEPGNormalizationRuleForm rule;

	private final int newIndex;

	public RuleReorderEvent(IEPGNormalizationRuleForm rule, int newIndex) {
		this.rule = rule;
		// The index is stored without any range check.
		this.newIndex = newIndex;
	}

	@Override
	protected void dispatch(RuleReorderHandler handler) {
		handler.reorder(this);
	}

	@Override
	public Type<RuleReorderHandler> getAssociatedType() {
		return TYPE;
	}

	public IEPGNormalizationRuleForm getRule() {
		return rule;
	}

	public int getNewIndex() {
		return newIndex;
	}
}
