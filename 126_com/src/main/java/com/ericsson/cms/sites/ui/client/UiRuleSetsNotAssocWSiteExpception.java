/*
 * Exception that carries one string of rule set identifiers, stored as given by the one-argument
 * constructor or by setRuleSets and returned unchanged by getRuleSets.
 */
package com.ericsson.cms.sites.ui.client;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class UiRuleSetsNotAssocWSiteExpception extends NeptuneException {
	private static final long serialVersionUID = 1L;
	private String ruleSetIds;

	//Need a non-arg for RPC serialization
	public UiRuleSetsNotAssocWSiteExpception() {
	}

	public UiRuleSetsNotAssocWSiteExpception(final String ruleSetIds) {
		super();
		setRuleSets(ruleSetIds);
	}


	public void setRuleSets(final String ruleSetIds){
		this.ruleSetIds = ruleSetIds;
	}

	public String getRuleSets(){
		return this.ruleSetIds;
	}
}
