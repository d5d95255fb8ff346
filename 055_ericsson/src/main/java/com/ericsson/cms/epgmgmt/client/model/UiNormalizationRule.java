/*
 * A UiRule specialized to UiChangeCausingPredicate that adds a settable list of EPGUIAction. The
 * actions field stays null until setActions is called, and the getter returns that same list.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.rules.extend.EPGUIAction;

import java.util.List;

public class UiNormalizationRule extends UiRule<UiChangeCausingPredicate> {

    protected List<EPGUIAction> actions;

    public UiNormalizationRule() {
    }

    public List<EPGUIAction> getActions() {
        return this.actions;
    }

    public void setActions(List<EPGUIAction> actions) {
        this.actions = actions;
    }

}
