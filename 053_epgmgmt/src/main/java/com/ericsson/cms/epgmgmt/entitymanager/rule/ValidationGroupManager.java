/*
 * Stores and looks up validation groups (rule sets) through a transaction-scoped JPA entity
 * manager, along with the join-table rows that tie a group to its rules and to tasks. Create and
 * update run the same name-uniqueness check and then merge, and enable/disable load a group, flip
 * its flag and go through update, so the check also guards those paths. Named-query lookups catch
 * NoResultException and answer null or an empty collection, logged only at debug. Removing
 * mappings and listing mapped ids run native SQL straight against the mapping tables.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;
import com.ericsson.cms.epgmgmt.rule.search.SortParameter;
import com.ericsson.cms.epgmgmt.rule.search.SortingOrder;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;
import com.ericsson.cms.epgmgmt.util.MathUtil;
import com.ericsson.cms.epgmgmt.validation.ErrorMessages;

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

/**
 * Validation group manager.
 */

public class ValidationGroupManager implements IValidationGroupManager {
	
	/**
	 * Placeholder names shared by the native SQL strings and their setParameter calls, so each
	 * pair must use the same constant.
	 */
	private final static String PARAM_GROUP_ID 			= "GROUP_ID";
	private final static String PARAM_RULE_ID 			= "RULE_ID";
	private final static String PARAM_PROVIDER_ID 		= "PROVIDER_ID";
	
	private static Logger logger = LoggerFactory.getLogger(ValidationGroupManager.class);
	/**
	 * To get entityManager to access persistent context
	 * 
	 */
	
	@PersistenceContext(unitName="epgmanagerjpaunit", type=PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;
	
	/**
	 * Creates {@code ValidationGroup}.
	 * 
	 * @param validationGroup a {@code ValidationGroup} object.
	 * @throws DataValidationException
	 */

	@Transactional
	public void create(ValidationGroup validationGroup) throws DataValidationException{
		// merge returns a managed copy and leaves the passed object detached, so for a new group
		// any generated id lands on that copy, not on the argument.
		if (!isDuplicateExists(validationGroup)) {
			this.entityManager.merge(validationGroup);
			return ;
		}
		
		// Reached only when another stored group already has this name; nothing is written.
		throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
	}

	/**
	 * Updates {@code ValidationGroup}.
	 * 
	 * @param vGroup a {@code ValidationGroup} object.
	 */

	@Transactional
	public void update(ValidationGroup vGroup) throws DataValidationException {
		// The stored group with this name is the same row when its id matches, so saving a group
		// under its unchanged name is not rejected.
		if (!isDuplicateExists(vGroup)) {
			this.entityManager.merge(vGroup);
			return ;
		}
		
		throw new DataValidationException(ErrorMessages.getString("epgmgmt.rulesetname.duplicate"));
	}

	/**
	 * return a validationGroup with given id.
	 * 
	 * @param id a validationGroup id.
	 */
	@Transactional
	public ValidationGroup getGroup(long id) {
		// find answers null for an unknown id rather than throwing.
		return entityManager.find(ValidationGroup.class, id);
	}

	/**
	 * remove a validationGroup from db
	 * 
	 * @param id a validationGroup id.
	 */
	@Transactional	
	public void removeValidationGroupById(long id) {
		// find gives null for an unknown id, and then there is nothing to remove.
		ValidationGroup vGroup = getGroup(id);
		if (vGroup != null) {
			entityManager.remove(vGroup);
		}
	}

	/**
	 * Deletes the mapping rows that join this group to each listed rule id; a null or empty list
	 * returns at once, which also keeps an empty IN list out of the SQL.
	 */
	@Transactional
	public void disasociateRulesFromGroup(final long gorupId, final List<Long> rules) {
		if (CollectionUtils.isEmpty(rules)) {
			return ;
		}
		
		// The whole id list is bound to one IN parameter, e.g. rules [3, 7] removes both rows for
		// the group in one statement.
		String sql = "DELETE VALID_GROUP_RULE_MAPPING WHERE VALID_RULE_GROUP_ID = :" + PARAM_GROUP_ID + " and RULE_ID IN(:" + PARAM_RULE_ID + ")";
		Query query = entityManager.createNativeQuery(sql);
		query.setParameter(PARAM_GROUP_ID, gorupId);
		query.setParameter(PARAM_RULE_ID, rules);
		query.executeUpdate();
		
		// The native delete bypasses the persistence context; flushing afterwards writes any
		// pending managed changes in the same transaction.
		entityManager.flush();
	}
	
	/**
	 * Same pattern as the rule mapping, for the task mapping table; a null or empty list does
	 * nothing.
	 */
	@Transactional
	public void disasociateProvidersFromGroup(final long gorupId, final List<Long> providers) {
		if (CollectionUtils.isEmpty(providers)) {
			return ;
		}
		
		// The ids bound here are matched against TASK_ID, so the "providers" list holds task ids.
		String sql = "DELETE TASK_VALID_GROUP_MAPPING WHERE VALID_GROUP_ID = :" + PARAM_GROUP_ID + " and TASK_ID IN(:" + PARAM_PROVIDER_ID + ")";
		Query query = entityManager.createNativeQuery(sql);
		query.setParameter(PARAM_GROUP_ID, gorupId);
		query.setParameter(PARAM_PROVIDER_ID, providers);
		query.executeUpdate();
		
		entityManager.flush();
		
	}

	/**
	 * return a validationGroup with given name.
	 * 
	 * @param name a validationGroup name.
	 */
	@Transactional
	public ValidationGroup getGroupByName(String name) {

		ValidationGroup vGroup =null;
		
		try {
			
			// Only NoResultException is caught; if the name matched several rows,
			// getSingleResult's NonUniqueResultException reaches the caller.
			Query query = entityManager.createNamedQuery("ValidationGroup.byName");
			query.setParameter("NAME", name);
			vGroup = (ValidationGroup) query.getSingleResult();
			
		} catch (NoResultException e) {
			
			// A missing name is an expected case, so it is logged at debug and null is returned.
			logger.debug(e.getMessage(), e);
		}
		
		return vGroup;

	}

	/**
	 * return all rule associations with given validationGroup id.
	 * 
	 * @param id a validationGroup id.
	 */

	@Transactional
	public List<ValidationRule> getAllRuleAssociationsById(long id) {
		
		// Starts as null, so a caller gets null, not an empty list, when no group has this id.
		List<ValidationRule> vGroupRules = null;
		ValidationGroup vGroup = null;
		
		try {
		
		Query query = entityManager.createNamedQuery("ValidationGroup.allRuleAssociationsById");
		query.setParameter("ID", id);
		vGroup = (ValidationGroup) query.getSingleResult(); 
		if(vGroup!=null)
			vGroupRules = vGroup.getRules( );
		
		} catch (NoResultException e) {
			
		logger.debug(e.getMessage(), e);
		
		}
		
		return vGroupRules;
	}
	

	/**
	 * return all Task associations with given validationGroup id.
	 * 
	 * @param id a validationGroup id.
	 */
	@Transactional
	public List<ProviderTask> getAllProviderTaskAssociationsById(long id) {

		// Starts empty, so an unknown group id yields an empty list rather than null.
		List<ProviderTask> vGroupProviderTasks = new ArrayList<ProviderTask>();
		ValidationGroup vGroup = null;
		
		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.allTaskAssociationsById");
			query.setParameter("ID", id);
			vGroup = (ValidationGroup) query.getSingleResult();

			if (vGroup != null) {
				List<ProviderTask> vGroupTasks = vGroup.getTasks();
				
				for (ProviderTask t : vGroupTasks) {
					// Only INGEST tasks are kept; e.g. a group mapped to one INGEST task and one
					// task of another type returns just the first.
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
	
	/**
	 * return all default Validation groups for non provider use
	 * 
	 */
	@Override
	@Transactional
	public Set<ValidationGroup> getAllGlobalGroups() {

		List<ValidationGroup> nGroup;
		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.allGlobalRules");
			// The list is copied into a HashSet, which drops query order and collapses groups that
			// are equal under ValidationGroup's equals.
			nGroup = (List<ValidationGroup>) query.getResultList();
			return new HashSet<ValidationGroup>(nGroup);
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}
		// Fallback when the catch block ran.
		return new HashSet<ValidationGroup>(0);
	
	}
	
	/**
	 * return all Validation groups
	 * 
	 */
	@Transactional
	public Set<ValidationGroup> getAllValidationGroups() {

		List<ValidationGroup> rulesList;
		
		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.findAll");
			// Same conversion to an unordered set as for the global groups.
			rulesList = (List<ValidationGroup>) query.getResultList();
		} catch (NoResultException e) {
			
		logger.debug(e.getMessage(), e);
		return new HashSet<ValidationGroup>(0);
		
		}
	
		return new HashSet<ValidationGroup>(rulesList);
		
	}	
	
	/**
	 * get all ValidationGroups with sorting order
	 * @param sortProperty
	 * @param isAscending
	 * @return
	 */
	@Transactional
	public List<ValidationGroup> getAllValidationGroups(String sortProperty, boolean isAscending) {
		
		try {
			SearchCriteria criteria = new SearchCriteria();
			// Builds a search over ValidationGroup under the alias "valid", with a single sort on
			// the caller's property; e.g. ("name", false) sorts by name in DESCENDING order.
			Entity e = new Entity("validationgroup", ValidationGroup.class,
					"valid");
			SortingOrder sortOrder = SortingOrder.ASCENDING;
			if (!isAscending) {
				sortOrder = SortingOrder.DESCENDING;
			}
			e.addParameter(new SortParameter(sortProperty, sortOrder));
			criteria.addParameter(e);
	
			// The built string is run with createQuery, so it is a JPQL query, not native SQL.
			String s = QueryBuilder.newInstance().buildQuery(criteria);
			
			Query query = entityManager.createQuery(s);
			
			return query.getResultList();
		} catch (NoResultException e) {
			
		logger.debug(e.getMessage(), e);
		return new ArrayList<ValidationGroup>(0);
		
		}
	
	}
	
	/**
	 * enable group by id
	 * @throws DataValidationException 
	 */
	@Transactional
	public void enableGroup(long id) throws DataValidationException {
		// Loads the group, sets it enabled, and saves through update so the duplicate-name check
		// runs again before the merge.
		ValidationGroup vg = this.getGroup(id);
		vg.setEnabled(true);
		this.update(vg);
	}
	
	/**
	 * Mirror of enableGroup with the flag cleared.
	 */
	@Transactional
	public void disableGroup(long id) throws DataValidationException {
		ValidationGroup vg = this.getGroup(id);
		vg.setEnabled(false);
		this.update(vg);
	}
	
	/**
	 * Lists the ids of every group mapped to the given task; the native result is passed through
	 * MathUtil.convertBigDecimalListToLong to give Long ids.
	 */
	public List<Long> getAllRuleSetsByTaskId(long taskId) {
		String sql = "SELECT valid_group_id FROM TASK_VALID_GROUP_MAPPING WHERE task_id = " + taskId;
		
		try {
			Query query = entityManager.createNativeQuery(sql);
			return MathUtil.convertBigDecimalListToLong(query.getResultList());
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}
		
		return new ArrayList<Long>(0);
	}

	/**
	 * Reverse lookup of the same mapping table: the task ids mapped to one group.
	 */
	public List<Long> getAllTasksById(long id) {
		String sql = "SELECT task_id FROM TASK_VALID_GROUP_MAPPING WHERE valid_group_id = " + id;
		
		try {
			Query query = entityManager.createNativeQuery(sql);
			return MathUtil.convertBigDecimalListToLong(query.getResultList());
		} catch (NoResultException e) {
			logger.debug(e.getMessage(), e);
		}
		
		return new ArrayList<Long>(0);
	}
	
	/**
	 * True only when a stored group has the same name and its id, compared with !=, differs from
	 * the given group's id; an unsaved group whose name is already taken counts as a duplicate.
	 */
	private boolean isDuplicateExists(ValidationGroup validationGroup) {
		ValidationGroup persistedObject = this.getGroupByName(validationGroup.getName());
		return (persistedObject != null && persistedObject.getId() != validationGroup.getId());
	}

}
