/*
 * Names i18n message keys; this one flags a rule group lacking a partner.
 */
package com.ericsson.cms.epgmgmt.server.i18n;

public interface MessageKeys {
	public final static String ERROR_RULEGROUP_NO_PARTERN = "ruleGroupNoPartner";
}
