/*
 * Names the rule error levels Info, Warning and Abort; toString returns a label equal to each
 * name.
 */
package com.ericsson.cms.epgmgmt.client.model.enumeration;

public enum UiRuleErrorLevelEnum {

	Info("Info"), Warning("Warning"), Abort("Abort");

	private String text;

	private UiRuleErrorLevelEnum(String text) {
		this.text = text;
	}

	public String toString() {
		return text;
	}
}
