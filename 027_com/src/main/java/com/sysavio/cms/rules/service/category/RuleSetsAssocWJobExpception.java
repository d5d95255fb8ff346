package com.sysavio.cms.rules.service.category;

import java.io.Serializable;
import java.util.List;

/** Rule sets that cannot be taken off a site because scheduled jobs still use them. */
public class RuleSetsAssocWJobExpception extends Exception {

    private static final long serialVersionUID = 1L;

    private final List<RuleSetJobsAssoc> issues;

    public RuleSetsAssocWJobExpception(List<RuleSetJobsAssoc> issues) {
        super("Rule sets used by jobs: " + issues.size());
        this.issues = issues;
    }

    public List<RuleSetJobsAssoc> getIssues() {
        return issues;
    }

    /** A rule set and the names of the jobs that use it. */
    public static class RuleSetJobsAssoc implements Serializable {

        private static final long serialVersionUID = 1L;

        private final Integer ruleSetId;
        private final List<String> jobNames;

        public RuleSetJobsAssoc(Integer ruleSetId, List<String> jobNames) {
            this.ruleSetId = ruleSetId;
            this.jobNames = jobNames;
        }

        public Integer getRuleSetId() {
            return ruleSetId;
        }

        public List<String> getJobNames() {
            return jobNames;
        }
    }
}
