/*
 * Extends the rule form with a zero-based position that can be set, read, made editable, and
 * changed through reorder events.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.events.RuleReorderHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public interface IEPGNormalizationRuleForm extends IRuleForm{

	void setCurrentIndex(int index);
	int getIndex();
	void enableReorder(boolean enableReordering);
	HandlerRegistration addReorderHandler(RuleReorderHandler handler);
}
