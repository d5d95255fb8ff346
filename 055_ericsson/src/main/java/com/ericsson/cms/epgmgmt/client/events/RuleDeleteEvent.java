/*
 * GWT event that carries the rule form being deleted. The event bus finds handlers through the
 * shared TYPE and calls dispatch, which passes this event to each handler's ruleDeleted.
 */
package com.ericsson.cms.epgmgmt.client.events;

import com.ericsson.cms.epgmgmt.client.rules.extend.IRuleForm;
import com.google.gwt.event.shared.GwtEvent;

public class RuleDeleteEvent extends GwtEvent<RuleDeleteHandler> {

    /**
     * There is one static TYPE for the class, so a handler registered under it receives every
     * RuleDeleteEvent fired on that bus.
     */
    public static final GwtEvent.Type<RuleDeleteHandler> TYPE = new Type<RuleDeleteHandler>();

    private IRuleForm rule;

    public RuleDeleteEvent(IRuleForm rule) {
        this.setRule(rule);
    }

    @Override
    protected void dispatch(RuleDeleteHandler handler) {
        handler.ruleDeleted(this);
    }

    @Override
    public GwtEvent.Type<RuleDeleteHandler> getAssociatedType() {
        return TYPE;
    }

    /**
     * @param rule the deleted rule form.
     */
    public void setRule(IRuleForm rule) {
        this.rule = rule;
    }

    /**
     * @return the deleted rule form
     */
    public IRuleForm getRule() {
        return rule;
    }

}
