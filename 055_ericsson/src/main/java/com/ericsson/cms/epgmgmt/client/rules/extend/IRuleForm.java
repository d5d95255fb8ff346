/*
 * Common contract for a rule editor: build the rule model, check its input, and register listeners
 * for deletion.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.events.RuleDeleteHandler;
import com.ericsson.cms.epgmgmt.client.model.UiRule;
import com.google.gwt.event.shared.HandlerRegistration;

public interface IRuleForm {

	UiRule<?> getRule();
	boolean validate();
	HandlerRegistration addDeleteHandler(RuleDeleteHandler handler);
}
