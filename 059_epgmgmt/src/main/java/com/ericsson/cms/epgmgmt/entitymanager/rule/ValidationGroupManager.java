/*
 * Stores and looks up validation groups through a transaction-scoped JPA entity manager, and
 * maintains the two mapping tables that link a group to rules and to tasks. Create and update both
 * go through isDuplicateExists, which looks the name up with getGroupByName, so group names stay
 * unique. Single lookups mostly use named queries and swallow NoResultException, so a missing row
 * gives null or an empty collection. Association removal and the id lookups use native SQL on the
 * mapping tables directly rather than going through the entity graph.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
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
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public class ValidationGroupManager implements IValidationGroupManager {
	private static final String PARAM_GROUP_ID = "GROUP_ID";

	private static final String PARAM_RULE_ID = "RULE_ID";

	private static final String PARAM_PROVIDER_ID = "PROVIDER_ID";

	private static Logger logger = LoggerFactory
			.getLogger(ValidationGroupManager.class);

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * Merges only when no other group already has this name; a clash throws
	 * DataValidationException built from the "epgmgmt.rulesetname.duplicate" message. The managed
	 * copy that merge returns is not handed back, so the argument itself stays unmanaged.
	 */
	@Transactional
	public void create(ValidationGroup validationGroup) throws DataValidationException {
		if (!isDuplicateExists(validationGroup)) {
			entityManager.merge(validationGroup);
		} else {
			throw new DataValidationException(ErrorMessages
					.getString("epgmgmt.rulesetname.duplicate"));
		}
	}

	/**
	 * Same name check as create, but a group keeps its own name because isDuplicateExists ignores
	 * a match with the same id.
	 */
	@Transactional
	public void update(ValidationGroup validationGroup) throws DataValidationException {
		if (!isDuplicateExists(validationGroup)) {
			entityManager.merge(validationGroup);
		} else {
			throw new DataValidationException(ErrorMessages
					.getString("epgmgmt.rulesetname.duplicate"));
		}
	}

	@Transactional
	public ValidationGroup getGroup(long groupId) {
		return (ValidationGroup) entityManager.find(ValidationGroup.class,
				groupId);
	}

	/**
	 * An unknown id finds nothing and the call does nothing.
	 */
	@Transactional
	public void removeValidationGroupById(long groupId) {
		ValidationGroup group = getGroup(groupId);
		if (group != null) {
			entityManager.remove(group);
		}
	}
	
	@Transactional
	public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {
		// A null or empty list returns here, so the statement never runs with an empty IN list.
		if (CollectionUtils.isEmpty(rules)) {
			return;
		}
		
		// This deletes mapping rows with native SQL, so rule lists on groups already loaded in
		// this persistence context are not updated by it.
		String sql = "DELETE VALID_GROUP_RULE_MAPPING WHERE VALID_RULE_GROUP_ID = :" + PARAM_GROUP_ID + " and RULE_ID IN(:" + PARAM_RULE_ID + ")";
		Query query = entityManager.createNativeQuery(sql);
	    query.setParameter(PARAM_GROUP_ID, gorupId);
	    query.setParameter(PARAM_RULE_ID, rules);
	    query.executeUpdate();
		entityManager.flush();
	}
	
	@Transactional
	public void disasociateProvidersFromGroup(long gorupId, List<Long> providers) {
		// Same guard as for rules: with no provider ids, no SQL is run.
		if (CollectionUtils.isEmpty(providers)) {
			return;
		}
		
		// The task ids are bound as a list parameter into the IN clause, and the group id is bound
		// separately.
		String sql = "DELETE TASK_VALID_GROUP_MAPPING WHERE VALID_GROUP_ID = :" + PARAM_GROUP_ID + " and TASK_ID IN(:" + PARAM_PROVIDER_ID + ")";
		Query query = entityManager.createNativeQuery(sql);
	    query.setParameter(PARAM_GROUP_ID, gorupId);
	    query.setParameter(PARAM_PROVIDER_ID, providers);
	    query.executeUpdate();
		entityManager.flush();
	}

	/**
	 * Returns null when no group has this name, because NoResultException is only logged at debug
	 * level; more than one match is not caught here.
	 */
	@Transactional
	public ValidationGroup getGroupByName(String name) {
		ValidationGroup vGroup = null;
		try {
			Query query = entityManager
					.createNamedQuery("ValidationGroup.byName");
			query.setParameter("NAME", name);
			vGroup = (ValidationGroup) query.getSingleResult();
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}

		return vGroup;
	}

	/**
	 * Unlike the provider-task lookup below, this returns null rather than an empty list when the
	 * group does not exist.
	 */
	@Transactional
	public List<ValidationRule> getAllRuleAssociationsById(long groupId) {
		List<ValidationRule> vGroupRules = null;
		ValidationGroup vGroup = null;
		try {
			Query query = entityManager
					.createNamedQuery("ValidationGroup.allRuleAssociationsById");
			query.setParameter("ID", groupId);
			vGroup = (ValidationGroup) query.getSingleResult();
			
			if (vGroup != null) {
				vGroupRules = vGroup.getRules();
			}
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}

		return vGroupRules;
	}
	
	/**
	 * Only tasks whose type is INGEST are returned; a missing group gives an empty list, never
	 * null.
	 */
	@Transactional
	public List<ProviderTask> getAllProviderTaskAssociationsById(long groupId) {
		List<ProviderTask> vGroupProviderTasks = new ArrayList<ProviderTask>();
		ValidationGroup vGroup = null;
		try {
			Query query = entityManager
					.createNamedQuery("ValidationGroup.allTaskAssociationsById");
			query.setParameter("ID", groupId);
			vGroup = (ValidationGroup) query.getSingleResult();
			
			if (vGroup != null) {
				List<ProviderTask> vGroupTasks = vGroup.getTasks();
				for (ProviderTask t : vGroupTasks) {
					if (t.getType() == TaskTypeEnum.INGEST) {
						vGroupProviderTasks.add(t);
					}
				}
			}
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}

		return vGroupProviderTasks;
	}

	@Override
	@Transactional
	public Set<ValidationGroup> getAllGlobalGroups() {
		try {
			Query query = entityManager
					.createNamedQuery("ValidationGroup.allGlobalRules");
			List<ValidationGroup> nGroup = query.getResultList();
			// Copying into a HashSet drops query order and merges groups that are equal by
			// equals().
			return new HashSet<ValidationGroup>(nGroup);
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
			return new HashSet<ValidationGroup>(0);
		}
	}

	@Transactional
	public Set<ValidationGroup> getAllValidationGroups() {
		try {
			Query query = entityManager
					.createNamedQuery("ValidationGroup.findAll");
			List<ValidationGroup> rulesList = query.getResultList();
			return new HashSet<ValidationGroup>(rulesList);
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
			return new HashSet<ValidationGroup>(0);
		}
	}

	/**
	 * Builds a query through QueryBuilder for one entity under the alias "valid", with a single
	 * sort on sortProperty. Passing false for isAscending switches the order to DESCENDING.
	 */
	@Transactional
	public List<ValidationGroup> getAllValidationGroups(String sortProperty,
			boolean isAscending) {
		try {
			SearchCriteria criteria = new SearchCriteria();
			Entity e = new Entity("validationgroup", ValidationGroup.class,
					"valid");
			SortingOrder sortOrder = SortingOrder.ASCENDING;

			if (!isAscending) {
				sortOrder = SortingOrder.DESCENDING;
			}

			e.addParameter(new SortParameter(sortProperty, sortOrder));
			criteria.addParameter(e);

			String s = QueryBuilder.newInstance().buildQuery(criteria);
			Query query = entityManager.createQuery(s);
			return query.getResultList();
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
			return new ArrayList<ValidationGroup>(0);
		}
	}

	@Transactional
	public void enableGroup(long id) throws DataValidationException {
		// An unknown id makes getGroup return null, so setEnabled then throws
		// NullPointerException. Saving through update repeats the duplicate-name check.
		ValidationGroup vg = getGroup(id);
		vg.setEnabled(true);
		update(vg);
	}

	@Transactional
	public void disableGroup(long id) throws DataValidationException {
		ValidationGroup vg = getGroup(id);
		vg.setEnabled(false);
		update(vg);
	}

	/**
	 * Finds a duplicate only when a stored group has the same name and a different id. Example: if
	 * group 5 is stored as "Sports", saving group 5 as "Sports" passes, but saving group 7 as
	 * "Sports" is rejected.
	 */
	private boolean isDuplicateExists(ValidationGroup validationGroup) {
		ValidationGroup persistedObject = getGroupByName(validationGroup
				.getName());

		return persistedObject != null
				&& persistedObject.getId() != validationGroup.getId();
	}
	
	public List<Long> getAllRuleSetsByTaskId(long taskId) {
		// The id is a long, so only digits are added to the SQL text.
		String sql = "SELECT valid_group_id FROM TASK_VALID_GROUP_MAPPING WHERE task_id = " + taskId;
		try {
			Query query = entityManager.createNativeQuery(sql);
			// The native query returns numeric column values, and MathUtil turns them into Longs:
			// all the group ids mapped to this task.
			return MathUtil.convertBigDecimalListToLong(query.getResultList());
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
			return new ArrayList<Long>(0);
		}
	}
	
	public List<Long> getAllTasksById(long id) {
		// This is the reverse of getAllRuleSetsByTaskId: it lists the task ids mapped to one group
		// id.
		String sql = "SELECT task_id FROM TASK_VALID_GROUP_MAPPING WHERE valid_group_id = " + id;
		try {
			Query query = entityManager.createNativeQuery(sql);
			return MathUtil.convertBigDecimalListToLong(query.getResultList());
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
			return new ArrayList<Long>(0);
		}
	}
}
