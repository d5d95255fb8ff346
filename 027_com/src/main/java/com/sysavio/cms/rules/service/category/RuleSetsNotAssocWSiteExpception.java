package com.sysavio.cms.rules.service.category;

import java.util.Collection;

/** Rule sets that were to be taken off a site but are not associated with it. */
public class RuleSetsNotAssocWSiteExpception extends Exception {

    private static final long serialVersionUID = 1L;

    private final Collection<Integer> ruleSets;

    public RuleSetsNotAssocWSiteExpception(Collection<Integer> ruleSets) {
        super("Rule sets not associated with the site: " + ruleSets);
        this.ruleSets = ruleSets;
    }

    public Collection<Integer> getRuleSets() {
        return ruleSets;
    }
}
