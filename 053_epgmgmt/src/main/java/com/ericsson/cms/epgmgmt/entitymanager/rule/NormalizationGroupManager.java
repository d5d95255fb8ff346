/*
 * Stores and queries normalization groups and their links to rules and to provider and publisher
 * tasks. Creating or updating a group first checks by name that no other group already uses that
 * name. Create also turns each general rule into an instance managed by this context before
 * persisting the group. Reads mostly use named queries, and single-row ones go through
 * EntityQueryTemplate. The group-to-rule and group-to-task link tables are read or cleared with
 * native SQL. enableGroup and disableGroup load a group, set its flag and pass it to update, so
 * the name check runs there as well.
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
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.util.MathUtil;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;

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
 * Manages normalization groups.
 */
public class NormalizationGroupManager implements INormalizationGroupManager {

	/**
	 * Names of the placeholders in the native SQL strings below.
	 */
	private static final String PARAM_GROUP_ID = "GROUP_ID";
	private static final String PARAM_RULE_ID = "RULE_ID";
	private static final String PARAM_TASK_ID = "TASK_ID";

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@Override
	@Transactional
	public void create(final NormalizationGroup normalizationGroup)
			throws DataValidationException {
		// Forcing the id to 0 makes the duplicate check count any stored group with the same name
		// and a non-zero id as a clash. For example, a stored "Default" group with id 7 against
		// this new group with id 0 gives 7 != 0, so the exception is thrown.
		normalizationGroup.setId(0L);
		if (isDuplicateExists(normalizationGroup)) {
			throw new DataValidationException(
					ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
		}

		List<NormalizationRule> rules = normalizationGroup.getGeneralRules();
		List<NormalizationRule> newRules = new ArrayList<NormalizationRule>();

		// Existing rules are reloaded; new ones are merged into the context
		for (NormalizationRule rule : rules) {
			// Ids above zero are treated as stored rules and reloaded with find, so the group
			// points at managed instances. A positive id with no row puts null into the list.
			// Other rules are merged, and it is the managed copy returned by merge, not the
			// original, that goes into the list.
			if (rule.getId() > 0) {
				newRules.add(entityManager.find(
						NormalizationRule.class, Long.valueOf(rule.getId())));
			} else {
				newRules.add(entityManager.merge(rule));
			}
		}
		// The group gets the managed rules before persist, so its rule links refer to instances of
		// this persistence context.
		normalizationGroup.setGeneralRules(newRules);
		entityManager.persist(normalizationGroup);
	}

	@Override
	@Transactional
	public void update(NormalizationGroup normalizationGroup)
			throws DataValidationException {
		// Keeping a group's own name passes because the stored row found by name has the same id.
		// Renaming a group to a name held by a group with a different id is rejected.
		if (isDuplicateExists(normalizationGroup)) {
			throw new DataValidationException(
					ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
		}
		entityManager.merge(normalizationGroup);
	}

	@Override
	@Transactional
	public NormalizationGroup getGroup(long groupId) {
		return entityManager.find(NormalizationGroup.class,
				Long.valueOf(groupId));
	}

	@Override
	@Transactional
	public void removeNormalizationGroupById(long groupId) {
		NormalizationGroup normalizationGroup = getGroup(groupId);
		// The group is loaded first because remove only accepts an instance managed by this
		// context. An unknown id finds nothing, and then there is nothing to remove.
		if (normalizationGroup != null) {
			entityManager.remove(normalizationGroup);
		}
	}

	@Override
	@Transactional
	public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {
		// A null or empty list returns early so no DELETE runs, since an empty IN list is not
		// valid SQL.
		if (CollectionUtils.isEmpty(rules)) {
			return;
		}
		// Only link rows are deleted, and the group and rule entities stay. This native statement
		// bypasses the persistence context, so groups already loaded in it can still list the
		// removed rules.
		final String sql = "DELETE NORM_GROUP_RULE_MAPPING WHERE NORM_RULE_GROUP_ID = :GROUP_ID and RULE_ID IN (:RULE_ID)";
		final Query query = entityManager.createNativeQuery(sql);
		query.setParameter(PARAM_GROUP_ID, gorupId);
		// The whole list is bound to the single IN placeholder, one value per rule id.
		query.setParameter(PARAM_RULE_ID, rules);
		query.executeUpdate();
		// Writes any other pending changes of this context to the database inside the same
		// transaction.
		entityManager.flush();
	}

	@Override
	@Transactional
	public NormalizationGroup getGroupByName(String name) {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.byName");
		query.setParameter("NAME", name);
		return (NormalizationGroup) EntityQueryTemplate
				.executeQueryWithSingleResult(query);
	}

	@Override
	@Transactional
	public NormalizationGroup getGroupByUuid(final String uuid) {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.byUuid");
		query.setParameter("UUID", uuid);
		return (NormalizationGroup) EntityQueryTemplate
				.executeQueryWithSingleResult(query);
	}

	@Override
	@Transactional
	public List<NormalizationRule> getAllGeneralRuleAssociationsById(
			long groupId) {

		List<NormalizationRule> nGroupRules = null;

		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allGeneralRuleAssociationsById");
		query.setParameter("ID", groupId);

		final NormalizationGroup nGroup = (NormalizationGroup) EntityQueryTemplate
				.executeQueryWithSingleResult(query);
		// If no group comes back, the method returns null rather than an empty list, so callers
		// must check for null.
		if (nGroup != null) {
			nGroupRules = nGroup.getGeneralRules();
		}

		return nGroupRules;
	}

	@Override
	@SuppressWarnings("unchecked")
	@Transactional
	public List<CustomNormalizationRule> getAllCustomRuleAssociationsById(
			long groupId) {

		List<CustomNormalizationRule> nGroupRules = null;

		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allCustomRuleAssociationsById");
		query.setParameter("ID", groupId);

		final NormalizationGroup nGroup = (NormalizationGroup) EntityQueryTemplate
				.executeQueryWithSingleResult(query);
		if (nGroup != null) {
			nGroupRules = nGroup.getCustomRules();
		}

		return nGroupRules;
	}

	@Override
	@Transactional
	public List<Rule<ChangeCausingPredicate>> getAllRuleAssociationsById(
			long groupId) {

		List<Rule<ChangeCausingPredicate>> nGroupRules = null;

		// Looks the group up by primary key with find instead of a named query, and returns the
		// group's combined rules from getAllRules. An unknown id gives null.
		final NormalizationGroup nGroup = entityManager
				.find(NormalizationGroup.class, groupId);
		if (nGroup != null) {
			nGroupRules = nGroup.getAllRules();
		}

		return nGroupRules;
	}

	@Override
	@Transactional
	public List<ProviderTask> getAllProviderTaskAssociationsById(long groupId) {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allProviderTaskAssociationsById");
		query.setParameter("ID", groupId);
		return query.getResultList();
	}

	@Override
	@Transactional
	public List<PublisherTask> getAllPublisherTaskAssociationsById(long groupId) {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allPublisherTaskAssociationsById");
		query.setParameter("ID", groupId);
		return query.getResultList();
	}

	@Override
	@Transactional
	public Set<NormalizationGroup> getAllGlobalForProviders() {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allGlobalForProviders");
		// Wrapping the results in a HashSet drops rows that are equal by the entity's equals and
		// loses any query order.
		return new HashSet<NormalizationGroup>(query.getResultList());
	}

	@Override
	@Transactional
	public Set<NormalizationGroup> getAllGlobalForPublishers() {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.allGlobalForPublishers");
		return new HashSet<NormalizationGroup>(query.getResultList());
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public Set<NormalizationGroup> getAllNormalizationGroups() {
		final Query query = entityManager
				.createNamedQuery("NormalizationGroup.findAll");
		return new HashSet<NormalizationGroup>(query.getResultList());
	}

	@Override
	@Transactional
	public List<NormalizationGroup> getAllNormalizationGroups(
			String sortProperty, boolean isAscending) {
		// The isAscending flag picks ASCENDING or DESCENDING. sortProperty is passed to
		// SortParameter unchanged, and the string built by QueryBuilder is run as a JPQL query.
		SearchCriteria criteria = new SearchCriteria();
		Entity e = new Entity("normalizationgroup", NormalizationGroup.class,
				"norm");
		SortingOrder sortOrder = SortingOrder.ASCENDING;
		if (!isAscending) {
			sortOrder = SortingOrder.DESCENDING;
		}

		e.addParameter(new SortParameter(sortProperty, sortOrder));
		criteria.addParameter(e);

		String s = QueryBuilder.newInstance().buildQuery(criteria);

		final Query query = entityManager.createQuery(s);

		return query.getResultList();
	}

	@Override
	@Transactional
	public void enableGroup(final long id) throws DataValidationException {
		// The id must belong to a stored group, because getGroup returns null otherwise and
		// setEnabled would then throw NullPointerException. Going through update re-runs the name
		// check and merges the change.
		final NormalizationGroup vg = getGroup(id);
		vg.setEnabled(true);
		update(vg);
	}

	@Override
	@Transactional
	public void disableGroup(final long id) throws DataValidationException {
		final NormalizationGroup vg = getGroup(id);
		vg.setEnabled(false);
		update(vg);
	}

	/**
	 * A duplicate is a stored group with the same name but a different id, so finding the group
	 * itself by name does not count.
	 */
	private boolean isDuplicateExists(final NormalizationGroup normalizationGroup) {
		final NormalizationGroup persistedObject = getGroupByName(normalizationGroup
				.getName());
		return (persistedObject != null)
				&& (persistedObject.getId() != normalizationGroup.getId());
	}

	@Override
	public List<Long> getAllRuleSetsByTaskId(long taskId) {
		// These two native reads have no @Transactional and so run in the caller's transaction if
		// there is one. The raw numeric results are converted to Long by MathUtil.
		final String sql = "SELECT norm_group_id FROM TASK_NORM_GROUP_MAPPING WHERE task_id = :TASK_ID";
		final Query query = entityManager.createNativeQuery(sql);
		query.setParameter(PARAM_TASK_ID, taskId);
		List<Long> result = MathUtil.convertBigDecimalListToLong(query
				.getResultList());
		return result;
	}

	@Override
	public List<Long> getAllTasksById(long id) {
		final String sql = "SELECT task_id FROM TASK_NORM_GROUP_MAPPING WHERE norm_group_id = :GROUP_ID";
		final Query query = entityManager.createNativeQuery(sql);
		query.setParameter(PARAM_GROUP_ID, id);
		List<Long> result = MathUtil.convertBigDecimalListToLong(query
				.getResultList());
		return result;
	}
}
