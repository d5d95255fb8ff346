/*
 * Persists and looks up normalization groups (rule sets) through JPA. Create and update reject a
 * name that another group already uses. Create replaces the group's general rules with managed
 * instances before persisting, and enable and disable toggle a flag and then go through update.
 * Lookups use find, named queries, a query string built at runtime for sorted listings, and native
 * SQL on the group-rule and task-group mapping tables. Most methods are transactional; the two
 * task-mapping lookups carry no @Transactional annotation.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.rule.CustomNormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entitymanager.EntityQueryTemplate;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.util.MathUtil;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Normalization group (rule set) manager class
 */
public class NormalizationGroupManager implements INormalizationGroupManager {
    /**
     * Parameter names for the native queries. The group and rule names must stay equal to the
     * :GROUP_ID and :RULE_ID written literally in the delete statement.
     */
    private static final String PARAM_GROUP_ID = "GROUP_ID";
    private static final String PARAM_RULE_ID = "RULE_ID";
    private static final String PARAM_TASK_ID = "TASK_ID";
    /**
     * The persistence context is transaction-scoped, so entities loaded here stay managed only
     * until the surrounding transaction ends.
     */
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * @param normalizationGroup
     *            normalization group to create
     * @throws DataValidationException
     *             if a group with the same name exists
     * 
     */
    @Override
    @Transactional
    public void create(NormalizationGroup normalizationGroup) throws DataValidationException {
        // The id is forced to 0 before the duplicate check, so any stored group with the same name
        // and a non-zero id counts as a duplicate. For example, an existing "News" with id 5
        // blocks creating another "News".
        normalizationGroup.setId(0);
        if (isDuplicateExists(normalizationGroup)) {
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }

        // reuse persisted rules, merge new ones
        List<NormalizationRule> rules = normalizationGroup.getGeneralRules();
        List<NormalizationRule> newRules = new ArrayList<>();
        // A positive id marks a stored rule, which is loaded with find. Other rules go through
        // merge, which returns a managed copy instead of managing the passed object, so the list
        // is rebuilt from the returned instances.
        for (NormalizationRule rule : rules) {
            if (rule.getId() > 0) {
                newRules.add(entityManager.find(NormalizationRule.class, rule.getId()));
            } else {
                newRules.add(entityManager.merge(rule));
            }
        }

        // The rebuilt list replaces the caller's list, so the persisted group points at the
        // managed rule instances.
        normalizationGroup.setGeneralRules(newRules);

        entityManager.persist(normalizationGroup);
    }

    /**
     * @param normalizationGroup
     *            normalization group
     * @throws DataValidationException
     *             validation exception
     * 
     */
    @Override
    @Transactional
    public void update(NormalizationGroup normalizationGroup) throws DataValidationException {
        // The check compares against the group's own id, so saving a group under its current name
        // passes, while taking another group's name fails.
        if (isDuplicateExists(normalizationGroup)) {
            throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
        }
        // The managed copy that merge returns is not used; the changes reach the database when the
        // transaction flushes or commits.
        entityManager.merge(normalizationGroup);
    }

    /**
     * @param groupId
     *            group id
     * @return instance of {@code NormalizationGroup}
     * 
     */
    @Override
    @Transactional
    public NormalizationGroup getGroup(long groupId) {
        // find returns null when no group has this id.
        return (NormalizationGroup) entityManager.find(NormalizationGroup.class, groupId);
    }

    /**
     * @param groupId
     *            group id
     * 
     */
    @Override
    @Transactional
    public void removeNormalizationGroupById(long groupId) {
        // For an unknown id getGroup returns null, and then there is nothing to remove.
        NormalizationGroup group = getGroup(groupId);
        if (group != null) {
            entityManager.remove(group);
        }
    }

    /**
     * @param gorupId
     *            normalization group id
     * @param rules
     *            rules
     * 
     */
    @Override
    @Transactional
    public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {
        // A null or empty list returns early, so the delete never runs with an IN clause that has
        // no values.
        if (CollectionUtils.isEmpty(rules)) {
            return;
        }
        // A native DELETE on the mapping table bypasses the persistence context, so groups already
        // loaded in this transaction still list the removed rules until they are reloaded.
        String sql = "DELETE NORM_GROUP_RULE_MAPPING WHERE NORM_RULE_GROUP_ID = :GROUP_ID and RULE_ID IN (:RULE_ID)";
        Query query = entityManager.createNativeQuery(sql);
        query.setParameter(PARAM_GROUP_ID, gorupId);
        query.setParameter(PARAM_RULE_ID, rules);
        query.executeUpdate();
        // Flushes the other pending changes of this context to the database right after the
        // delete.
        entityManager.flush();
    }

    /**
     * @param name
     *            name
     * @return normalization group
     * 
     */
    @Override
    @Transactional
    public NormalizationGroup getGroupByName(String name) {
        // The duplicate-name check in create and update shares this lookup and treats a null
        // result as no existing group.
        Query query = entityManager.createNamedQuery("NormalizationGroup.byName");
        query.setParameter("NAME", name);
        return (NormalizationGroup) EntityQueryTemplate.executeQueryWithSingleResult(query);
    }

    /**
     * @param uuid
     *            uuid
     * @return normalization group
     * 
     */
    @Override
    @Transactional
    public NormalizationGroup getGroupByUuid(String uuid) {
        // Same single-result pattern as the name lookup, keyed on the UUID parameter.
        Query query = entityManager.createNamedQuery("NormalizationGroup.byUuid");
        query.setParameter("UUID", uuid);
        return (NormalizationGroup) EntityQueryTemplate.executeQueryWithSingleResult(query);
    }

    /**
     * @param groupId
     *            group id
     * @return a list of normalization rules
     * 
     */
    @Override
    @Transactional
    public List<NormalizationRule> getAllGeneralRuleAssociationsById(long groupId) {
        // Stays null, not an empty list, when the query yields no group, so callers must test for
        // null.
        List<NormalizationRule> nGroupRules = null;
        Query query = entityManager.createNamedQuery("NormalizationGroup.allGeneralRuleAssociationsById");
        query.setParameter("ID", groupId);

        NormalizationGroup nGroup = (NormalizationGroup) EntityQueryTemplate.executeQueryWithSingleResult(query);

        if (nGroup != null) {
            nGroupRules = nGroup.getGeneralRules();
        }

        return nGroupRules;
    }

    /**
     * @param groupId
     *            group id
     * @return a list of normalization rules
     * 
     */
    @Override
    @Transactional
    public List<CustomNormalizationRule> getAllCustomRuleAssociationsById(long groupId) {
        // Mirrors the general-rule lookup for custom rules, including the null result when no
        // group is found.
        List<CustomNormalizationRule> nGroupRules = null;
        Query query = entityManager.createNamedQuery("NormalizationGroup.allCustomRuleAssociationsById");
        query.setParameter("ID", groupId);

        NormalizationGroup nGroup = (NormalizationGroup) EntityQueryTemplate.executeQueryWithSingleResult(query);

        if (nGroup != null) {
            nGroupRules = nGroup.getCustomRules();
        }

        return nGroupRules;
    }

    /**
     * @param groupId
     *            group id
     * @return a list of normalization rule
     * 
     */
    @Override
    @Transactional
    public List<Rule<ChangeCausingPredicate>> getAllRuleAssociationsById(long groupId) {
        List<Rule<ChangeCausingPredicate>> nGroupRules = null;
        // Uses find by primary key instead of a named query, and returns the group's combined rule
        // list, or null for an unknown id.
        NormalizationGroup nGroup = (NormalizationGroup) entityManager.find(NormalizationGroup.class, groupId);

        if (nGroup != null) {
            nGroupRules = nGroup.getAllRules();
        }

        return nGroupRules;
    }

    /**
     * @param groupId
     *            group id
     * @return a list of provider tasks
     * 
     */
    @Override
    @Transactional
    public List<ProviderTask> getAllProviderTaskAssociationsById(long groupId) {
        Query query = entityManager.createNamedQuery("NormalizationGroup.allProviderTaskAssociationsById");
        query.setParameter("ID", groupId);
        // The raw result list is returned as is, typed only by the declared return type.
        return query.getResultList();
    }

    /**
     * @param groupId
     *            group id
     * @return a list of publisher tasks
     * 
     */
    @Override
    @Transactional
    public List<PublisherTask> getAllPublisherTaskAssociationsById(long groupId) {
        Query query = entityManager.createNamedQuery("NormalizationGroup.allPublisherTaskAssociationsById");
        query.setParameter("ID", groupId);
        return query.getResultList();
    }

    /**
     * @return the set of all global normalization groups for providers
     * 
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllGlobalForProviders() {
        Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForProviders");
        // Copying into a HashSet drops the query's order and collapses entries that are equal
        // under NormalizationGroup's equals and hashCode.
        return new HashSet<>(query.getResultList());
    }

    /**
     * @return the set of all global normalization groups for publishers
     * 
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllGlobalForPublishers() {
        Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForPublishers");
        return new HashSet<>(query.getResultList());
    }

    /**
     * @return a set of {@code NormalizationGroup}
     * 
     */
    @Override
    @Transactional
    public Set<NormalizationGroup> getAllNormalizationGroups() {
        Query query = entityManager.createNamedQuery("NormalizationGroup.findAll");
        // Same set conversion, so no order is kept; the overload below returns a sorted list.
        return new HashSet<>(query.getResultList());
    }

    /**
     * @param sortProperty
     *            sorting property
     * @param isAscending
     *            true if ascending.
     * @return sorted list of normalization group
     * 
     */
    @Transactional
    public List<NormalizationGroup> getAllNormalizationGroups(String sortProperty, boolean isAscending) {
        // Describes one entity with alias "norm" and a single sort parameter, then lets
        // QueryBuilder render it as a JPQL string. For example, sortProperty "name" with
        // isAscending false asks for descending name order.
        SearchCriteria criteria = new SearchCriteria();
        Entity e = new Entity("normalizationgroup", NormalizationGroup.class, "norm");
        SortingOrder sortOrder = SortingOrder.ASCENDING;
        if (!isAscending) {
            sortOrder = SortingOrder.DESCENDING;
        }
        e.addParameter(new SortParameter(sortProperty, sortOrder));
        criteria.addParameter(e);

        // build the query string
        String s = QueryBuilder.newInstance().buildQuery(criteria);
        // The built string goes to createQuery as it is, with no bound parameters.
        Query query = entityManager.createQuery(s);
        return query.getResultList();
    }

    /**
     * @param id
     *            id
     * @throws DataValidationException
     *             validation exception
     * 
     */
    @Override
    @Transactional
    public void enableGroup(long id) throws DataValidationException {
        // The group is loaded, flagged and saved through update, so the duplicate-name check runs
        // again before the merge.
        NormalizationGroup vg = getGroup(id);
        vg.setEnabled(true);
        update(vg);
    }

    /**
     * @param id
     *            id
     * @throws DataValidationException
     *             validation exception
     * 
     */
    @Override
    @Transactional
    public void disableGroup(long id) throws DataValidationException {
        // Same path as enableGroup, with the flag cleared.
        NormalizationGroup vg = getGroup(id);
        vg.setEnabled(false);
        update(vg);
    }

    /**
     * Check whether normalization group has duplicate group name
     * 
     * @param normalizationGroup
     *            normalization group instance.
     * 
     * @return true if yes
     */
    private boolean isDuplicateExists(NormalizationGroup normalizationGroup) {
        // Looks up by name and reports a duplicate only when the match has a different id, so a
        // group that matches only itself is not a duplicate.
        NormalizationGroup persistedObject = getGroupByName(normalizationGroup.getName());
        return (persistedObject != null && persistedObject.getId() != normalizationGroup.getId());
    }

    @Override
    public List<Long> getAllRuleSetsByTaskId(long taskId) {
        // Native query on the task-group mapping table. The raw id column values go to
        // MathUtil.convertBigDecimalListToLong to become Long values.
        String sql = "SELECT norm_group_id FROM TASK_NORM_GROUP_MAPPING WHERE task_id = :" + PARAM_TASK_ID;
        Query query = entityManager.createNativeQuery(sql);
        query.setParameter(PARAM_TASK_ID, taskId);
        return MathUtil.convertBigDecimalListToLong(query.getResultList());
    }

    @Override
    public List<Long> getAllTasksById(long id) {
        // Reverse of the previous lookup: the task ids mapped to the given group id, converted the
        // same way.
        String sql = "SELECT task_id FROM TASK_NORM_GROUP_MAPPING WHERE norm_group_id = :" + PARAM_GROUP_ID;
        Query query = entityManager.createNativeQuery(sql);
        query.setParameter(PARAM_GROUP_ID, id);
        return MathUtil.convertBigDecimalListToLong(query.getResultList());
    }
}
