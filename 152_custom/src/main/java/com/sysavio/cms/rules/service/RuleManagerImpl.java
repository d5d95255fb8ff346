/*
 * Reads, writes and filters rule sets through the Hibernate session of the current context. Most
 * lookups load a package's rule sets ordered by their order value and then id, and narrow them in
 * memory by event, by site or by having no sites, so each list keeps that order. Writes change
 * managed entities in place and leave the writing to the session's flush; saveRuleSet saves or
 * merges, and the deletes remove entities. Links to sites and MSOs live in collections on the rule
 * set and are edited through their iterators.
 */
package com.sysavio.cms.rules.service;

import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.ret.RetNode;
import com.ericsson.cms.criteria.ret.RetOperand;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.EventRetrivalException;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.service.category.RuleSetsNotAssocWSiteExpception;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreCustomRuleParameter;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TreMsoOverrrideRuleSet;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateless;

import org.hibernate.Session;

/**
 * The rules engine's store of rule sets (cms/RuleManagerImpl/local), kept in the PMM database
 * (Rules.hbm.xml). A rule set with no sites is global.
 */
@Stateless
public class RuleManagerImpl implements IRuleManager {

    /**
     * Every method goes through this accessor, so all calls within one context share the same
     * current session.
     */
    private static Session session() {
        return HibernateContext.getContext().getCurrentSession();
    }

    @Transactional
    public void deleteRuleSet(int ruleSetId) throws RuleDeleteException {
        // An unknown id ends in RuleDeleteException rather than being ignored.
        TreRuleSet rs = session().get(TreRuleSet.class, ruleSetId);
        if (rs == null) {
            throw new RuleDeleteException("No rule set " + ruleSetId);
        }
        session().delete(rs);
    }

    @Transactional
    public void deleteRuleSets(List<Integer> ruleSetIds) throws RuleDeleteException {
        // Ids are deleted one by one in list order; the first unknown id throws and stops the loop
        // before the later ids.
        for (Integer id : ruleSetIds) {
            deleteRuleSet(id);
        }
    }

    @Transactional(readOnly = true)
    public TreRuleSet getRuleSetWithSchedule(int ruleSetId) {
        return getRuleSet(ruleSetId);
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetsWithSchedule(List<Integer> ruleSetIds) {
        return getRuleSets(ruleSetIds);
    }

    @Transactional(readOnly = true)
    public TreRuleSet getRuleSet(int ruleSetId) {
        // Returns null for an unknown id, as Session.get does; the WithSchedule variants give the
        // same result.
        return session().get(TreRuleSet.class, ruleSetId);
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSets(Collection<Integer> ruleSetIds) {
        // A null or empty id collection returns a new empty list without sending a query that has
        // an empty IN list.
        if (ruleSetIds == null || ruleSetIds.isEmpty()) {
            return new ArrayList<TreRuleSet>();
        }
        // The result follows the stored order, not the order of the ids passed; unknown ids are
        // dropped, and an id given twice yields its rule set once.
        return session().createQuery("from TreRuleSet rs where rs.ruleSetId in (:ids) order by rs.order_, rs.ruleSetId",
                TreRuleSet.class).setParameterList("ids", ruleSetIds).list();
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetsByPackage(String packageName) {
        // The order value sets the running order in the engine; rule sets with equal order fall
        // back to id, so the order is stable.
        return session().createQuery("from TreRuleSet rs where rs.tpackage.name = :name order by rs.order_, rs.ruleSetId",
                TreRuleSet.class).setParameter("name", packageName).list();
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetsByPackageWithSchedule(String packageName) {
        return getRuleSetsByPackage(packageName);
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetsByPackAndEvnt(String packageName, String eventName) {
        // The event name must be a TreEvent constant; an unknown name makes valueOf throw instead
        // of giving an empty list.
        return withEvent(getRuleSetsByPackage(packageName), TreEvent.valueOf(eventName));
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getGlobalRuleSetsByPackage(String packageName) {
        List<TreRuleSet> global = new ArrayList<TreRuleSet>();
        for (TreRuleSet rs : getRuleSetsByPackage(packageName)) {
            // Global means a null or empty site collection.
            if (rs.getSites() == null || rs.getSites().isEmpty()) {
                global.add(rs);
            }
        }
        return global;
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getGlobalRSByPackAndEvnt(String packageName, String event) {
        return withEvent(getGlobalRuleSetsByPackage(packageName), TreEvent.valueOf(event));
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetBySitePackage(Integer siteId, String packageName) {
        // Filters the package's sets in memory by site and keeps their order; global sets, having
        // no sites, are never included.
        List<TreRuleSet> found = new ArrayList<TreRuleSet>();
        for (TreRuleSet rs : getRuleSetsByPackage(packageName)) {
            if (hasSite(rs, siteId)) {
                found.add(rs);
            }
        }
        return found;
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetBySitePackageEvent(Integer siteId, String packageName, TreEvent event) {
        return withEvent(getRuleSetBySitePackage(siteId, packageName), event);
    }

    @Transactional(readOnly = true)
    public List<TreRuleSet> getRuleSetsByUuid(String uuid) {
        // Every rule set with this uuid is returned, with no ordering asked for.
        return session().createQuery("from TreRuleSet rs where rs.hibernateUuid = :uuid", TreRuleSet.class)
                .setParameter("uuid", uuid).list();
    }

    @Transactional
    public void disassociateRuleSetsSite(List<Integer> ruleSetIds, Integer siteId) throws RuleSetsNotAssocWSiteExpception {
        // All rule sets are checked before any is changed: either every one loses the site, or,
        // when one lacks it, none does and the exception lists the ids without it.
        List<Integer> notAssociated = new ArrayList<Integer>();
        List<TreRuleSet> ruleSets = getRuleSets(ruleSetIds);
        // Ids that match no stored rule set are not loaded, so they are neither reported nor
        // changed.
        for (TreRuleSet rs : ruleSets) {
            if (!hasSite(rs, siteId)) {
                notAssociated.add(rs.getRuleSetId());
            }
        }
        if (!notAssociated.isEmpty()) {
            throw new RuleSetsNotAssocWSiteExpception(notAssociated);
        }
        for (TreRuleSet rs : ruleSets) {
            // The rule sets are managed entities, so the removal reaches the database when the
            // session flushes.
            removeSite(rs, siteId);
        }
    }

    @Transactional
    public void dissociateFromSite(Integer siteId) {
        // Loads every rule set to take the site out of each; rule sets without the site stay as
        // they are.
        for (TreRuleSet rs : session().createQuery("from TreRuleSet", TreRuleSet.class).list()) {
            removeSite(rs, siteId);
        }
    }

    @Transactional(readOnly = true)
    public List<ShallowRuleSet> getSchedulableRuleSets() {
        List<ShallowRuleSet> shallow = new ArrayList<ShallowRuleSet>();
        for (TreRuleSet rs : session().createQuery("from TreRuleSet rs order by rs.ruleSetId", TreRuleSet.class).list()) {
            // Schedulable means linked to at least one event or site, and a set with neither is
            // left out; getEvents() must not return null here.
            if (!rs.getEvents().isEmpty() || (rs.getSites() != null && !rs.getSites().isEmpty())) {
                shallow.add(shallow(rs));
            }
        }
        return shallow;
    }

    @Transactional(readOnly = true)
    public List<ShallowRuleSet> getShallowRuleSetsByPackage(String packageName) {
        return shallow(getRuleSetsByPackage(packageName));
    }

    @Transactional(readOnly = true)
    public List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId) {
        List<ShallowRuleSet> shallow = new ArrayList<ShallowRuleSet>();
        // Unlike the no-argument form, only the site decides: a rule set of the site is listed
        // whether or not it has events, ordered by id. getAllRuleSetsBySite gives the same list.
        for (TreRuleSet rs : session().createQuery("from TreRuleSet rs order by rs.ruleSetId", TreRuleSet.class).list()) {
            if (hasSite(rs, siteId)) {
                shallow.add(shallow(rs));
            }
        }
        return shallow;
    }

    @Transactional(readOnly = true)
    public List<ShallowRuleSet> getAllRuleSetsBySite(Integer siteId) {
        return getSchedulableRuleSets(siteId);
    }

    @Deprecated
    @Transactional(readOnly = true)
    public List<TreRuleSet> getRulesByEvent(String eventName) throws EventRetrivalException {
        TreEvent event;
        try {
            // A failure of valueOf, for an unknown or a null name, becomes EventRetrivalException
            // carrying the cause; the event then filters all rule sets in running order.
            event = TreEvent.valueOf(eventName);
        } catch (RuntimeException e) {
            throw new EventRetrivalException("No event " + eventName, e);
        }
        return withEvent(session().createQuery("from TreRuleSet rs order by rs.order_, rs.ruleSetId", TreRuleSet.class).list(), event);
    }

    @Deprecated
    @Transactional(readOnly = true)
    public List<ShallowRuleSet> getShallowRuleSets(String packageType) {
        return getShallowRuleSetsByPackage(packageType);
    }

    /**
     * Saves the rule set; its package is taken by name (created when new), and the dates are set.
     */
    @Transactional
    public TreRuleSet saveRuleSet(TreRuleSet ruleSet) {
        Date now = new Date();
        // A package without an id is replaced by the stored package of that name, or by a newly
        // saved one, so rule sets share one package row per name.
        if (ruleSet.getTpackage() != null && ruleSet.getTpackage().getPackageId() == null) {
            ruleSet.setTpackage(packageNamed(ruleSet.getTpackage().getName()));
        }
        // The create date is set only on the first save; the update date changes on every save.
        if (ruleSet.getCreateDate() == null) {
            ruleSet.setCreateDate(now);
        }
        ruleSet.setUpdateDate(now);
        // A rule set saved without an enabled flag is stored as enabled.
        if (ruleSet.getEnabled() == null) {
            ruleSet.setEnabled(Boolean.TRUE);
        }
        ruleSet.getHibernateUuid();
        // A new rule set is saved, and the same object, now holding its id, is returned; an
        // existing one is merged, and the caller must go on with the managed copy that merge
        // returns, not the argument.
        if (ruleSet.getRuleSetId() == null) {
            session().save(ruleSet);
            return ruleSet;
        }
        return (TreRuleSet) session().merge(ruleSet);
    }

    @Transactional
    public void setRuleSetsEnabled(List<Integer> ruleTypeIds, boolean enabled) {
        // Unknown ids are skipped; the changes to the managed rule sets are written when the
        // session flushes.
        for (TreRuleSet rs : getRuleSets(ruleTypeIds)) {
            rs.setEnabled(enabled);
            rs.setUpdateDate(new Date());
        }
    }

    @Transactional(readOnly = true)
    public Collection<ShallowRuleSet> getRuleSetsAssociatedMsos(Integer msoId) {
        List<ShallowRuleSet> shallow = new ArrayList<ShallowRuleSet>();
        // Loads all MSO override rule sets and keeps those whose MSO list names the id; break
        // lists a set once even if it names the MSO twice.
        for (TreMsoOverrrideRuleSet rs : session().createQuery("from TreMsoOverrrideRuleSet", TreMsoOverrrideRuleSet.class).list()) {
            if (rs.getMsos() != null) {
                for (MSO mso : rs.getMsos()) {
                    if (msoId.equals(mso.getId())) {
                        shallow.add(shallow(rs));
                        break;
                    }
                }
            }
        }
        return shallow;
    }

    @Transactional
    public void deleteMsoReference(Integer msoId) {
        for (TreMsoOverrrideRuleSet rs : session().createQuery("from TreMsoOverrrideRuleSet", TreMsoOverrrideRuleSet.class).list()) {
            if (rs.getMsos() != null) {
                // Removing through the iterator drops every entry with the id from the managed
                // collection without a ConcurrentModificationException.
                for (Iterator<MSO> it = rs.getMsos().iterator(); it.hasNext();) {
                    if (msoId.equals(it.next().getId())) {
                        it.remove();
                    }
                }
            }
        }
    }

    @Transactional(readOnly = true)
    public List<Integer> getRuleSetsByName(String name) {
        // Returns only ids, one per rule set with exactly that name; several rule sets can share a
        // name, and no match gives an empty list.
        return session().createQuery("select rs.ruleSetId from TreRuleSet rs where rs.ruleName = :name", Integer.class)
                .setParameter("name", name).list();
    }

    @Transactional
    public void saveRuleSetOrder(TreRuleSet ruleSet) {
        // Only the order value is copied onto the stored rule set; other fields of the argument
        // are ignored, and an unknown id changes nothing.
        TreRuleSet stored = session().get(TreRuleSet.class, ruleSet.getRuleSetId());
        if (stored != null) {
            stored.setOrder_(ruleSet.getOrder_());
        }
    }

    /**
     * A field is used when a custom rule has it as a parameter value or a standard rule's
     * condition names it.
     */
    @Transactional(readOnly = true)
    public boolean isFieldUsedInRules(String fieldName) {
        // Scans every rule set and returns at the first use found; rule sets without rules are
        // passed over.
        for (TreRuleSet rs : session().createQuery("from TreRuleSet", TreRuleSet.class).list()) {
            if (rs.getRules() == null) {
                continue;
            }
            // A custom rule counts when any parameter value equals the field name exactly,
            // whatever the parameter is called; a standard rule counts only when it has conditions
            // and its condition tree names the field.
            for (TreRule rule : rs.getRules()) {
                if (rule instanceof TreCustomRule && ((TreCustomRule) rule).getParameters() != null) {
                    for (TreCustomRuleParameter p : ((TreCustomRule) rule).getParameters()) {
                        if (fieldName.equals(p.getValue())) {
                            return true;
                        }
                    }
                } else if (rule instanceof TreStandardRule && ((TreStandardRule) rule).getConditions() != null
                        && names(((TreStandardRule) rule).getConditionAsTree().getRoot(), fieldName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Depth-first walk of the condition tree: an operand is a leaf and answers through its
     * predicate's left field; any other node searches its left subtree first and its right only
     * when the left has no match.
     */
    private static boolean names(RetNode node, String fieldName) {
        if (node == null) {
            return false;
        }
        if (node instanceof RetOperand) {
            Predicate p = ((RetOperand) node).getPredicate();
            return p != null && fieldName.equals(p.getFieldLeft());
        }
        return names(node.getLeft(), fieldName) || names(node.getRight(), fieldName);
    }

    private TrePackage packageNamed(String name) {
        // The first stored package of that name is reused; otherwise a new one is saved with equal
        // create and update dates, so the rule set can point to a persistent package.
        List<TrePackage> found = session().createQuery("from TrePackage p where p.name = :name", TrePackage.class)
                .setParameter("name", name).list();
        if (!found.isEmpty()) {
            return found.get(0);
        }
        TrePackage p = new TrePackage(name);
        p.setCreateDate(new Date());
        p.setUpdateDate(p.getCreateDate());
        session().save(p);
        return p;
    }

    /**
     * Keeps the input order; each rule set's events collection must not be null.
     */
    private static List<TreRuleSet> withEvent(List<TreRuleSet> ruleSets, TreEvent event) {
        List<TreRuleSet> found = new ArrayList<TreRuleSet>();
        for (TreRuleSet rs : ruleSets) {
            if (rs.getEvents().contains(event)) {
                found.add(rs);
            }
        }
        return found;
    }

    /**
     * A rule set without a site collection has no site.
     */
    private static boolean hasSite(TreRuleSet rs, Integer siteId) {
        if (rs.getSites() != null) {
            for (Site s : rs.getSites()) {
                if (siteId.equals(s.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void removeSite(TreRuleSet rs, Integer siteId) {
        if (rs.getSites() != null) {
            for (Iterator<Site> it = rs.getSites().iterator(); it.hasNext();) {
                if (siteId.equals(it.next().getId())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Light copy for lists: id, name and package name, with null for a set without a package.
     */
    private static ShallowRuleSet shallow(TreRuleSet rs) {
        return new ShallowRuleSet(rs.getRuleSetId(), rs.getRuleName(), rs.getTpackage() == null ? null : rs.getTpackage().getName());
    }

    private static List<ShallowRuleSet> shallow(List<TreRuleSet> ruleSets) {
        List<ShallowRuleSet> shallow = new ArrayList<ShallowRuleSet>();
        for (TreRuleSet rs : ruleSets) {
            shallow.add(shallow(rs));
        }
        return shallow;
    }
}
