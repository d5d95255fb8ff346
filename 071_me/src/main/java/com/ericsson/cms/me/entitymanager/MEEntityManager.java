/*
 * Stores and queries subscription profiles, enhancement requests and their cached results through
 * a JPA entity manager bound to one persistence unit. Each method builds a JPQL query or calls
 * persist, merge or remove, and most catch unexpected exceptions, turn them into
 * MetadataEnhancementException through fail(String, Exception), log them and rethrow. Lookups by
 * name, key or the getMeSubsProfile id overload return null when nothing matches, while the
 * find*ById methods turn a missing row into an exception. Deleting a profile first removes every
 * cache result that points at it and unlinks each from its request. The cache-result helpers chain
 * from a request key to its results, then to their profiles, then to those profiles' ids.
 */
package com.ericsson.cms.me.entitymanager;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MEEnhancedField;
import com.ericsson.cms.me.entity.MEFieldDefinition;
import com.ericsson.cms.me.entity.MEIdentifierCriteria;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.service.IMEEntityManager;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEEntityManagerRemote;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Stateless EJB exposed through both a local and a remote interface; the bare class-level
 * TransactionAttribute gives every method the default REQUIRED attribute unless the method
 * overrides it.
 */
@Remote(IMEEntityManagerRemote.class)
@Local(IMEEntityManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEEntityManager implements IMEEntityManager {
    
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(MEEntityManager.class));

    /**
     * The entityManager injected by the application server
     */
    @PersistenceContext(unitName = "MetadataEnhancementRealm")
    private EntityManager entityManager;

    @Override
    public MESubsProfile getMeSubsProfile(String profileName) {
        logger.debug("getSubscriptionProfile entered");
        MESubsProfile result = null;
        try {
            Query query = entityManager
                    .createQuery("select profile from MESubsProfile profile where profile.name=:profileName");
            query.setParameter("profileName", profileName);
            // A missing profile is logged and turned into null below; a non-unique match is not a
            // NoResultException, so it falls to the general catch and is wrapped.
            result = (MESubsProfile) query.getSingleResult();
            logger.debug("getSubscriptionProfile exited");
            return result;
        } catch (NoResultException re) {
            logger.error("No result.", re);
            return null;
        } catch (Exception e) {
            // MetadataEnhancementException is thrown here although the method declares nothing, so
            // it must be unchecked.
            MetadataEnhancementException mee = fail("Unable to get named profile: " + profileName, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public MESubsProfile getMeSubsProfile(long id) {
        logger.debug("getSubscriptionProfile entered");
        MESubsProfile result = null;
        try {
            Query query = entityManager.createQuery("select profile from MESubsProfile profile where profile.id=:id");
            query.setParameter("id", id);
            // Same lookup as findProfileById, except that here a missing id gives null instead of
            // an exception.
            result = (MESubsProfile) query.getSingleResult();
            logger.debug("getSubscriptionProfile exited");
            return result;
        } catch (NoResultException re) {
            logger.error("No result.", re);
            return null;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get profile id: " + id, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public List<MESubsProfile> getMeSubsProfiles() {
        logger.debug("getSubscriptionProfiles entered");
        List<MESubsProfile> profiles = null;
        try {
            Query query = entityManager.createQuery("select profile from MESubsProfile profile");
            // Any failure here is wrapped, logged and thrown.
            profiles = new ArrayList<MESubsProfile>(query.getResultList());
            logger.debug("getSubscriptionProfiles exited");
            return profiles;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get profiles", e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public List<String> listMeSubsProfileNames() {
        logger.debug("getSubscriptionProfiles entered");
        List<String> names = null;
        try {
            Query query = entityManager.createQuery("select profile.name from MESubsProfile profile");
            // Copied into a new list so that sorting never touches the list the query returned;
            // names sort in natural String order, so "Beta" comes before "alpha".
            names = new ArrayList<String>(query.getResultList());
            Collections.sort(names);
            logger.debug("listSubProfileNames exited");
            return names;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to list profile names", e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public void saveMeSubsProfile(MESubsProfile profile) throws MetadataEnhancementException {
        try {
            // A null profile is ignored without any error; a null id means a new entity, so it is
            // persisted rather than merged.
            if (profile != null) {
                if (profile.getId() == null) {
                    logger.info("Saving profile: '" + profile + "'");
                    entityManager.persist(profile);
                } else {
                    logger.info("Merging profile: '" + profile + "'");

                    // Before merging, the ids of every child criterion, enhanced field and field
                    // definition are cleared. Because they now carry no id, merge handles them as
                    // new entities and inserts fresh rows instead of updating the existing ones
                    // matched by id.
                    Set<MEIdentifierCriteria> meIdentifierCriterias = profile.getMeIdentifierCriterias();
                    Set<MEEnhancedField> meEnhancedFields = profile.getMeEnhancedFields();
                    Set<MEFieldDefinition> meFieldDefinitions = profile.getMeFieldDefinitions();

                    if (meIdentifierCriterias != null) {
                        for (MEIdentifierCriteria ic : meIdentifierCriterias) {
                            ic.setId(null);
                            // Definitions reached through a criterion or an enhanced field may be
                            // separate instances from those in the profile's own definition set,
                            // so both paths are cleared.
                            if (ic.getMeFieldDefinition() != null) {
                                ic.getMeFieldDefinition().setId(null);
                            }
                        }
                    }

                    if (meEnhancedFields != null) {
                        for (MEEnhancedField ef : meEnhancedFields) {
                            ef.setId(null);
                            if (ef.getMeFieldDefinition() != null) {
                                ef.getMeFieldDefinition().setId(null);
                            }
                        }
                    }

                    if (meFieldDefinitions != null) {
                        for (MEFieldDefinition fd : meFieldDefinitions) {
                            fd.setId(null);
                        }
                    }

                    entityManager.merge(profile);
                }
            }
        } catch (Exception e) {
            // A MetadataEnhancementException raised inside the try is returned unchanged by fail,
            // so it is not wrapped twice.
            MetadataEnhancementException mee = fail("Unable to save profile: " + profile, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public void deleteMeSubsProfile(long id) {
        // An unknown id makes getMeSubsProfile return null, and the private overload then only
        // logs a warning instead of throwing.
        MESubsProfile profile = getMeSubsProfile(id);
        deleteMeSubsProfile(profile);
    }

    @Override
    public void deleteMeRequest(String requestKey) {
        // A blank or unknown key gives null from getMeRequest, so nothing is removed and no error
        // is raised.
        MERequest meRequest = getMeRequest(requestKey);
        if (meRequest != null) {
            deleteMeRequest(meRequest);
        }
    }

    /**
     * Removes a request that is already managed in the current persistence context; null only
     * produces a warning.
     */
    private void deleteMeRequest(MERequest meRequest) {
        if (meRequest != null) {
            try {
                entityManager.remove(meRequest);
            } catch (Exception e) {
                MetadataEnhancementException mee = fail("Unable to delete request: " + meRequest, e);
                logger.error(mee, mee);
                throw mee;
            }
        } else {
            logger.warn("Cannot delete a NULL request");
        }
    }

    private void deleteMeSubsProfile(MESubsProfile profile) {
        if (profile != null) {
            logger.info("Deleting profile '" + profile.getName() + "'");
            try {
                // Cache results reference the profile, so they are removed before the profile
                // itself.
                List<MECacheResult> meCacheResults = getMeCacheResults(profile);
                for (MECacheResult meCacheResult : meCacheResults) {
                    logger.info("entityManager.removing result: " + meCacheResult.getTitle());
                    // Taking the result out of its request's collection first keeps the loaded
                    // request from still holding an entity that is being removed.
                    meCacheResult.getMeRequest().getMeCacheResults().remove(meCacheResult);
                    entityManager.remove(meCacheResult);
                }
                logger.info("entityManager.removing profile: " + profile.getName());
                entityManager.remove(profile);
                logger.info("deletMeSubsProfile exiting.");
            } catch (MetadataEnhancementException mee) {
                throw mee;
            } catch (Exception e) {
                MetadataEnhancementException mee = fail("Unable to delete profile: " + profile, e);
                logger.error(mee, mee);
                throw mee;
            }
        } else {
            logger.warn("Cannot delete a NULL profile");
        }
    }

    /**
     * Returns null when the profile or its id is null, and otherwise every cache result joined to
     * that profile's id.
     */
    private List<MECacheResult> getMeCacheResults(MESubsProfile profile) {
        List<MECacheResult> results = null;
        if (profile != null && profile.getId() != null) {
            Query query = entityManager
                    .createQuery("select result from MECacheResult result JOIN result.meSubsProfile profile where profile.id=:profileId");
            query.setParameter("profileId", profile.getId());
            results = query.getResultList();
        }
        return results;
    }

    /**
     * REQUIRES_NEW runs the insert in its own transaction, which commits or rolls back
     * independently of any caller's transaction.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveMeRequest(MERequest meRequest) throws MetadataEnhancementException {
        try {
            if (meRequest != null) {
                entityManager.persist(meRequest);
            }
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to save request: " + meRequest, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public boolean meRequestExists(String requestKey) {
        // Blank or null keys give false without querying. Only NoResultException is caught, so a
        // key matching more than one request throws NonUniqueResultException to the caller.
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
            logger.debug("No result found for requestKey [" + requestKey + "]. " + e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    public MERequest getMeRequest(String requestKey) throws MetadataEnhancementException {
        // Stays null for a null, blank or unmatched key; a missing key is logged as an error but
        // not thrown.
        MERequest meRequest = null;
        try {
            if (requestKey != null && requestKey.trim().length() > 0) {
                Query query = entityManager
                        .createQuery("select request from MERequest request where request.requestKey=:requestKey");
                query.setParameter("requestKey", requestKey);
                meRequest = (MERequest) query.getSingleResult();
                if (meRequest.getMeCacheResults() != null) {
                    // touch each result's profile so it is loaded
                    for (MECacheResult mcr : meRequest.getMeCacheResults()) {
                        mcr.getMeSubsProfile();
                    }
                }
            }
        } catch (NoResultException e) {
            logger.error("No result.", e);
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get request: " + requestKey, e);
            logger.error(mee, mee);
            throw mee;
        }
        return meRequest;
    }

    @Override
    public List<MERequest> getMeRequests() throws MetadataEnhancementException {
        // Starts as an empty list, so no requests gives an empty list rather than null.
        List<MERequest> meRequests = new ArrayList<MERequest>();
        try {
            Query query = entityManager.createQuery("select request from MERequest request");
            for (MERequest meRequest : (List<MERequest>) query.getResultList()) {
                if (meRequest.getMeCacheResults() != null) {
                    // forces the cache results collection to be loaded
                    meRequest.getMeCacheResults().size();
                }
                meRequests.add(meRequest);
            }
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get requests", e);
            logger.error(mee, mee);
            throw mee;
        }
        return meRequests;
    }

    @Override
    public Set<MECacheResult> getMeCacheResults(Long profileId, String requestKey)
            throws MetadataEnhancementException {
        // Null when either argument is null; otherwise the results of the request filtered to one
        // profile, in the ranking order returned by the key lookup. Example: rankings 9 (profile
        // 1), 7 (profile 2), 5 (profile 1) with profileId 1 give [9, 5].
        Set<MECacheResult> results = null;
        try {
            if (profileId != null && requestKey != null) {
                Set<MECacheResult> requestResults = getMeCacheResults(requestKey);
                if (requestResults != null) {
                    results = new LinkedHashSet<MECacheResult>();
                    for (MECacheResult meCacheResult : requestResults) {
                        // Long.equals compares values, so boxed ids above the small Integer cache
                        // range still match.
                        if (meCacheResult.getMeSubsProfile().getId().equals(profileId)) {
                            results.add(meCacheResult);
                        }
                    }
                }
            }
        } catch (MetadataEnhancementException mee) {
            throw mee;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get request profile results: " + requestKey + "/"
                    + profileId, e);
            logger.error(mee, mee);
            throw mee;
        }
        return results;
    }

    @Override
    public Set<MECacheResult> getMeCacheResults(String requestKey) throws MetadataEnhancementException {
        // A LinkedHashSet keeps the query's descending ranking order while dropping duplicate
        // entities; a null key gives null without querying.
        LinkedHashSet<MECacheResult> results = null;
        try {
            if (requestKey != null) {
                Query query = entityManager
                        .createQuery("select result from MECacheResult result join result.meRequest request where request.requestKey=:requestKey order by result.ranking DESC");
                query.setParameter("requestKey", requestKey);
                results = new LinkedHashSet<MECacheResult>(query.getResultList());
            }
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to get request results: " + requestKey, e);
            logger.error(mee, mee);
            throw mee;
        }
        return results;
    }

    @Override
    public MESubsProfile findProfileById(long id) {
        logger.debug("getting Subscription Profile instance with id: " + id);
        try {
            Query query = entityManager.createQuery("select profile from MESubsProfile profile where profile.id=:id");
            query.setParameter("id", id);
            MESubsProfile result = (MESubsProfile) query.getSingleResult();
            logger.debug("get successful");
            return result;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to find profile id: " + id, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public List<Long> filterProfileIdsByPluginNames(Collection<Long> profileIds, Collection<String> includePluginNames,
            Collection<String> excludePluginNames) {
        try {
            // Only ids already in profileIds can come back; the plugin clause narrows them
            // further. Example: include [A] and exclude [B] give "in (:includePluginNames)" only;
            // both empty leave the id filter alone.
            StringBuilder sql = new StringBuilder();
            sql.append("select profile.id from MESubsProfile profile where profile.id in (:profileIds)");
            // A non-empty include list takes precedence. The exclude list is used only when the
            // include list is null or empty, and only when the exclude list is not itself empty.
            String filterPluginSql = CollectionUtils.isNotEmpty(includePluginNames) ? " and profile.pluginName in (:includePluginNames)"
                    : CollectionUtils.isNotEmpty(excludePluginNames) ? " and profile.pluginName not in (:excludePluginNames)"
                    : "";
            sql.append(filterPluginSql);
            Query query = entityManager.createQuery(sql.toString());
            query.setParameter("profileIds", profileIds);
            // Parameters are bound under the same conditions that chose the clause, because the
            // query only declares the parameter that was appended; binding a name not in the query
            // fails.
            if (CollectionUtils.isNotEmpty(includePluginNames)) {
                query.setParameter("includePluginNames", includePluginNames);
            } else if (CollectionUtils.isNotEmpty(excludePluginNames)) {
                query.setParameter("excludePluginNames", excludePluginNames);
            }
            return (List<Long>) query.getResultList();
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to filter profile Ids by plugin names", e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public MERequest findRequestById(long id) {
        logger.debug("getting Request instance with id: " + id);
        try {
            Query query = entityManager.createQuery("select request from MERequest request where request.id=:id");
            query.setParameter("id", id);
            MERequest result = (MERequest) query.getSingleResult();
            logger.debug("get successful");
            return result;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Unable to find request id: " + id, e);
            logger.error(mee, mee);
            throw mee;
        }
    }

    @Override
    public Set<MESubsProfile> getMeSubsProfiles(Set<MECacheResult> meCacheResults) {
        // A HashSet keeps each profile once even when several results share it; a null input gives
        // null.
        Set<MESubsProfile> profiles = null;
        if (meCacheResults != null) {
            profiles = new HashSet<MESubsProfile>();
            for (MECacheResult meCacheResult : meCacheResults) {
                profiles.add(meCacheResult.getMeSubsProfile());
            }
        }
        return profiles;
    }

    @Override
    public Set<Long> getMeSubsProfileIds(Set<MESubsProfile> meSubsProfiles) {
        // Null input gives null; duplicate ids collapse to one entry.
        Set<Long> ids = null;
        if (meSubsProfiles != null) {
            ids = new HashSet<Long>();
            for (MESubsProfile meSubsProfile : meSubsProfiles) {
                ids.add(meSubsProfile.getId());
            }
        }
        return ids;
    }

    @Override
    public Collection<Long> getMeCacheResultsProfileIds(String requestKey) throws MetadataEnhancementException {
        // A null key gives null at every step, so the whole chain returns null rather than an
        // empty collection. Example: results for profiles 3, 3 and 8 give the ids {3, 8}.
        return getMeSubsProfileIds(getMeSubsProfiles(getMeCacheResults(requestKey)));
    }

    /**
     * Runs in its own transaction like saveMeRequest; a null request or one with no id is silently
     * skipped, since only existing rows are merged.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateMeRequest(MERequest meRequest) {
        if (meRequest != null && meRequest.getId() != null) {
            try {
                entityManager.merge(meRequest);
            } catch (Exception e) {
                MetadataEnhancementException mee = fail("Unable to update request: " + meRequest, e);
                logger.error(mee, mee);
                throw mee;
            }
        }
    }

    private MetadataEnhancementException fail(String message) {
        return new MetadataEnhancementException(message);
    }

    private MetadataEnhancementException fail(Exception e) {
        return fail("Unexpected exception: " + e, e);
    }

    /**
     * Returns an existing MetadataEnhancementException unchanged so its original message is kept;
     * any other exception is wrapped with the message plus the cause's text, e.g. "Unable to get
     * profiles cause:" followed by the cause.
     */
    private MetadataEnhancementException fail(String message, Exception e) {
        if (e instanceof MetadataEnhancementException) {
            return (MetadataEnhancementException) e;
        } else {
            return new MetadataEnhancementException(message + " cause:" + e, e);
        }
    }
}
