package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;

import javax.ejb.Local;

@Local
public interface ISubscriptionProfileProvider {

    /**
     * A subscription profile matches if it is currently linked to a Rule
     * that would be eligible to run against given title.
     */
	public Collection<Long> getSubscriptionProfiles(Title title);

	/**
	 * Same, for the rule sets that run on the given event.
	 */
	public Collection<Long> getSubscriptionProfiles(Title title, TreEvent event);
	
	/**
	 * Lists the rule sets linked to the profile with this id.
	 */
	public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long id);
	
	/**
	 * Same lookup as the id overload, starting from the profile object.
	 */
	public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(ISubscriptionProfile subscriptionProfile);
	
}
