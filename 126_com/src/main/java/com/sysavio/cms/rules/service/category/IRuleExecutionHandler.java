/*
 * Declares the local EJB contract for running rules against a title, where each run returns a
 * RuleResults. General runs are chosen by event, package, site list or an explicit collection of
 * rule sets. Separate entry points cover normalization, validation, targeting, content processing
 * and prioritization. Normalization can also be tested for one site, optionally narrowed to one
 * rule set. getTargetedSites gives back only site ids rather than full results.
 */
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

@Local
public interface IRuleExecutionHandler {
	
    /**
     * Marked deprecated; the overload taking title, event and package also accepts an event.
     */
    @Deprecated
    public RuleResults runRuler(Title title, TreEvent event);
    
    public RuleResults runRuler(Title title, TrePackage aPackage);
    
    public RuleResults runRuler(Title title, TreEvent event, TrePackage aPackage);
    
    public RuleResults runRuler(Title title, List<Integer> sites);
    
    /**
     * Returns nothing; IllegalArgumentException is unchecked, so the throws clause only documents
     * it.
     */
    public void testNormalization(Title title, Integer siteId) throws IllegalArgumentException;
    
    public void testNormalization(Title title, Integer siteId, Integer ruleSetId) throws IllegalArgumentException;
    
    public void testNormalizationTargeting(Title title, Integer siteId);
    
    public RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSets);
    
    //normalization
    @Deprecated
    public RuleResults runNationalizeRuler(Title title);

	public RuleResults runNationalizeRuler(Title title, TreEvent event);    

    /**
     * This method tests a specific normalization rule set
     * @param title
     * @param event
     * @param ruleSetName
     * @return
     */
    public RuleResults runNormalizeRule(Title title, TreEvent event, String ruleSetName);
    
    
    //validation
    public RuleResults runValidateRuler(Title title);
    
    //targeting rules
    public RuleResults runTargetingRuler(Title title); 
    /**
     * A set, so each targeted site id appears at most once.
     */
    public Set<Integer> getTargetedSites(Title title);
    
    //processing (content processing)
    public RuleResults runProcessContentRuler(Title title);

    //prioritization
    public RuleResults runPrioritizationRuler(Title title);
}
