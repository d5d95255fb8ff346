package com.ericsson.rules.fieldprovider.metadataenhancement;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperand;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * The rules engine's subscription profile provider (cms/SubscriptionProfileProvider/local): which
 * metadata enhancement subscription profiles the rule sets that the rule manager
 * (cms/RuleManagerImpl/local) keeps use. A rule set uses a profile's field through a condition on
 * an ENHANCEMENT field, in a standard rule or in its title filter: the predicate's section type is
 * the profile id, its field the identifier of the profile's field.
 */
@Stateless(name = "SubscriptionProfileProvider")
public class SubscriptionProfileProvider implements ISubscriptionProfileProvider {

    private static final Logger LOG = Logger.getLogger(SubscriptionProfileProvider.class);

    private IRuleManager ruleManager;

    private IRuleManager rules() {
        if (ruleManager == null) {
            ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
        }
        return ruleManager;
    }

    public Collection<Long> getSubscriptionProfiles(Title title) {
        return getSubscriptionProfiles(title, null);
    }

    /**
     * The profiles used by the enabled rule sets the rules engine would run on the title: with an
     * event, those of the event in every package; without one, the global ones.
     */
    public Collection<Long> getSubscriptionProfiles(Title title, TreEvent event) {
        if (title == null) {
            throw new IllegalArgumentException("No title to find subscription profiles for");
        }
        Collection<Long> ids = new TreeSet<Long>();
        for (String pack : TrePackage.RULE_TYPES) {
            List<TreRuleSet> ruleSets = event == null ? rules().getGlobalRuleSetsByPackage(pack)
                : rules().getRuleSetsByPackAndEvnt(pack, event.name());
            for (TreRuleSet rs : ruleSets) {
                if (!Boolean.FALSE.equals(rs.getEnabled())) {
                    ids.addAll(fieldsByProfile(rs).keySet());
                }
            }
        }
        return ids;
    }

    /** Every rule set (of any package, enabled or not) using the profile, with the fields it uses. */
    public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long id) {
        List<RuleSetSubscriptionProfile> found = new ArrayList<RuleSetSubscriptionProfile>();
        if (id == null) {
            return found;
        }
        for (String pack : TrePackage.RULE_TYPES) {
            for (TreRuleSet rs : rules().getRuleSetsByPackage(pack)) {
                List<String> fields = fieldsByProfile(rs).get(id);
                if (fields != null) {
                    found.add(new RuleSetSubscriptionProfile(rs.getRuleSetId(), rs.getRuleName(), pack, fields));
                }
            }
        }
        return found;
    }

    public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(ISubscriptionProfile subscriptionProfile) {
        return getAllRulesUsingThisProfile(subscriptionProfile == null ? null : subscriptionProfile.getId());
    }

    /** Profile id to the identifiers of its fields that the rule set's conditions name. */
    private static Map<Long, List<String>> fieldsByProfile(TreRuleSet rs) {
        Map<Long, List<String>> fields = new TreeMap<Long, List<String>>();
        if (rs.getFilter() != null && rs.getFilter().getRootNode() != null) {
            collect(rs, rs.getFilter().getRootNode().getAsOptimizedTree().getRoot(), fields);
        }
        if (rs.getRules() != null) {
            for (TreRule rule : rs.getRules()) {
                if (rule instanceof TreStandardRule && ((TreStandardRule) rule).getConditions() != null) {
                    collect(rs, ((TreStandardRule) rule).getConditionAsTree().getRoot(), fields);
                }
            }
        }
        return fields;
    }

    private static void collect(TreRuleSet rs, RetNode node, Map<Long, List<String>> fields) {
        if (node == null) {
            return;
        }
        if (node instanceof RetOperand) {
            Predicate p = ((RetOperand) node).getPredicate();
            if (p != null && p.getFieldTypeLhs() == FieldType.ENHANCEMENT) {
                Long profileId;
                try {
                    profileId = Long.valueOf(p.getFieldLeftSectionType().trim());
                } catch (NumberFormatException e) {
                    LOG.warn("Rule set " + rs.getRuleName() + ": enhancement field " + p.getFieldLeft()
                        + " names no subscription profile (" + p.getFieldLeftSectionType() + ")");
                    return;
                }
                List<String> ofProfile = fields.get(profileId);
                if (ofProfile == null) {
                    ofProfile = new ArrayList<String>();
                    fields.put(profileId, ofProfile);
                }
                if (!ofProfile.contains(p.getFieldLeft())) {
                    ofProfile.add(p.getFieldLeft());
                }
            }
            return;
        }
        collect(rs, node.getLeft(), fields);
        collect(rs, node.getRight(), fields);
    }
}
