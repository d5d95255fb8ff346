/*
 * Stores and looks up normalization groups through a transaction-scoped JPA EntityManager, with
 * each public method running in a Spring transaction. Saves first go through isDuplicateExists,
 * which looks the name up with getGroupByName, so create and update refuse a name already held by
 * another group. update also replaces new rule predicates before merging the group, and
 * enableGroup and disableGroup flip the flag on the stored group and then reuse update. Link rows
 * to rules, providers and publishers are deleted with native SQL, while reads use named queries,
 * find, or a sorted query string built by QueryBuilder.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * The Class NormalizationGroupManager.
 *
 */
public class NormalizationGroupManager implements INormalizationGroupManager {

    /**
     * entityManager used to persist data in the database.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * No-argument constructor; the EntityManager is injected into the field afterwards.
     */
    public NormalizationGroupManager() {

    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#create
     * (com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup)
     */
    @Override
    @Transactional
    public void create(NormalizationGroup normalizationGroup) throws DataValidationException {
        // The name check runs before persist, so a duplicate name never reaches the database.
        if (!isDuplicateExists(normalizationGroup)) {
            entityManager.persist(normalizationGroup);
        } else {
            // Thrown when another stored group already uses this name; nothing is persisted.
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#update
     * (com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup)
     */
    @Override
    @Transactional
    public void update(NormalizationGroup normalizationGroup) throws DataValidationException {
        // The duplicate check ignores the group's own row, so renaming a group to its current name
        // passes.
        if (!isDuplicateExists(normalizationGroup)) {
            // The group must already be stored: getGroup returns null for an unknown id and the
            // next line reads its rules.
            NormalizationGroup objInDb = getGroup(normalizationGroup.getId());
            // Indexes the stored rules by id so each incoming rule can find its stored
            // counterpart.
            Map<Long, NormalizationRule> m = convertRuleMap(objInDb.getRules());
            for (NormalizationRule rule : normalizationGroup.getRules()) {
                // A predicate id of zero or less marks a predicate that has not been stored yet;
                // predicates with a positive id are left to the merge.
                if (rule.getPredicate().getId() <= 0) {
                    // Example: incoming rule 12 carries a predicate with id 0 and the stored rule
                    // 12 has predicate 40; predicate 40 is removed, then the new predicate is
                    // persisted.
                    if (m.containsKey(rule.getId())) {
                        entityManager.remove(m.get(rule.getId()).getPredicate());
                    }
                    // Persisting the new predicate before the merge gives the merged rule a
                    // managed predicate to refer to.
                    entityManager.persist(rule.getPredicate());
                }
            }
            // merge copies the incoming group's state, including its rules, onto the managed
            // instance.
            entityManager.merge(normalizationGroup);
        } else {
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }
    }

    /**
     * Builds a map from rule id to rule; if two rules share an id, the later one wins, and an
     * empty list gives an empty map.
     */
    private Map<Long, NormalizationRule> convertRuleMap(List<NormalizationRule> rules) {
        Map<Long, NormalizationRule> m = new HashMap<Long, NormalizationRule>();
        for (NormalizationRule r : rules) {
            m.put(r.getId(), r);
        }
        return m;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#getGroup(long
     * )
     */
    @Override
    @Transactional
    public NormalizationGroup getGroup(long groupId) {
        // find returns null when no group has this id.
        return entityManager.find(NormalizationGroup.class, groupId);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#removeNormalizationGroupById
     * (long)
     */
    @Override
    @Transactional
    public void removeNormalizationGroupById(long groupId) {
        // If no group has this id, there is nothing to remove.
        NormalizationGroup group = getGroup(groupId);
        if (group != null) {
            // remove marks the managed group for deletion; the DELETE reaches the database when
            // the transaction flushes or commits.
            entityManager.remove(group);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * disasociateRulesFromGroup(long, java.util.List)
     */
    @Override
    @Transactional
    public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {
        // The ids are joined with commas, e.g. [3, 4] becomes "3,4" and the clause becomes RULE_ID
        // IN(3,4).
        String ruleIds = StringUtils.join(rules, ",");
        // An empty id list joins to an empty string; returning here avoids sending an empty IN()
        // clause.
        if (ruleIds.length() == 0) {
            return;
        }
        // Only the link rows in NORM_GROUP_RULE_MAPPING are deleted; the rules themselves stay
        // stored.
        String sql = "DELETE NORM_GROUP_RULE_MAPPING WHERE NORM_RULE_GROUP_ID = " + gorupId + " and RULE_ID IN("
            + ruleIds + ")";
        Query query = entityManager.createNativeQuery(sql);
        query.executeUpdate();
        // The native DELETE goes straight to the database, and flush writes any entity changes
        // still pending in this persistence context.
        entityManager.flush();
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * disasociateProvidersFromGroup(long, java.util.List)
     */
    @Override
    @Transactional
    public void disasociateProvidersFromGroup(long gorupId, List<Long> providers) {
        // Same pattern as for rules: ids become a comma list, and an empty list returns without
        // any SQL.
        String providerIds = StringUtils.join(providers, ",");
        if (providerIds.length() == 0) {
            return;
        }
        // Deletes only links in PARTNER_NORM_GROUP_MAPPING for this group and these partner ids.
        String sql = "DELETE PARTNER_NORM_GROUP_MAPPING WHERE NORM_GROUP_ID = " + gorupId + " and PARTNER_ID IN("
            + providerIds + ")";
        Query query = entityManager.createNativeQuery(sql);
        query.executeUpdate();
        entityManager.flush();
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * disasociatePublishersFromGroup(long, java.util.List)
     */
    @Override
    @Transactional
    public void disasociatePublishersFromGroup(long gorupId, List<Long> publishers) {
        // Same pattern as for rules: ids become a comma list, and an empty list returns without
        // any SQL.
        String publisherIds = StringUtils.join(publishers, ",");
        if (publisherIds.length() == 0) {
            return;
        }
        // Deletes only links in PUBLISHER_NORM_GROUP_MAPPING for this group and these publisher
        // ids.
        String sql = "DELETE PUBLISHER_NORM_GROUP_MAPPING WHERE NORM_GROUP_ID = " + gorupId + " and PUBLISHER_ID IN("
            + publisherIds + ")";
        Query query = entityManager.createNativeQuery(sql);
        query.executeUpdate();
        entityManager.flush();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#getGroupByName
     * (java.lang.String)
     */
    @Override
    @Transactional
    public NormalizationGroup getGroupByName(String name) {
        NormalizationGroup nGroup = null;
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.byName");
            query.setParameter("NAME", name);
            // No match throws NoResultException, caught below so the method returns null;
            // isDuplicateExists relies on that null.
            nGroup = (NormalizationGroup) query.getSingleResult();
        } catch (NoResultException etEx) {
            // NOP.
        }
        return nGroup;
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * getAllRuleAssociationsById(long)
     */
    @Override
    @Transactional
    public List<NormalizationRule> getAllRuleAssociationsById(long groupId) {
        List<NormalizationRule> nGroupRules = null;
        NormalizationGroup nGroup = null;
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.allRuleAssociationsById");
            query.setParameter("ID", groupId);
            // The named query loads the group itself, and its rule list is what gets returned.
            nGroup = (NormalizationGroup) query.getSingleResult();
            if (nGroup != null) {
                nGroupRules = nGroup.getRules();
            }
        } catch (NoResultException etEx) {
        }
        // Null when no group has this id, otherwise the group's rule list.
        return nGroupRules;
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * getAllProviderAssociationsById(long)
     */
    @Override
    @Transactional
    public List<Provider> getAllProviderAssociationsById(long groupId) {
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.allProviderAssociationsById");
            query.setParameter("ID", groupId);
            // The named query yields the providers directly; with no rows this is an empty list.
            return query.getResultList();
        } catch (NoResultException etEx) {
            return Collections.emptyList();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * getAllPublisherAssociationsById(long)
     */
    @Override
    @Transactional
    public List<Publisher> getAllPublisherAssociationsById(long groupId) {
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.allPublisherAssociationsById");
            query.setParameter("ID", groupId);
            return query.getResultList();
        } catch (NoResultException etEx) {
            return Collections.emptyList();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#getAllGlobalForProviders
     * ()
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllGlobalForProviders() {
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForProviders");
            // Copying into a HashSet drops the query's ordering and collapses entries that are
            // equal.
            return new HashSet<NormalizationGroup>(query.getResultList());
        } catch (NoResultException etEx) {
        }
        return new HashSet<NormalizationGroup>(0);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#getAllGlobalForPublishers
     * ()
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllGlobalForPublishers() {
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForPublishers");
            // Same as for providers, but with the publisher-wide named query.
            return new HashSet<NormalizationGroup>(query.getResultList());
        } catch (NoResultException etEx) {
        }
        return new HashSet<NormalizationGroup>(0);
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * getAllNormalizationGroups()
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllNormalizationGroups() {
        try {
            Query query = entityManager.createNamedQuery("NormalizationGroup.findAll");
            // Every group, copied into a set without query ordering.
            return new HashSet<NormalizationGroup>(query.getResultList());
        } catch (NoResultException etEx) {
        }
        return new HashSet<NormalizationGroup>(0);
    }

    /*
     * (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.INormalizationGroupManager#
     * getAllNormalizationGroups(java.lang.String, boolean)
     */
    @Override
    @Transactional
    public List<NormalizationGroup> getAllNormalizationGroups(String sortProperty, boolean isAscending) {
        try {
            SearchCriteria criteria = new SearchCriteria();
            // Describes the normalizationgroup entity under the alias "norm", which the sort
            // property is applied to.
            Entity e = new Entity("normalizationgroup", NormalizationGroup.class, "norm");
            SortingOrder sortOrder = SortingOrder.ASCENDING;
            // Ascending unless the caller asks otherwise; false switches to DESCENDING.
            if (!isAscending) {
                sortOrder = SortingOrder.DESCENDING;
            }
            e.addParameter(new SortParameter(sortProperty, sortOrder));
            criteria.addParameter(e);
            // QueryBuilder turns the criteria into a query string, which is passed to createQuery.
            String s = QueryBuilder.newInstance().buildQuery(criteria);
            Query query = entityManager.createQuery(s);
            return query.getResultList();
        } catch (NoResultException etEx) {
        }
        return new ArrayList<NormalizationGroup>(0);
    }

    /**
     * The group must already exist: getGroup returns null for an unknown id and the next line
     * calls a method on it.
     */
    @Transactional
    public void enableGroup(long id) throws DataValidationException {
        NormalizationGroup vg = getGroup(id);
        vg.setEnabled(true);
        // Saving through update reruns the duplicate-name check and the predicate handling.
        update(vg);
    }

    /**
     * The group must exist; only the enabled flag changes before update saves it.
     */
    @Transactional
    public void disableGroup(long id) throws DataValidationException {
        NormalizationGroup vg = getGroup(id);
        vg.setEnabled(false);
        update(vg);
    }

    /**
     * True only when another group, with a different id, already holds this name.
     */
    private boolean isDuplicateExists(final NormalizationGroup normalizationGroup) {
        NormalizationGroup persistedObject = getGroupByName(normalizationGroup.getName());
        // Example: saving group 5 named "A" while the stored "A" has id 5 gives false; if the
        // stored "A" has id 7 it gives true.
        return persistedObject != null && persistedObject.getId() != normalizationGroup.getId();
    }

}
