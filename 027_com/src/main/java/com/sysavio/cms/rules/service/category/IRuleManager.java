package com.sysavio.cms.rules.service.category;

import com.sysavio.cms.rules.service.RuleDeleteException;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreRuleSet;

import java.util.Collection;
import java.util.List;

import javax.ejb.Local;

@Local
public interface IRuleManager 
{
	/**
	 * Delete a {@link TreRuleSet} with the provided ID.
	 * @param ruleSetId ID of the {@link TreRuleSet} to be deleted.
	 * @throws RuleDeleteException 
	 */
	public void deleteRuleSet(final int ruleSetId) throws RuleDeleteException;
	
	/**
	 * Delete a list of {@link TreRuleSet}s with the provided IDs.
	 * @param ruleSetId A List of IDs for {@link TreRuleSet}s to be deleted.
	 * @throws RuleDeleteException 
	 */
	public void deleteRuleSets(final List<Integer> ruleSetId) throws RuleDeleteException;

		/**
	     *
		 * Same as getRuleSet but it also populates out the fullSchedule.
		 * Used when the rule set is associated with a schedule rule and withFullSchedule
		 * call is needed again if the rules need to be checked
		 * @param ruleSetId rule set id to look up
		 * @return rule set object
		 *
		 */
		public TreRuleSet getRuleSetWithSchedule(final int ruleSetId);

		/**
		 * Batch form of getRuleSetWithSchedule, so each returned rule set comes with its full
		 * schedule.
		 */
		public List<TreRuleSet> getRuleSetsWithSchedule(final List<Integer> ruleSetIds);

	/**
	 * Retrieve a {@link TreRuleSet} by the provided ID.
	 * @param ruleSetId ID of the {@link TreRuleSet} to be retrieved.
	 * @return A {@link TreRuleSet} by the provided Id or null if nothing is found.
	 */
	public TreRuleSet getRuleSet(final int ruleSetId);
	
	/**
	 * Returns a list of {@link TreRuleSet}s for the provided IDs.
	 * @param ruleSetIds A collection of rule Ids
	 * @return A list of {@link TreRuleSet}s
	 */
	public List<TreRuleSet> getRuleSets(final Collection<Integer> ruleSetIds);
	
	/**
	 * Returns a list of all {@link TreRuleSet}s for the provided 
	 * {@link TrePackage} name.
	 * @param packageName Package name for which to retrieve the {@link TreRuleSet}s.
	 * @return A list of all {@link TreRuleSet}s for the provided {@link TrePackage} name.
	 */
	public List<TreRuleSet> getRuleSetsByPackage(final String packageName);

    /**
     * Package lookup that also fills in each rule set's schedule.
     */
    public List<TreRuleSet> getRuleSetsByPackageWithSchedule(final String packageName);

	/**
	 * Returns a list of all {@link TreRuleSet}s for the provided
	 * {@link TrePackage} name and the provided {@link TreEvent}
	 * @param packageName Package name for which to retrieve the {@link TreRuleSet}s.
	 * @return A list of all {@link TreRuleSet}s for the provided {@link TrePackage} name.
	 */
	List<TreRuleSet> getRuleSetsByPackAndEvnt(final String packageName, final String eventName);

	/**
	 * Same as getRuleSetsByPackage except will not return the rules which are associated with sites.
	 * This is to retrieve only global rules.
	 * @param packageName
	 * @return
	 */
	List<TreRuleSet> getGlobalRuleSetsByPackage(final String packageName);

	/**
	 * Global rule sets only, further limited to the named event.
	 */
	List<TreRuleSet> getGlobalRSByPackAndEvnt(final String packageName, final String event);

	/**
	 * Rule sets for one site within the named package.
	 */
	List<TreRuleSet> getRuleSetBySitePackage(Integer siteId, final String packageName);

	/**
	 * Rule sets for one site and package, limited to the given event.
	 */
	List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId, final String packageName, final TreEvent event);

	/**
	 * Returns a list of all {@link TreRuleSet}s for the provided
	 * {@link AssetResource} UUID.
	 * @param uuid Package resource asset resource uuid.
	 * @return A list of all {@link TreRuleSet}s for the provided {@link AssetResource} UUID.
	 */
	public List<TreRuleSet> getRuleSetsByUuid(String uuid);
	
	/**
	 * Disassociates a list of {@link TreRuleSet}s from a 
	 * {@link Site} based on its ID.
	 * @param ruleSetIds A list of IDs for the {@link TreRuleSet}s to 
	 * 					 disassociate from the {@link Site}.
	 * @param siteId The ID of the {@link Site} to disassociate the 
	 *				 provided {@link TreRuleSet}s.
	 * @throws RuleSetsNotAssocWSiteExpception 
	 * @throws RuleSetsAssocWJobExpception 
	 */
	public void disassociateRuleSetsSite(List<Integer> ruleSetIds, final Integer siteId) throws RuleSetsNotAssocWSiteExpception, RuleSetsAssocWJobExpception;
	/**
	 * Removes every rule set association for the given site.
	 */
	public void dissociateFromSite(Integer siteId);
	
	/**
	 * Returns a list of {@link ShallowRuleSet}s that include
	 * {@link TreEvent}s as well as {@link Site}s and omit
	 * the {@link List<TreRules>}.
	 */
	public List<ShallowRuleSet> getSchedulableRuleSets();
	
	/**
	 * Returns a list of {@link ShallowRuleSet}s for 
	 * a given {@link TrePackage} name.
	 * @param packageName {@link TrePackage} name for which to
	 * 					  retrieve the {@link ShallowRuleSet}s.
	 */
	public List<ShallowRuleSet> getShallowRuleSetsByPackage(final String packageName);

    /**
     * Schedulable shallow rule sets limited to one site.
     */
    public List<ShallowRuleSet> getSchedulableRuleSets(final Integer siteId);

    /**
     * Every rule set for the site, returned in shallow form without rules.
     */
    List<ShallowRuleSet> getAllRuleSetsBySite(final Integer siteId);
	
	/**
	 * Returns a list of {@link TreRuleSet}s for the provided 
	 * {@link TreEvent}.
	 * @param eventName The name of the {@link TreEvent} for which
	 *                  to retrieve the {@link TreRuleSet}s.
	 * @return A list of {@link TreRuleSet}s for the provided {@link TreEvent}.
	 * @throws EventRetrivalException
	 */
	@Deprecated
	public List<TreRuleSet> getRulesByEvent(final String eventName) throws EventRetrivalException;

    @Deprecated
    public List<ShallowRuleSet> getShallowRuleSets(final String packageType);
	
	/**
	 * Save or update the provided {@link TreRuleSet}.
	 * @param ruleSet The {@link TreRuleSet} to be updated or saved.
	 * @return The {@link TreRuleSet} being updated or saved.
	 */
	public TreRuleSet saveRuleSet(final TreRuleSet ruleSet);
	
	/**
	 * Updates the enabled status for the provided IDs
	 * @param ruleTypeIds A list of {@link TreRuleSet}s to edit.
	 * @param enabled The new enabled status for the {@link TreRuleSet}s.
	 */
	public void setRuleSetsEnabled(final List<Integer> ruleTypeIds, final boolean enabled);

    /**
     * Returns a collection of {@link TreRuleSet}s associated with
     * the {@link MSO} with the provided Id
     *
     * @param msoId MSO ID for which to retrieve the {@link TreRuleSet}s.
     * @return A collection of {@link TreRuleSet}s associated with
     * 		the {@link MSO} with the provided Id.
     */
    public Collection<ShallowRuleSet> getRuleSetsAssociatedMsos(final Integer msoId);
    /**
     * Removes references to the MSO from rule sets, typically before the MSO itself is deleted.
     */
    public void deleteMsoReference(final Integer msoId);

    /**
     * Returns IDs, not rule sets; more than one rule set may share the same name.
     */
    public List<Integer> getRuleSetsByName(final String name);

	/**
	 * Simply saves the rule order.
	 * @param ruleSet
	 */
	public void saveRuleSetOrder(final TreRuleSet ruleSet);

	/**
	 * Attempts to see if a field is used in any {@link TreRuleSet}.
	 * @param fieldName The name of the field to search for.
	 * @return true if the field is used in at least one {@link TreRuleSet};
	 * false otherwise.
	 */
	public boolean isFieldUsedInRules(final String fieldName);
}
