/*
 * Normalization rule whose predicates cause changes; it carries optional custom-rule metadata, and
 * the presence of that metadata is what makes it a custom rule.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.shared.UiCustomRuleData;

public class UiNormalizationRule extends UiRule<UiChangeCausingPredicate>
{
    private UiCustomRuleData customRuleMetaData;

    /**
     * Assumes the predicate list is non-empty and that its first element is an update predicate;
     * otherwise get or the cast throws.
     */
    public UiUpdatePredicate getFirstPredicate()
    {
        return (UiUpdatePredicate) this.getPredicates().get(0);
    }

    public void addPredicate(final UiChangeCausingPredicate predicate)
    {
        this.getPredicates().add(predicate);
    }

    public UiCustomRuleData getCustomRuleMetaData() {
        return customRuleMetaData;
    }

    public void setCustomRuleMetaData(UiCustomRuleData customRuleMetaData) {
        this.customRuleMetaData = customRuleMetaData;
    }

    /**
     * True exactly when metadata has been set.
     */
    public boolean isCustomRule() {
        return customRuleMetaData != null;
    }
}
