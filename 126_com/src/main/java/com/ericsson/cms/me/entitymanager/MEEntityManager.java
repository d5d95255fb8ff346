/*
 * Stateless EJB that reads, saves and deletes subscription profiles, requests and their cache
 * results through JPQL queries on the "MetadataEnhancementRealm" persistence unit. Failures are
 * mostly wrapped in MetadataEnhancementException, but lookups treat no match differently: profile
 * lookups return null, while request lookup by key wraps the no-result error. Each public delete
 * by key or id first reads the entity and then hands it to a private overload that removes it.
 * Deleting a profile removes its cache results first and unlinks each from its request's result
 * collection. Save and update methods run in a new transaction that commits on its own, and the
 * profile-id helpers chain from request key to results to profiles to ids.
 */
package com.ericsson.cms.me.entitymanager;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.service.IMEEntityManager;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEEntityManagerRemote;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Remote(IMEEntityManagerRemote.class)
@Local(IMEEntityManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEEntityManager implements IMEEntityManager {

	private static final Logger logger = Logger.getLogger(MEEntityManager.class);

	/**
	 * Container-injected persistence context shared by every method; within one transaction,
	 * entities found here are managed and can be removed or changed directly.
	 */
	@PersistenceContext(unitName = "MetadataEnhancementRealm")
	private EntityManager entityManager;

	/**
	 * getSingleResult throws NoResultException when no profile has the name, which becomes null;
	 * more than one match (NonUniqueResultException) or any other failure is wrapped instead.
	 */
	public com.ericsson.cms.me.entity.MESubsProfile getMeSubsProfile(String profileName) {
		logger.debug("getSubscriptionProfile entered");
		com.ericsson.cms.me.entity.MESubsProfile result = null;
		try {
			javax.persistence.Query query = entityManager
					.createQuery("select profile from MESubsProfile profile where profile.name=:profileName");
			query.setParameter("profileName", profileName);
			result = (com.ericsson.cms.me.entity.MESubsProfile) query.getSingleResult();
			logger.debug("getSubscriptionProfile exited");
			return result;
		} catch (NoResultException re) {
			return null;
		} catch (Exception e) {
			throw new MetadataEnhancementException("getMeSubsProfile(name) failed with exception: " + e, e);
		}
	}

	/**
	 * Same lookup keyed by primary id: no match gives null, any other error is wrapped.
	 */
	public com.ericsson.cms.me.entity.MESubsProfile getMeSubsProfile(long id) {
		logger.debug("getSubscriptionProfile entered");
		com.ericsson.cms.me.entity.MESubsProfile result = null;
		try {
			javax.persistence.Query query = entityManager
					.createQuery("select profile from MESubsProfile profile where profile.id=:id");
			query.setParameter("id", id);
			result = (com.ericsson.cms.me.entity.MESubsProfile) query.getSingleResult();
			logger.debug("getSubscriptionProfile exited");
			return result;

		} catch (NoResultException re) {
			return null;
		} catch (Exception e) {
			throw new MetadataEnhancementException("getMeSubsProfile(id) failed with exception: " + e, e);
		}
	}

	public List<com.ericsson.cms.me.entity.MESubsProfile> getMeSubsProfiles() {
		logger.debug("getSubscriptionProfiles entered");
		List<com.ericsson.cms.me.entity.MESubsProfile> profiles = null;
		try {
			javax.persistence.Query query = entityManager
					.createQuery("select profile from MESubsProfile profile");
			// Copying into a new ArrayList hands the caller a modifiable list separate from the
			// query's own result list.
			profiles = new ArrayList<com.ericsson.cms.me.entity.MESubsProfile>(query.getResultList());
			logger.debug("getSubscriptionProfiles exited");
			return profiles;
		} catch (Exception e) {
			throw new MetadataEnhancementException("getMeSubsProfiles() failed with exception: " + e, e);
		}
	}

	public List<String> listMeSubsProfileNames() {
		logger.debug("getSubscriptionProfiles entered");
		List<String> names = null;
		try {
			Query query = entityManager
					.createQuery("select profile.name from MESubsProfile profile");
			names = new ArrayList<String>(query.getResultList());
			// Natural String order is case-sensitive, so names "b", "A", "a" come back as "A",
			// "a", "b".
			Collections.sort(names);
			logger.debug("listSubProfileNames exited");
			return names;
		} catch (Exception e) {
			throw new MetadataEnhancementException("listMeSubsProfileNames() failed with exception: " + e, e);
		}

	}

	/**
	 * REQUIRES_NEW makes the save commit when this method returns, even if the caller's
	 * transaction later rolls back. A null profile is ignored without error.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void saveMeSubsProfile(MESubsProfile profile)
			throws MetadataEnhancementException {
		try {
			if (profile != null) {
				// A null id marks a profile never stored, so it is persisted; otherwise merge
				// copies its state onto the managed instance, and the passed object itself stays
				// detached.
				if (profile.getId() == null) {
					logger.info("Saving profile: '" + profile + "'");
					entityManager.persist(profile);
				} else {
					logger.info("Merging profile: '" + profile + "'");
					entityManager.merge(profile);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new MetadataEnhancementException(e);
		}
	}

	public void deleteMeSubsProfile(long id) {
		// When no profile has this id the lookup returns null and the private overload only logs a
		// warning.
		MESubsProfile profile = getMeSubsProfile(id);
		deleteMeSubsProfile(profile);
	}

	public void deleteMeRequest(String requestKey) {
		// getMeRequest returns null only for a null or blank key; an unknown key raises
		// MetadataEnhancementException from the lookup.
		MERequest meRequest = getMeRequest(requestKey);
		// refresh unmanaged entity to prevent deleting managed result
		if (meRequest != null) {
			// JPA remove rejects a detached instance with IllegalArgumentException, so the request
			// is re-read by id to get the managed one.
			meRequest = entityManager.find(MERequest.class, meRequest.getId());
		}
		deleteMeRequest(meRequest);
	}

	private void deleteMeRequest(MERequest meRequest) {
		if (meRequest != null) {
			try {
				// Errors from remove are printed and then wrapped.
				entityManager.remove(meRequest);
			} catch (Exception e) {
				e.printStackTrace();
				throw new MetadataEnhancementException("deletMeRequest failed: "	+ e, e);
			}
		} else {
			logger.warn("Cannot delete a NULL request");
		}
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	private void deleteMeCacheResult(MECacheResult result) {
		logger.info("deleteMeCacheResult() deleting: " + result.getId());
		try {
			MERequest meRequest = result.getMeRequest();
			// refresh unmanaged entity to prevent deleting managed result
			if (meRequest != null) {
				meRequest = entityManager.find(MERequest.class,
						meRequest.getId());
			}
			// Dropping the result from its request's collection and merging keeps the request from
			// still referencing the result about to be removed.
			if (meRequest != null) {
				meRequest.getMeCacheResults().remove(result);
				entityManager.merge(meRequest);
			}

			// refresh unmanaged entity to prevent deleting managed result
			entityManager.find(MECacheResult.class, result.getId());
			entityManager.remove(result);
			logger.info("deleteMeCacheResult() exiting.");
		} catch (Exception e) {
			e.printStackTrace();
			throw new MetadataEnhancementException(
					"deleteMeCacheResult() failed: " + e, e);
		}
	}

	private void deleteMeSubsProfile(MESubsProfile profile) {
		if (profile != null) {
			logger.info("Deleting profile '" + profile.getName() + "'");
			try {
				// Delete the results first
				List<MECacheResult> meCacheResults = getMeCacheResults(profile);
				for (MECacheResult meCacheResult : meCacheResults) {
					logger.info("entityManager.removing result: "
							+ meCacheResult.getTitle());
					// Unlinks the result from its request's in-memory collection so the managed
					// request does not keep holding a removed entity.
					meCacheResult.getMeRequest().getMeCacheResults().remove(meCacheResult);
					entityManager.remove(meCacheResult);
				}
				logger.info("entityManager.removing profile: "+ profile.getName());
				entityManager.remove(profile);
				logger.info("deletMeSubsProfile exiting.");
			} catch (Exception e) {
				throw new MetadataEnhancementException("deleteMeSubsProfile failed: " + e, e);
			}
		} else {
			logger.warn("Cannot delete a NULL profile");
		}
	}

	/**
	 * Returns null when the profile or its id is null, otherwise the possibly empty list of
	 * results joined to that profile id.
	 */
	private List<MECacheResult> getMeCacheResults(MESubsProfile profile) {
		List<MECacheResult> results = null;
		if (profile != null && profile.getId() != null) {
			Query query = entityManager.createQuery("select result from MECacheResult result JOIN result.meSubsProfile profile where profile.id=:profileId");
			query.setParameter("profileId", profile.getId());
			results = query.getResultList();
		}
		return results;
	}

	/**
	 * Only persists, so it is for new requests; requests that already have an id are merged by
	 * updateMeRequest. A null request is ignored.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void saveMeRequest(MERequest meRequest)
			throws MetadataEnhancementException {
		try {
			if (meRequest != null) {
				entityManager.persist(meRequest);
			}
		} catch (Exception e) {
			// Logs the exception and each stack frame at info level before wrapping it.
			logger.info("Exception(" + e + ")");
			for (StackTraceElement ste : e.getStackTrace()) {
				logger.info(" " + ste.toString());
			}
			throw new MetadataEnhancementException(e);
		}
	}

	/**
	 * A null or blank key returns false without querying. Only NoResultException is caught, so
	 * several requests with the same key let NonUniqueResultException propagate.
	 */
	public boolean meRequestExists(String requestKey) {
		boolean result = false;
		try {
			if (requestKey != null && requestKey.trim().length() > 0) {
				Query query = entityManager
						.createQuery("select request from MERequest request where request.requestKey=:requestKey");
				query.setParameter("requestKey", requestKey);
				query.getSingleResult();
				result = true;
			}
		} catch (NoResultException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Unlike meRequestExists, no match is not mapped to a result: the NoResultException is
	 * wrapped, and null comes back only for a null or blank key.
	 */
	public MERequest getMeRequest(String requestKey)
			throws MetadataEnhancementException {
		MERequest meRequest = null;
		try {
			if (requestKey != null && requestKey.trim().length() > 0) {
				Query query = entityManager.createQuery("select request from MERequest request where request.requestKey=:requestKey");
				query.setParameter("requestKey", requestKey);
				meRequest = (MERequest) query.getSingleResult();
			}
		} catch (Exception e) {
			throw new MetadataEnhancementException(e);
		}
		return meRequest;
	}

	public List<MERequest> getMeRequests() throws MetadataEnhancementException {
		List<MERequest> meRequests = new ArrayList<MERequest>();
		try {
			Query query = entityManager
					.createQuery("select request from MERequest request");
			for (MERequest meRequest : (List<MERequest>) query.getResultList()) {
				// Calling size() loads the cache results collection while the persistence context
				// is open, so it can still be read after the requests detach.
				if (meRequest.getMeCacheResults() != null)
					meRequest.getMeCacheResults().size();
				meRequests.add(meRequest);
			}

		} catch (Exception e) {
			throw new MetadataEnhancementException(e);
		}
		return meRequests;
	}

	/**
	 * Returns null when either argument is null; otherwise narrows the request's results to one
	 * profile. Example: results for profiles 1, 2, 1 under key "k" with profileId 1 give the two
	 * results of profile 1.
	 */
	public Set<MECacheResult> getMeCacheResults(Long profileId,
			String requestKey) throws MetadataEnhancementException {
		Set<MECacheResult> results = null;
		try {
			if (profileId != null && requestKey != null) {
				Set<MECacheResult> requestResults = getMeCacheResults(requestKey);
				if (requestResults != null) {
					results = new HashSet<MECacheResult>();
					for (MECacheResult meCacheResult : requestResults) {
						// Long.equals compares the id values, where == on boxed Longs would
						// compare references.
						if (meCacheResult.getMeSubsProfile().getId().equals(profileId)) {
							results.add(meCacheResult);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MetadataEnhancementException("getMeCacheResults("+ profileId + ", "+requestKey+") failed: " + e, e);
		}
		return results;
	}

	/**
	 * Null key gives null; otherwise a possibly empty set, in which results equal by
	 * equals/hashCode collapse to one.
	 */
	public Set<MECacheResult> getMeCacheResults(String requestKey) throws MetadataEnhancementException {
		Set<MECacheResult> results = null;
		try {
			if (requestKey != null) {
				results = new HashSet<MECacheResult>();
				Query query = entityManager.createQuery("select result from MECacheResult result join result.meRequest request where request.requestKey=:requestKey");
				query.setParameter("requestKey", requestKey);
				results.addAll((List<MECacheResult>) query.getResultList());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new MetadataEnhancementException("getMeCacheResults("	+ requestKey + ") failed: " + e, e);
		}
		return results;
	}

	/**
	 * Finds a Subscription Profile instance by the specified instance id.
	 */
	public MESubsProfile findProfileById(long id) {
		// Unlike getMeSubsProfile(long), a missing id is logged and rethrown as NoResultException
		// rather than returned as null.
		MESubsProfile instance = null;
		logger.debug("getting Subscription Profile instance with id: " + id);
		try {
			Query query = entityManager
					.createQuery("select profile from MESubsProfile profile where profile.id=:id");
			query.setParameter("id", id);
			instance = (MESubsProfile) query.getSingleResult();

			logger.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			logger.error("get failed", re);
			throw re;
		}
	}

	public MERequest findRequestById(long id) {
		// Same pattern as findProfileById: no match or several matches are logged and rethrown
		// unchanged.
		MERequest instance = null;
		logger.debug("getting Request instance with id: " + id);
		try {
			Query query = entityManager.createQuery("select request from MERequest request where request.id=:id");
			query.setParameter("id", id);
			instance = (MERequest) query.getSingleResult();
			logger.debug("get successful");
			return instance;
		} catch (RuntimeException re) {
			logger.error("get failed", re);
			throw re;
		}
	}

	/**
	 * Null input gives null; profiles shared by several results are kept once, by MESubsProfile
	 * equality.
	 */
	public Set<MESubsProfile> getMeSubsProfiles(Set<MECacheResult> meCacheResults) {
		Set<MESubsProfile> profiles = null;
		if (meCacheResults != null) {
			profiles = new HashSet<MESubsProfile>();
			for (MECacheResult meCacheResult : meCacheResults) {
				profiles.add(meCacheResult.getMeSubsProfile());
			}
		}
		return profiles;
	}

	/**
	 * Null input gives null; ids are deduplicated, so a null id appears at most once.
	 */
	public Set<Long> getMeSubsProfileIds(Set<MESubsProfile> meSubsProfiles) {
		Set<Long> ids = null;
		if (meSubsProfiles != null) {
			ids = new HashSet<Long>();
			for (MESubsProfile meSubsProfile : meSubsProfiles) {
				ids.add(meSubsProfile.getId());
			}

		}
		return ids;
	}

	public Collection<Long> getMeCacheResultsProfileIds(String requestKey) throws MetadataEnhancementException {
		// Null propagates through each step, so a null key yields null, and a key with no results
		// yields an empty set. Example: results for profiles 3, 3 and 5 give {3, 5}.
		return getMeSubsProfileIds(getMeSubsProfiles(getMeCacheResults(requestKey)));
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateMeRequest(com.ericsson.cms.me.entity.MERequest meRequest) {
		// A null request or one without an id is ignored silently; only stored requests are
		// merged, in a new transaction.
		if (meRequest != null && meRequest.getId() != null) {
			try {
				entityManager.merge(meRequest);
			} catch (Exception e) {
				throw new MetadataEnhancementException("updateMeRequest failed: "	+ e, e);
			}
		}
	}
}
