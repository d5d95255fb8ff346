package com.ericsson.cms.sites.ui.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

/**
 * RPC failure of a rule-set dissociation: the rule sets still used by jobs, each with the names of
 * those jobs.
 */
public class UiRuleSetsAssocWJobExpception extends NeptuneException {
	private static final long serialVersionUID = 1L;
	private List<UiRuleSetJobsAssoc> issues = new ArrayList<UiRuleSetJobsAssoc>();

	//Need a non-arg for RPC serialization
	public UiRuleSetsAssocWJobExpception() {
	}

	public UiRuleSetsAssocWJobExpception(final List<UiRuleSetJobsAssoc> issues) {
		this.issues = issues;
	}

	public List<UiRuleSetJobsAssoc> getIssues() {
		return issues;
	}

	/**
	 * One rule set and the names of the jobs that use it, as one text.
	 */
	public static class UiRuleSetJobsAssoc implements IsSerializable {
		private String ruleSetId;
		private String jobNames;

		public UiRuleSetJobsAssoc() {
		}

		public UiRuleSetJobsAssoc(final String ruleSetId, final String jobNames) {
			this.ruleSetId = ruleSetId;
			this.jobNames = jobNames;
		}

		public String getRuleSetId() {
			return ruleSetId;
		}

		public String getJobNames() {
			return jobNames;
		}
	}
}
