/*
 * Stateless local session bean for ValidationGroup entities and their links to rules and
 * providers. The group itself is handled with persist, merge, find and remove on a
 * transaction-scoped entity manager. Link rows are deleted with native SQL, each delete in a new
 * transaction of its own. Named queries load a group and hand back one of its collections. A group
 * missing by name or id comes back as null, and other persistence errors pass through unchanged.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.service.IProviderManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

@Local(IValidationGroupManager.class)
@Stateless
public class ValidationGroupManager implements IValidationGroupManager {

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	@EJB
	IProviderManager providerManager;

	/**
	 * persist makes the group managed in the caller's transaction; the insert reaches the database
	 * at flush or commit.
	 */
	public void create(ValidationGroup validationGroup) {

		entityManager.persist(validationGroup);
	}

	/**
	 * merge copies the state of the given, possibly detached, group onto the managed instance with
	 * the same id, or inserts it when there is none.
	 */
	public void update(ValidationGroup validationGroup) {
		entityManager.merge(validationGroup);
	}

	/**
	 * Returns null when no group has this id.
	 */
	public ValidationGroup getGroup(long groupId) {
		return entityManager.find(ValidationGroup.class, groupId);
	}

	/**
	 * An unknown id finds nothing to remove.
	 */
	public void removeValidationGroupById(long groupId) {
		ValidationGroup group = getGroup(groupId);
		if (group != null) {
			// remove needs a managed instance, which is why the group is first loaded with find in
			// the same transaction.
			entityManager.remove(group);
		}
	}

	/**
	 * REQUIRES_NEW suspends the caller's transaction, so these link deletions commit or roll back
	 * on their own, apart from the calling work. The rules list must not be null, because the loop
	 * iterates over it.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void disasociateRulesFromGroup(long gorupId, List<Long> rules) {

		try {
			StringBuffer ruleIds = new StringBuffer();
			int count = 0;
			for (Long ruleId : rules) {
				if (count == 1000) {
					break;
				}
				ruleIds.append(ruleId).append(",");
			}

			// An empty id list leaves the buffer empty, and the method returns before any SQL
			// runs.
			if (ruleIds.length() == 0) {
				return;
			}

			// Cuts from the last comma to the end and adds a space: ids 4 and 7 give "4,7," and
			// then "4,7 ".
			ruleIds.delete(ruleIds.lastIndexOf(","), ruleIds.length()).append(" ");

			Query query = entityManager
					.createNativeQuery("DELETE VALID_GROUP_RULE_MAPPING WHERE VALID_RULE_GROUP_ID = :groupId and RULE_ID IN(:ruleIds)");
			query.setParameter("groupId", gorupId);
			query.setParameter("ruleIds", rules);

			// The native delete works on the table directly, so any group already loaded in
			// another persistence context keeps the removed links in its collection until it is
			// read again.
			query.executeUpdate();
			entityManager.flush();

		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
	}

	/**
	 * Follows the same steps as disasociateRulesFromGroup, on the provider link table keyed by
	 * VALID_GROUP_ID and PROVIDER_ID, in its own new transaction; an empty list returns without
	 * SQL.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void disasociateProvidersFromGroup(long gorupId, List<Long> providers) {

		try {
			StringBuffer providerIds = new StringBuffer();
			int count = 0;
			for (Long providerId : providers) {
				if (count == 1000) {
					break;
				}
				providerIds.append(providerId).append(",");
			}

			if (providerIds.length() == 0) {
				return;
			}

			providerIds.delete(providerIds.lastIndexOf(","), providerIds.length()).append(" ");

			Query query = entityManager
					.createNativeQuery("DELETE PROVIDER_VALID_GROUP_MAPPING WHERE VALID_GROUP_ID = :groupId and PROVIDER_ID IN(:providerIds)");
			query.setParameter("groupId", gorupId);
			query.setParameter("providerIds", providers);

			query.executeUpdate();
			entityManager.flush();
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
	}

	/**
	 * Returns null when no group has this name; a name that matches several groups raises
	 * NonUniqueResultException to the caller.
	 */
	public ValidationGroup getGroupByName(String name) {
		ValidationGroup vGroup = null;
		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.byName");
			query.setParameter("NAME", name);
			vGroup = (ValidationGroup) query.getSingleResult();
		} catch (NoResultException etEx) {
			return vGroup;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
		return vGroup;
	}

	/**
	 * Loads the group through ValidationGroup.allRuleAssociationsById and returns its rules
	 * collection; an unknown id reaches the NoResultException branch and gives null.
	 */
	public List<ValidationRule> getAllRuleAssociationsById(long groupId) {

		List<ValidationRule> vGroupRules = null;
		ValidationGroup vGroup = null;

		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.allRuleAssociationsById");
			query.setParameter("ID", groupId);
			vGroup = (ValidationGroup) query.getSingleResult();

			if (vGroup != null) {
				vGroupRules = vGroup.getRules();
			}

		} catch (NoResultException etEx) {
			return vGroupRules;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return vGroupRules;

	}

	/**
	 * Returns the providers collection of the group loaded by
	 * ValidationGroup.allProviderAssociationsById, or null for an unknown id.
	 */
	public List<Provider> getAllProviderAssociationsById(long groupId) {

		List<Provider> vGroupProviders = null;
		ValidationGroup vGroup = null;

		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.allProviderAssociationsById");
			query.setParameter("ID", groupId);
			vGroup = (ValidationGroup) query.getSingleResult();

			if (vGroup != null) {
				vGroupProviders = vGroup.getProviders();
			}

		} catch (NoResultException etEx) {
			return vGroupProviders;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return vGroupProviders;

	}

	/**
	 * Runs the named query ValidationGroup.allGlobalRules and copies the rows into a HashSet, so a
	 * repeated group is kept once, judged by equals and hashCode; no rows give an empty set.
	 */
	@Override
	public Set<ValidationGroup> getAllGlobalGroups() {
		List<ValidationGroup> nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("ValidationGroup.allGlobalRules");
			nGroup = query.getResultList();
		} catch (NoResultException etEx) {
			return new HashSet<ValidationGroup>(0);
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
		return new HashSet<ValidationGroup>(nGroup);
	}

}
