/*
 * Stores a rule of type Rule<ChangeCausingPredicate> under the discriminator
 * "CustomNormalizationRule" and links it one-to-one to CustomRuleData. CustomRuleData owns that
 * link through its customNormalzationRule field, and every operation on the rule cascades to the
 * data.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;

/**
 * Rule Normalization backed by custom rule data.
 */
@Entity
@NamedQueries(
        @NamedQuery(name = "CustomNormalizationRule.findAll", query = "SELECT c FROM CustomNormalizationRule c"))
@DiscriminatorValue("CustomNormalizationRule")
public class CustomNormalizationRule extends Rule<ChangeCausingPredicate> {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -6319437033913461777L;

    /**
     * Custom rule data.
     */
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "customNormalzationRule")
    private CustomRuleData customRuleData;

    /**
     * Returns null, so this rule type supplies no RuleSQLBuilder.
     */
    @Override
    protected RuleSQLBuilder getSqlBuilder() {
        return null;
    }

    /**
     * @return the customRuleData
     */
    public CustomRuleData getCustomRuleData() {
        return customRuleData;
    }

    /**
     * @param customRuleData the customRuleData to set
     */
    public void setCustomRuleData(CustomRuleData customRuleData) {
        // This is the inverse side of the mapping, so JPA writes the link only from
        // CustomRuleData; set that side as well for the link to be saved.
        this.customRuleData = customRuleData;
    }

}
