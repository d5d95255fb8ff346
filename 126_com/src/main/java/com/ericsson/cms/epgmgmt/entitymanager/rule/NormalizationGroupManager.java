/*
 * Stateless local session bean that stores NormalizationGroup entities and manages their links to
 * rules, providers and publishers. Create, update, get and remove map onto persist, merge, find
 * and remove of a transaction-scoped entity manager. The disasociate methods delete rows from link
 * tables with native SQL, each in a new transaction of its own. The association getters load a
 * group through a named query and return one of its collections. A group that is missing by name
 * or id comes back as null.
 */
package com.ericsson.cms.epgmgmt.entitymanager.rule;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

@Local(INormalizationGroupManager.class)
@Stateless
public class NormalizationGroupManager implements INormalizationGroupManager {

	@PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	/**
	 * persist makes the group managed in the caller's transaction; the insert reaches the database
	 * at flush or commit.
	 */
	public void create(NormalizationGroup normalizationGroup) {

		entityManager.persist(normalizationGroup);
	}

	/**
	 * merge copies the state of the given, possibly detached, group onto the managed instance with
	 * the same id, or inserts it when there is none.
	 */
	public void update(NormalizationGroup normalizationGroup) {
		entityManager.merge(normalizationGroup);
	}

	/**
	 * Returns null when no group has this id.
	 */
	public NormalizationGroup getGroup(long groupId) {
		return entityManager.find(NormalizationGroup.class, groupId);
	}

	/**
	 * When the id is unknown, getGroup returns null, and then there is nothing to remove.
	 */
	public void removeNormalizationGroupById(long groupId) {
		NormalizationGroup group = getGroup(groupId);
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

			// The id list is bound as a list parameter, one value per id.
			Query query = entityManager.createNativeQuery("DELETE NORM_GROUP_RULE_MAPPING WHERE NORM_RULE_GROUP_ID = :groupId and RULE_ID IN(:ruleIds)");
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
	 * NORM_GROUP_ID and PROVIDER_ID, in its own new transaction.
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

			Query query = entityManager.createNativeQuery("DELETE PROVIDER_NORM_GROUP_MAPPING WHERE NORM_GROUP_ID = :groupId and PROVIDER_ID IN(:providerIds)");
			query.setParameter("groupId", gorupId);
			query.setParameter("providerIds", providers);

			query.executeUpdate();
			entityManager.flush();

		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
	}
	
	/**
	 * Follows the same steps as disasociateRulesFromGroup, on the publisher link table keyed by
	 * NORM_GROUP_ID and PUBLISHER_ID, in its own new transaction.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void disasociatePublishersFromGroup(long gorupId, List<Long> publishers) {

		try {
			StringBuffer publisherIds = new StringBuffer();
			int count = 0;
			for (Long providerId : publishers) {
				if (count == 1000) {
					break;
				}
				publisherIds.append(providerId).append(",");
			}

			if (publisherIds.length() == 0) {
				return;
			}

			publisherIds.delete(publisherIds.lastIndexOf(","), publisherIds.length()).append(" ");

			Query query = entityManager.createNativeQuery("DELETE PUBLISHER_NORM_GROUP_MAPPING WHERE NORM_GROUP_ID = :groupId and PUBLISHER_ID IN(:publisherIds)");
			query.setParameter("groupId", gorupId);
			query.setParameter("publisherIds", publishers);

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
	public NormalizationGroup getGroupByName(String name) {
		NormalizationGroup nGroup = null;
		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.byName");
			query.setParameter("NAME", name);
			nGroup = (NormalizationGroup) query.getSingleResult();
		} catch (NoResultException etEx) {
			return nGroup;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}
		return nGroup;
	}

	/**
	 * Loads the group through NormalizationGroup.allRuleAssociationsById and returns its rules
	 * collection; an unknown id reaches the NoResultException branch and gives null.
	 */
	public List<NormalizationRule> getAllRuleAssociationsById(long groupId) {

		List<NormalizationRule> nGroupRules = null;
		NormalizationGroup nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.allRuleAssociationsById");
			query.setParameter("ID", groupId);
			nGroup = (NormalizationGroup) query.getSingleResult();

			if (nGroup != null) {
				nGroupRules = nGroup.getRules();
			}

		} catch (NoResultException etEx) {
			return nGroupRules;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return nGroupRules;

	}

	/**
	 * Returns the providers collection of the group loaded by
	 * NormalizationGroup.allProviderAssociationsById, or null for an unknown id.
	 */
	public List<Provider> getAllProviderAssociationsById(long groupId) {

		List<Provider> nGroupProviders = null;
		NormalizationGroup nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.allProviderAssociationsById");
			query.setParameter("ID", groupId);
			nGroup = (NormalizationGroup) query.getSingleResult();

			if (nGroup != null) {
				nGroupProviders = nGroup.getProviders();
			}

		} catch (NoResultException etEx) {
			return nGroupProviders;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return nGroupProviders;

	}
	
	/**
	 * Returns the publishers collection of the group loaded by
	 * NormalizationGroup.allPublisherAssociationsById, or null for an unknown id.
	 */
	public List<Publisher> getAllPublisherAssociationsById(long groupId) {

		List<Publisher> nGroupPublishers = null;
		NormalizationGroup nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.allPublisherAssociationsById");
			query.setParameter("ID", groupId);
			nGroup = (NormalizationGroup) query.getSingleResult();

			if (nGroup != null) {
				nGroupPublishers = nGroup.getPublishers();
			}

		} catch (NoResultException etEx) {
			return nGroupPublishers;
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return nGroupPublishers;

	}
	
	
	/**
	 * The result list is copied into a HashSet, so a group that appears more than once in it is
	 * kept once, judged by NormalizationGroup's equals and hashCode; no rows give an empty set.
	 */
	@Override
	public Set<NormalizationGroup> getAllGlobalForProviders() {

		List<NormalizationGroup> nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForProviders");
			nGroup = query.getResultList();
			

		} catch (NoResultException etEx) {
			return new HashSet<NormalizationGroup>(0);
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return new HashSet<NormalizationGroup>(nGroup);

	}
	
	/**
	 * Works as getAllGlobalForProviders, using the named query
	 * NormalizationGroup.allGlobalForPublishers.
	 */
	@Override
	public Set<NormalizationGroup> getAllGlobalForPublishers() {

		List<NormalizationGroup> nGroup = null;

		try {
			Query query = entityManager.createNamedQuery("NormalizationGroup.allGlobalForPublishers");
			nGroup = query.getResultList();
			

		} catch (NoResultException etEx) {
			return new HashSet<NormalizationGroup>(0);
		} catch (RuntimeException rtEx) {
			throw rtEx;
		}

		return new HashSet<NormalizationGroup>(nGroup);

	}

}
