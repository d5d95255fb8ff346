/*
 * Picks rule sets through the rule manager by package, event, site, name, uuid or MSO, and runs
 * them in list order on a title, gathering everything into one RuleResults. Each public entry
 * point only chooses the rule sets. run walks them, skips disabled ones, asks applies whether each
 * set holds, and then records what a holding set stands for in its package. applies makes each
 * custom rule afresh by reflection and gives it the title as the earlier rules left it, so later
 * rules see earlier changes. Lookups that share one results object gather the sites, templates,
 * licences and messages of all of them.
 */
package com.sysavio.cms.rules.service;

import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleExecutionException;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.marvin.udt.ValidationMessageType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The rules engine (cms/EventHandler/local; Spring bean "ruleExecutionHandler" in the metadata
 * context): runs the enabled rule sets that the rule manager holds for a package, event or site on
 * a title. A custom rule is made from its class name and run with its rule set's parameter values:
 * a normalization rule changes the title, a validation rule's criteria, when they hold, give an
 * error message named after the rule set (in the validation package) and make the rule set apply
 * (targeting: its sites; processing: its name as template; licensing: the licences its rules'
 * "licenseId" parameters name). Standard rules' conditions have no
 * evaluator in this program: such a rule does not apply and is logged.
 */
@Stateless(name = "EventHandler")
public class RuleExecutionHandler implements IRuleExecutionHandler {

    private static final Logger LOG = Logger.getLogger(RuleExecutionHandler.class);

    /**
     * Looked up on first use and kept for the life of this bean instance.
     */
    private IRuleManager ruleManager;

    private IRuleManager rules() {
        if (ruleManager == null) {
            ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        }
        return ruleManager;
    }

    @Deprecated
    public RuleResults runRuler(Title title, TreEvent event) {
        RuleResults results = new RuleResults(title);
        // Every rule type's rule sets for the event run into the same results, package by package
        // in the order of TrePackage.RULE_TYPES.
        for (String pack : TrePackage.RULE_TYPES) {
            run(title, rules().getRuleSetsByPackAndEvnt(pack, event.name()), results);
        }
        return results;
    }

    public RuleResults runRuler(Title title, TrePackage rulePack) {
        return run(title, rules().getGlobalRuleSetsByPackage(rulePack.getName()), new RuleResults(title));
    }

    public RuleResults runRuler(Title title, TreEvent event, TrePackage rulePack) {
        RuleResults results = run(title, rules().getRuleSetsByPackAndEvnt(rulePack.getName(), event.name()), new RuleResults(title));
        results.addRuleTypeRun(rulePack);
        return results;
    }

    public RuleResults runRuler(Title title, Collection<TreRuleSet> ruleSets) {
        return run(title, ruleSets, new RuleResults(title));
    }

    /**
     * One results object serves all sites, so targeted sites, templates and messages add up; a
     * rule set linked to two of the given sites runs once for each of them.
     */
    public RuleResults runRuler(Title title, List<Integer> siteIds) {
        RuleResults results = new RuleResults(title);
        for (Integer siteId : siteIds) {
            for (String pack : TrePackage.RULE_TYPES) {
                run(title, rules().getRuleSetBySitePackage(siteId, pack), results);
            }
        }
        return results;
    }

    public void testNormalization(Title title, Integer siteId) {
        // The cast chooses the String overload; a bare null would match both three-argument forms
        // and not compile. With no name, every normalization rule set of the site runs.
        testNormalization(title, siteId, (String) null);
    }

    public void testNormalization(Title title, Integer pathId, Integer siteId) {
        testNormalization(title, siteId, (String) null);
    }

    public void testNormalization(Title title, Integer siteId, String ruleName) {
        if (title == null) {
            throw new IllegalArgumentException("No title to normalize");
        }
        // The results are built but not returned.
        run(title, named(rules().getRuleSetBySitePackage(siteId, TrePackage.NORMALIZATION), ruleName), new RuleResults(title));
    }

    public void testNormalization(Title title, Integer pathId, Integer siteId, String ruleName) {
        testNormalization(title, siteId, ruleName);
    }

    public void testNormalizationTargeting(Title title, Integer siteId) {
        testNormalizationTargeting(title, siteId, null);
    }

    public void testNormalizationTargeting(Title title, Integer siteId, String ruleName) {
        run(title, named(rules().getRuleSetBySitePackage(siteId, TrePackage.TARGETING), ruleName), new RuleResults(title));
    }

    public void testNormalization(Title title) {
        run(title, rules().getRuleSetsByPackage(TrePackage.NORMALIZATION), new RuleResults(title));
    }

    public void testNormalization(Title title, String guid) {
        run(title, rules().getRuleSetsByUuid(guid), new RuleResults(title));
    }

    /**
     * The single rule set still goes through run, so a set whose enabled flag is false is skipped
     * even here.
     */
    public void testNormalization(Title title, TreRuleSet rs) {
        List<TreRuleSet> one = new ArrayList<TreRuleSet>();
        one.add(rs);
        run(title, one, new RuleResults(title));
    }

    @Deprecated
    public RuleResults runNationalizeRuler(Title title) {
        return runRuler(title, new TrePackage(TrePackage.NORMALIZATION));
    }

    public RuleResults runNationalizeRuler(Title title, TreEvent event) {
        return runRuler(title, event, new TrePackage(TrePackage.NORMALIZATION));
    }

    /** The normalization rule sets of the event; with a rule set name, only those of that name. */
    public RuleResults runNormalizeRule(Title title, TreEvent event, String ruleSetName) {
        // The name only narrows the event's own list, so a set of that name that lacks the event
        // never runs.
        List<TreRuleSet> ruleSets = named(rules().getRuleSetsByPackAndEvnt(TrePackage.NORMALIZATION, event.name()), ruleSetName);
        RuleResults results = run(title, ruleSets, new RuleResults(title));
        results.addRuleTypeRun(new TrePackage(TrePackage.NORMALIZATION));
        return results;
    }

    public RuleResults runValidateRuler(Title title) {
        return packageRun(title, TrePackage.VALIDATION);
    }

    public RuleResults runTargetingRuler(Title title) {
        return packageRun(title, TrePackage.TARGETING);
    }

    /**
     * Only the global targeting sets (those with no sites) are run, and the site ids of those that
     * hold are returned.
     */
    public Set<Integer> getTargetedSites(Title title) {
        return runTargetingRuler(title).getSiteIds();
    }

    public RuleResults runProcessContentRuler(Title title) {
        return packageRun(title, TrePackage.PROCESSING);
    }

    public RuleResults runPrioritizationRuler(Title title) {
        return packageRun(title, TrePackage.PRIORITIZATION);
    }

    /** The MSO override rule sets of the MSO, run on the title; their changes are in the results. */
    public RuleResults runMsoOverrideRuler(Title title, int mso) {
        // Keeps each MSO override rule set that lists the MSO, in the manager's order; sets of
        // another class, or with no MSOs, are left out.
        List<TreRuleSet> ofMso = new ArrayList<TreRuleSet>();
        for (TreRuleSet rs : rules().getRuleSetsByPackage(TrePackage.MSOOVERRIDE)) {
            if (rs instanceof TreMsoOverrrideRuleSet && ((TreMsoOverrrideRuleSet) rs).getMsos() != null) {
                for (com.ericsson.cms.sites.core.entities.mediapath.MSO m : ((TreMsoOverrrideRuleSet) rs).getMsos()) {
                    // The null check must come first, because unboxing for == throws on a null id;
                    // break keeps a set that names the MSO twice from being added twice.
                    if (m.getId() != null && m.getId() == mso) {
                        ofMso.add(rs);
                        break;
                    }
                }
            }
        }
        return run(title, ofMso, new RuleResults(title));
    }

    public RuleResults runMsoOverrideRulerTest(Title title, int mso) {
        return runMsoOverrideRuler(title, mso);
    }

    /**
     * Runs the package's global rule sets and marks the package as run even when no set exists or
     * holds.
     */
    private RuleResults packageRun(Title title, String pack) {
        RuleResults results = run(title, rules().getGlobalRuleSetsByPackage(pack), new RuleResults(title));
        results.addRuleTypeRun(new TrePackage(pack));
        return results;
    }

    /**
     * A null name means no filter and returns the same list; otherwise the match is exact and
     * case-sensitive, and no match gives an empty list.
     */
    private static List<TreRuleSet> named(List<TreRuleSet> ruleSets, String name) {
        if (name == null) {
            return ruleSets;
        }
        List<TreRuleSet> found = new ArrayList<TreRuleSet>();
        for (TreRuleSet rs : ruleSets) {
            if (name.equals(rs.getRuleName())) {
                found.add(rs);
            }
        }
        return found;
    }

    private RuleResults run(Title title, Collection<TreRuleSet> ruleSets, RuleResults results) {
        for (TreRuleSet rs : ruleSets) {
            // Only an explicit false skips a set; a null flag runs it. A skipped set leaves no
            // trace in the results, not even its package as run.
            if (Boolean.FALSE.equals(rs.getEnabled())) {
                continue;
            }
            // The e-mail flag is recorded for every enabled set before the set is tested, so sets
            // that do not hold appear in this map too.
            results.getRuleSetEmailNotifyMap().put(rs.getRuleSetId(), rs.getIsEmailNotify());
            String pack = rs.getTpackage() == null ? null : rs.getTpackage().getName();
            if (applies(rs, pack, results)) {
                // What a holding set adds depends on its package: targeting adds its site ids,
                // processing adds its name as a template, licensing adds licence ids; in other
                // packages the set acts only through its rules' messages and title changes.
                if (TrePackage.TARGETING.equals(pack) && rs.getSites() != null) {
                    for (com.ericsson.cms.sites.core.entities.Site site : rs.getSites()) {
                        results.addSiteId(site.getId());
                    }
                } else if (TrePackage.PROCESSING.equals(pack)) {
                    results.getTemplateNames().add(rs.getRuleName());
                } else if (TrePackage.LICENSING.equals(pack)) {
                    // applies returned true, so the rule list here is known to be non-empty.
                    for (TreRule rule : rs.getRules()) {
                        if (rule instanceof TreCustomRule && ((TreCustomRule) rule).getParameters() != null) {
                            for (TreCustomRuleParameter p : ((TreCustomRule) rule).getParameters()) {
                                if ("licenseId".equals(p.getName())) {
                                    // Surrounding blanks are dropped, so " 42 " gives 42; a value
                                    // that is not a whole number makes Long.valueOf throw
                                    // NumberFormatException, which ends the whole run.
                                    results.addLicenseId(Long.valueOf(p.getValue().trim()));
                                }
                            }
                        }
                    }
                }
            }
            // The package counts as run for every enabled set that has one, whether or not the set
            // held.
            if (rs.getTpackage() != null) {
                results.addRuleTypeRun(rs.getTpackage());
            }
        }
        return results;
    }

    /** Runs the rules of the set in order; true when every one of them holds (a change counts). */
    private boolean applies(TreRuleSet rs, String pack, RuleResults results) {
        // A set without rules never holds, so it adds no sites, templates or licences.
        if (rs.getRules() == null || rs.getRules().isEmpty()) {
            return false;
        }
        boolean holds = true;
        // The loop never stops early: all rules of the set run, so normalization rules placed
        // after a failed check still change the title.
        for (TreRule rule : rs.getRules()) {
            if (rule instanceof TreStandardRule) {
                LOG.warn("Rule set " + rs.getRuleName() + ": standard rule " + rule.getRuleId() + " has no condition evaluator; not applied");
                holds = false;
                continue;
            }
            TreCustomRule custom = (TreCustomRule) rule;
            // A new instance is made per rule and per run; the class needs a no-argument
            // constructor, and failing to make it ends the run with RuleExecutionException.
            Object impl = instance(custom.getClassName());
            // Values are passed as the stored strings; when two parameters share a name, the later
            // one wins.
            Map<String, Object> parameters = new HashMap<String, Object>();
            if (custom.getParameters() != null) {
                for (TreCustomRuleParameter p : custom.getParameters()) {
                    parameters.put(p.getName(), p.getValue());
                }
            }
            if (impl instanceof CustomValidationRule) {
                CustomValidationRule check = (CustomValidationRule) impl;
                // The check sees the title as the earlier rules of this run left it, not the title
                // first passed in.
                boolean hit = check.evalulteCriteria(parameters, results.getTitle());
                // Only validation sets produce messages; in other packages a met criterion just
                // lets the set hold.
                if (hit && TrePackage.VALIDATION.equals(pack)) {
                    ValidationMessage vm = new ValidationMessage(ValidationMessageType.ERROR,
                            rs.getRuleName() + ": " + check.getName(Locale.getDefault()));
                    vm.setRuleSetId(rs.getRuleSetId());
                    if (rs.getIsEmailNotify() != null) {
                        vm.setIsEmailNotify(rs.getIsEmailNotify());
                    }
                    results.getMessages().add(vm);
                }
                // Normalization rules leave holds untouched, so a set made only of them holds
                // whenever it has rules; a set whose checks give true, then false, does not hold.
                holds &= hit;
            } else if (impl instanceof CustomNormalizationRule) {
                RuleResults rr = ((CustomNormalizationRule) impl).runRule(parameters, results.getTitle());
                if (rr != null) {
                    // A returned title replaces the current one, and the next rule works on it;
                    // when the rule gives no title, the current one is set on its results first,
                    // so rr carries a title into the merge.
                    if (rr.getTitle() != null) {
                        results.setTitle(rr.getTitle());
                    } else {
                        rr.setTitle(results.getTitle());
                    }
                    results.merge(rr);
                }
            } else {
                // A class that is neither kind stops the whole run, and the results gathered so
                // far are not returned.
                throw new RuleExecutionException("Rule set " + rs.getRuleName() + ": " + custom.getClassName()
                        + " is no custom rule");
            }
        }
        return holds;
    }

    private static Object instance(String className) {
        try {
            // Classes are loaded through the thread's context class loader, so rule classes
            // visible to the calling application are found; LinkageError covers classes that fail
            // to load or to initialise.
            return Class.forName(className, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            throw new RuleExecutionException("Custom rule " + className + " cannot be made: " + e, e);
        }
    }
}
