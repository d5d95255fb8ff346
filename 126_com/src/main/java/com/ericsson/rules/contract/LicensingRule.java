/*
 * A value with a rule id, a rule name and a licence id, set once by the constructor and exposed
 * only through getters.
 */
package com.ericsson.rules.contract;

import java.io.Serializable;

/** A rule associated with a license. */
public class LicensingRule implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer ruleId;
    private String ruleName;
    private Long licenseId;

    /**
     * Accepts any of the three values as null; nothing here checks them.
     */
    public LicensingRule(Integer ruleId, String ruleName, Long licenseId) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.licenseId = licenseId;
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public Long getLicenseId() {
        return licenseId;
    }
}
