package com.ericsson.rules.fieldprovider.metadataenhancement;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.marvin.udt.ShallowRuleSet;

/** A rule set linked to a subscription profile, with the profile fields the rule set uses. */
public class RuleSetSubscriptionProfile extends ShallowRuleSet {

    private static final long serialVersionUID = 1L;

    private List<String> fieldIdentifiers = new ArrayList<String>();

    public RuleSetSubscriptionProfile() {
    }

    public RuleSetSubscriptionProfile(Integer ruleSetId, String ruleName, String packageName,
        List<String> fieldIdentifiers) {
        super(ruleSetId, ruleName, packageName);
        this.fieldIdentifiers = fieldIdentifiers;
    }

    /** The identifiers of the profile fields the rule set's rules use. */
    public List<String> getFieldIdentifiers() {
        return fieldIdentifiers;
    }
}
