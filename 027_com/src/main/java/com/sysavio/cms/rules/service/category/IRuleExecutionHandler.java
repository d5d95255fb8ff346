package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;

/**
 * An interface used for applying Rules to {@link Title}s.
 *
 */
@Local
public interface IRuleExecutionHandler 
{
	/**
	 * Will attempt to run a Ruler on the provided Title using the specified Event.
	 * @param title The Title to run the Ruler on.
	 * @param event The Event to tag the run with.
	 * @return 	A list action messages returned during the run or an empty 
	 * 			list if none occurred
	 */
	@Deprecated
	public RuleResults runRuler(final Title title, final TreEvent event);

	/**
	 * Will attempt to run a Ruler on the provided Title limited to the given package.
	 * @param title The Title to run the Ruler on.
	 * @param rulePack Limit the run to only rules of this package.
	 * @return 	A {@link RuleResults} instance containing resulting ActionMessages from executed Rules.
	 */
	public RuleResults runRuler(final Title title, final TrePackage rulePack);
	
	/**
	 * Will attempt to run a Ruler on the provided Title using the specified Event.
	 * @param title The Title to run the Ruler on.
	 * @param event The Event to tag the run with.
	 * @param rulePack Limit the run to only rules of this package.
	 * @return 	A {@link RuleResults} instance containing resulting ActionMessages from executed Rules.
	 */
	public RuleResults runRuler(final Title title, final TreEvent event, final TrePackage rulePack);
		
	/**
	 * Will attempt to run a Ruler on the provided Title using the specified RuleSets.
	 * @param title The Title to run the Ruler on.
	 * @param ruleSets A list of RuleSets to run.
	 * @return 	A {@link RuleResults} instance containing ActionMessages
	 * 			returned during the run or an empty list if none occurred
	 */
	public RuleResults runRuler(final Title title, final Collection<TreRuleSet> ruleSets);
	
	/**
	 * Will attempt to run a Ruler on the provided Title for the given sites.
	 * @param title The Title to run the Ruler on.
	 * @param siteIds 	A List of {@link Site} IDs that should be used to 
	 * 					determine which RuleSets to run.
	 * @return 	A {@link RuleResults} instance containing ActionMessages
	 * 			returned during the run or an empty list if none occurred
	 */
	public RuleResults runRuler(final Title title, final List<Integer> siteIds);

	/**
	 * Test normalization of the title for a single site.
	 * @param title A title to run against
	 * @param siteId A site to use during the run.
	 * @throws IllegalArgumentException If the arguments are not valid for a test run.
	 */
	public void testNormalization(final Title title, final Integer siteId) throws IllegalArgumentException;
	
	/**
	 * Test normalization using a specific title path and siteId. If it doesn't exist it will be added.
	 * This will not do all normalization rules, only title related ones. All changes will persist as well.
	 * This will not run MSO override normalization rules.
	 * @param title A title to run against
	 * @param pathId A path ID to use during the run.
	 * @param siteId A site to use during the run.
	 * @throws IllegalArgumentException If the title is null, path cannot be found or if the 
	 * title doesn't have pending changes -- if it doesn't have them, these must 
	 * re set before running a test.
	 */
	public void testNormalization(final Title title, final Integer pathId, final Integer siteId) throws IllegalArgumentException;

    /**
     * Runs test normalization for one site, restricted to the named rule.
     */
    public void testNormalization(final Title title, final Integer siteId,  final String ruleName) throws IllegalArgumentException;

		/**
		 * Test normalization using a specific title path and siteId. If it doesn't exist it will be added.
		 * This will not do all normalization rules, only title related ones. All changes will persist as well.
		 * This will not run MSO override normalization rules.
		 * This call allows a rule name param to bypass other norm rules
		 * @param title A title to run against
		 * @param pathId A path ID to use during the run.
		 * @param siteId A site to use during the run.
		 * @throws IllegalArgumentException If the title is null, path cannot be found or if the
		 * title doesn't have pending changes -- if it doesn't have them, these must
		 * re set before running a test.
		 */
		public void testNormalization(final Title title, final Integer pathId, final Integer siteId, final String ruleName) throws IllegalArgumentException;


    /**
	 * Test targeting using a specific site.
	 * This will only do targeting and create the necessary path/site properties but it will not run 
	 * any other {@link TreRuleSet}s.
	 * This will not persist any changes.
	 * @param title A title to run against
	 * @param siteId A site to use during the run.
	 */
	public void testNormalizationTargeting(final Title title, final Integer siteId);

    /**
     * Targeting test limited to the named rule; like the two-argument form, it persists nothing.
     */
    void testNormalizationTargeting(Title title, Integer siteId, String ruleName);

	/**
	 * Similar to {@link #runNormalizeRule} but simply runs all 
	 * title related rules for testing purposes. Note this will also run 
	 * for all sites and paths.
	 * @param title
	 */
	public void testNormalization(final Title title);

    /**
     * Test normalization for the given title, selected by the given guid.
     */
    void testNormalization(final Title title, final String guid);
	
	/**
	 * Will attempt to run a Ruler on the provided Title.
	 * @param title The Title to run the Ruler on.
	 * @return The {@link RuleResults} of teh run.
	 */
	@Deprecated
	public RuleResults runNationalizeRuler(final Title title);
	
	/**
	 * Will attempt to run a Ruler on the provided Title using the specified Event.
	 * @param title The Title to run the Ruler on.
	 * @param event The Event to tag the run with.
	 * @return The {@link RuleResults} of teh run.
	 */
	public RuleResults runNationalizeRuler(final Title title, final TreEvent event);
	
	/**
	 * Runs normalization for the title under the given event, restricted to the rule set type
	 * named by ruleSetType.
	 */
	public RuleResults runNormalizeRule(Title title, TreEvent event, final String ruleSetType);
	
	/**
	 * Each of these runs the rules of a single package on the title and returns the collected
	 * results.
	 */
	public RuleResults runValidateRuler(final Title title);
	public RuleResults runTargetingRuler(final Title title);

	/**
	 * Get list of sites title should be assigned to.
	 * This is only an output of what sites this title should be on if it was not restrained
	 * by existing title assignments etc. Intended to be used for display purposes, for example
	 * on the payload info page.
	 * @param title Title to evaluate
	 * @return IDs of the targeted sites
	 */
	public Set<Integer> getTargetedSites(final Title title);
	/**
	 * Processing results may list template names and the highest priority reached.
	 */
	public RuleResults runProcessContentRuler(final Title title);
	public RuleResults runPrioritizationRuler(final Title title);

	/**
	 * Used for running the MSO override rules.  WE do not actually override anything but simply
	 * works out what kind of override modifications would be applied to an MSO.  This returns a change
	 * instances that contain what property gets what value.
	 *
	 * The MSO override RuleSet normally only pertains to one MSO and runs all MSO override rules
	 * for that MSO.  It also has the same subset restrictions, ie: Let's define that in the Rule UI.
	 *
	 * @param title
	 * @param mso MSO to apply override rules.
	 */
	public RuleResults runMsoOverrideRuler(Title title, int mso);
	/**
	 * Test form of the MSO override run; like the main run, it only reports the changes that would
	 * be made.
	 */
	public RuleResults runMsoOverrideRulerTest(Title title, int mso);

	/**
	 *  Run normalization tests on the client but do not persist
	 *
	 * @param title
	 * @param rs
	 */

	public void testNormalization(Title title, TreRuleSet rs);

}
