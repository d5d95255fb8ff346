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

import org.apache.log4j.Logger;

/**
 * 
 * This class is used to perform all data transactions with the database.
 * 
 */
@Remote(IMEEntityManagerRemote.class)
@Local(IMEEntityManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEEntityManager implements IMEEntityManager {

	private static final Logger logger = Logger.getLogger(MEEntityManager.class);

	@PersistenceContext(unitName = "MetadataEnhancementRealm")
	private EntityManager entityManager;

	/**
	 * This method is used to return the profile from db by name.
	 * 
	 * @param profileName
	 * @return
	 */
	public MESubsProfile getMeSubsProfile (String profileName) {
		logger.debug("getSubscriptionProfile entered");
		MESubsProfile result = null;
		try {
			// getSingleResult throws NoResultException when no profile has this name, which is
			// turned into a null return below; more than one match falls into the generic handler.
			Query query = this.entityManager.createQuery("select profile from MESubsProfile profile where profile.name=:profileName");
			query.setParameter("profileName", profileName);
			result = (MESubsProfile)query.getSingleResult();
			logger.debug("getSubscriptionProfile exited");
			return result;
		} catch (NoResultException re) {
			// intentionally suppressing the NoResultException
			return result;
		} catch (Exception e) {
			MetadataEnhancementException mee = fail("Unable to get named profile: "+profileName,e);
			logger.error(mee, mee);
			throw mee;
		}
	}

	/**
	 * This method is used to return the profile from db by id.
	 * 
	 * @param id
	 * @return
	 */
	public MESubsProfile getMeSubsProfile (long id) {
		logger.debug("getSubscriptionProfile entered");
		MESubsProfile result = null;
		try {
			Query query = this.entityManager.createQuery("select profile from MESubsProfile profile where profile.id=:id");
			query.setParameter("id", id);
			result = (MESubsProfile)query.getSingleResult();
			logger.debug("getSubscriptionProfile exited");
			return result;
		} catch (NoResultException re) {
			// intentionally suppressing the NoResultException
			return result;
		} catch (Exception e) {
			MetadataEnhancementException mee = fail("Unable to get profile id: "+id,e);
			logger.error(mee, mee);
			throw mee;
		}
	}
	
	
	/**
	 * This method is used to return the list of profiles from db.
	 * 
	 * @return
	 */
	public List<MESubsProfile> getMeSubsProfiles() {
		logger.debug("getSubscriptionProfiles entered");
		List<MESubsProfile> profiles = null;
		try {
			Query query = this.entityManager.createQuery("select profile from MESubsProfile profile");
			// On any failure the exception is logged and thrown as MetadataEnhancementException.
			profiles = new ArrayList<MESubsProfile>(query.getResultList());
			logger.debug("getSubscriptionProfiles exited");
		} catch (Exception e) {
			MetadataEnhancementException mee = fail("Unable to get profiles",e);
			logger.error(mee, mee);
			throw mee;
		}
		return profiles;
	}
	
	/**
	 * This method is used to return the list of profile names from db.
	 * 
	 * @return
	 */
	public List<String> listMeSubsProfileNames() {
		logger.debug("getSubscriptionProfiles entered");
		List<String> names = null;
		try {
			Query query = this.entityManager.createQuery("select profile.name from MESubsProfile profile");
			// Names are copied into a new list and sorted in natural string order; a failure
			// is thrown as MetadataEnhancementException.
			names = new ArrayList<String>(query.getResultList());
			Collections.sort(names);
			logger.debug("listSubProfileNames exited");
		} catch (Exception e) {
			MetadataEnhancementException mee = fail("Unable to list profile names",e);
			logger.error(mee, mee);
			throw mee;
		}
		return names;
	}
	
    /**
     * This method is used to save the profile to db.
     * 
     * @param profile
     * @throws MetadataEnhancementException
     */
    public void saveMeSubsProfile(MESubsProfile profile) throws MetadataEnhancementException {
        try {
            if (profile != null) {
                // A null id means the profile is new and is persisted; otherwise it is merged.
                if (profile.getId() == null) {
                    logger.info("Saving profile: '"+profile+"'");
                    this.entityManager.persist(profile);
                }
                else {
                    logger.info("Merging profile: '"+profile+"'");

                    Set<MEIdentifierCriteria> meIdentifierCriterias = profile.getMeIdentifierCriterias();
                    Set<MEEnhancedField> meEnhancedFields = profile.getMeEnhancedFields();
                    Set<MEFieldDefinition> meFieldDefinitions = profile.getMeFieldDefinitions();

                    // Clear the ids of the related data so it is saved as new entries
                    if (meIdentifierCriterias != null) {
                        for (MEIdentifierCriteria ic : meIdentifierCriterias) {
                            ic.setId(null);
                            if(ic.getMeFieldDefinition() != null){
                                ic.getMeFieldDefinition().setId(null);
                            }
                        }
                    }

                    if (meEnhancedFields != null) {
                        for (MEEnhancedField ef : meEnhancedFields) {
                            ef.setId(null);
                            if(ef.getMeFieldDefinition() != null){
                                ef.getMeFieldDefinition().setId(null);
                            }
                        }
                    }

                    if (meFieldDefinitions != null) {
                        for (MEFieldDefinition fd : meFieldDefinitions) {
                            fd.setId(null);
                        }
                    }
                    
                    // The merged managed copy is discarded; the caller's profile object is not the
                    // managed instance afterwards.
                    this.entityManager.merge(profile);
                }
            }
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to save profile: "+profile,e);
        	logger.error(mee, mee);
        	throw mee;
        }
    }

	/**
	 * delete subs profile by profile id.
	 *
	 * @param id
	 */
	public void deleteMeSubsProfile(long id) {
		// A missing id gives a null profile, which the private delete only logs as a warning
		// instead of throwing.
		MESubsProfile profile = this.getMeSubsProfile(id);
		this.deleteMeSubsProfile(profile);
	}
	
	/**
	 * delete the request by request key
	 * 
	 * @param requestKey
	 */
	public void deleteMeRequest(String requestKey) {
		MERequest meRequest = this.getMeRequest(requestKey);
		if (meRequest != null) {
			this.deleteMeRequest(meRequest);
		}
	}

	/**
	 * delete the request by request
	 *
	 * @param meRequest
	 */
	private void deleteMeRequest(MERequest meRequest) {
		if (meRequest != null) {
			try {
				this.entityManager.remove(meRequest);
			} catch (Exception e) {
				MetadataEnhancementException mee = fail("Unable to delete request: "+meRequest,e);
				logger.error(mee, mee);
				throw mee;
			}
		} else {
			logger.warn("Cannot delete a NULL request");
		}
	}
	
	/**
	 * This method is used to delete subs profile from db.
	 * 
	 * @param profile
	 */
	private void deleteMeSubsProfile(MESubsProfile profile) {
		if (profile != null) {
			logger.info("Deleting profile '"+profile.getName()+"'");
			try {
				// This returns null only for a profile without an id, which cannot happen for one
				// loaded by id; cache results must be removed before the profile they reference.
				List<MECacheResult> meCacheResults = this.getMeCacheResults(profile);
				for (MECacheResult meCacheResult : meCacheResults) {
					logger.info("entityManager.removing result: "+meCacheResult.getTitle());
					// The result is first taken out of its request's collection so the request no
					// longer holds a removed entity.
					meCacheResult.getMeRequest().getMeCacheResults().remove(meCacheResult);
					this.entityManager.remove(meCacheResult);
				}
				logger.info("entityManager.removing profile: "+profile.getName());
				this.entityManager.remove(profile);
				logger.info("deletMeSubsProfile exiting.");
			} catch (MetadataEnhancementException mee) {
				throw mee;
			} catch (Exception e) {
				MetadataEnhancementException mee = fail("Unable to delete profile: "+profile,e);
				logger.error(mee, mee);
				throw mee;
			}
		} else {
			logger.warn("Cannot delete a NULL profile");
		}
	}

	/**
	 * This method is used to return the profile results from db.
	 * 
	 * @param profile
	 * @return
	 */
	private List<MECacheResult> getMeCacheResults(MESubsProfile profile) {
		List<MECacheResult> results = null;
		if (profile != null && profile.getId() != null) {
			Query query = this.entityManager.createQuery("select result from MECacheResult result JOIN result.meSubsProfile profile where profile.id=:profileId");
			query.setParameter("profileId", profile.getId());
			results = query.getResultList();
		}
		return results;
	}
    
    /**
     * This method is used to save the Request to db.
     * 
     * @param meRequest
     * @throws MetadataEnhancementException
     */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveMeRequest(MERequest meRequest) throws MetadataEnhancementException {
        try {
            if (meRequest != null) {
                    this.entityManager.persist(meRequest);
            }
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to save request: "+meRequest,e);
        	logger.error(mee, mee);
        	throw mee;
        }
    }
	
	/**
	 * This method is used to Checks the Request exists or not .
	 *
	 * @param requestKey
	 * @return
	 */
	public boolean meRequestExists(String requestKey) {
		boolean result = false;
		try {
			// Null or blank keys return false without a query; a key matching more than one
			// request throws NonUniqueResultException, which is not caught here.
			if (requestKey != null && requestKey.trim().length()>0) {
				Query query = this.entityManager.createQuery("select request from MERequest request where request.requestKey=:requestKey");
				query.setParameter("requestKey", requestKey);
				query.getSingleResult();
				result = true;
			}
		} catch (NoResultException nre) {
			//intentionally suppressing NoResultException
			result = false;
		}
		return result;
	}

    /**
     * This method is used to return the MERequest by request key.
     * 
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public MERequest getMeRequest(String requestKey) throws MetadataEnhancementException {
    	MERequest meRequest = null;
        try {
            if (requestKey != null && requestKey.trim().length() > 0) {
                Query query = this.entityManager.createQuery("select request from MERequest request where request.requestKey=:requestKey");
                query.setParameter("requestKey", requestKey);
                // If no request matches, meRequest stays null and null is returned.
                meRequest = (MERequest)query.getSingleResult();
                if (meRequest.getMeCacheResults() != null) {
                	for (MECacheResult mcr : meRequest.getMeCacheResults()) {
                		// Each result's profile is touched here so it can be read after the
                		// transaction ends.
                		mcr.getMeSubsProfile(); //initialize the lazily loaded profile
                	}
                }
            }
        } catch (NoResultException nre) {
        	//intentionally suppressing NoResultException
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to get request: "+requestKey,e);
        	logger.error(mee, mee);
        	throw mee;
        }
        return meRequest;
    }
   
    /**
     * This method is used to return list of MERequest from db.
     * 
     * @return
     * @throws MetadataEnhancementException
     */
    @SuppressWarnings("unchecked")
    public List<MERequest> getMeRequests() throws MetadataEnhancementException {
    	List<MERequest> meRequests = new ArrayList<MERequest>();
        try {
            Query query = this.entityManager.createQuery("select request from MERequest request");
            for (MERequest meRequest : (List<MERequest>) query.getResultList()) {
            	if (meRequest.getMeCacheResults() != null) {
            		// Calling size() loads the lazy results collection before the entities leave
            		// the transaction.
            		meRequest.getMeCacheResults().size(); //initialize the lazily loaded results
            	}
            	meRequests.add(meRequest);
            }
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to get requests",e);
        	logger.error(mee, mee);
        	throw mee;
        }
        return meRequests;
    }
    
    /**
     * This method is used to return the results of a request for a profile.
     * 
     * @param profileId
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public Set<MECacheResult> getMeCacheResults(Long profileId, String requestKey) throws MetadataEnhancementException {
    	Set<MECacheResult> results = null;
        try {
            if (profileId != null && requestKey != null) {
                Set<MECacheResult> requestResults = this.getMeCacheResults(requestKey);
                if (requestResults != null) {
                	// Results keep the ranking order of the query, highest first; a null profile
                	// id or request key returns null rather than an empty set.
                	results = new LinkedHashSet<MECacheResult>();
                	for (MECacheResult meCacheResult : requestResults) {
                		// Assumes each cached result has a profile with an id; a null one throws
                		// and is wrapped as MetadataEnhancementException.
                		if (meCacheResult.getMeSubsProfile().getId().equals(profileId)) {
                			results.add(meCacheResult);
                		}
                	}
                }
            }
        } catch (MetadataEnhancementException mee) {
        	throw mee;
        } catch (Exception e) { 
        	MetadataEnhancementException mee = fail("Unable to get request profile results: "+requestKey+"/"+profileId,e);
        	logger.error(mee, mee);
        	throw mee;
        }
        return results;
    }

    /**
     * This method is used to return Profile result by request key.
     * 
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public Set<MECacheResult> getMeCacheResults(String requestKey) throws MetadataEnhancementException {
        Set<MECacheResult> results = null;
        try {
        	if (requestKey != null) {
        		// The set is created only for a non-null key, so a null key returns null;
        		// LinkedHashSet keeps the descending ranking order.
        		results = new LinkedHashSet<MECacheResult>();
                Query query = this.entityManager.createQuery("select result from MECacheResult result join result.meRequest request where request.requestKey=:requestKey order by result.ranking DESC");
                query.setParameter("requestKey", requestKey);
                results.addAll(query.getResultList());
            }
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to get request results: "+requestKey,e);
        	logger.error(mee, mee);
        	throw mee;
        }
        return results;
    }
    
	/**
	 * This method is used to Find the profile by Id.
	 * 
	 * @param id
	 * @return
	 */
	public MESubsProfile findProfileById(long id) {
        logger.debug("getting Subscription Profile instance with id: " + id);
        try {
            Query query = this.entityManager.createQuery("select profile from MESubsProfile profile where profile.id=:id");
            query.setParameter("id", id);
            // Unlike getMeSubsProfile(long), a missing profile here is not suppressed and is
            // thrown as MetadataEnhancementException.
            MESubsProfile result = (MESubsProfile)query.getSingleResult();
            logger.debug("get successful");
            return result;
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to find profile id: "+id,e);
        	logger.error(mee, mee);
        	throw mee;
        }
    }

	/**
	 * This method is used to Find the request by Id.
	 * 
	 * @param id
	 * @return
	 */
	public MERequest findRequestById(long id) {
        logger.debug("getting Request instance with id: " + id);
        try {
            Query query = this.entityManager.createQuery("select request from MERequest request where request.id=:id");
            query.setParameter("id", id);
            // A missing request is thrown as MetadataEnhancementException rather than returned as
            // null.
            MERequest result = (MERequest)query.getSingleResult();
            logger.debug("get successful");
            return result;
        } catch (Exception e) {
        	MetadataEnhancementException mee = fail("Unable to find request id: "+id,e);
        	logger.error(mee, mee);
        	throw mee;
        }
    }

    /**
     * This method is used to return the profiles of the given results.
     * 
     * @param meCacheResults
     * @return
     */
	public Set<MESubsProfile> getMeSubsProfiles(Set<MECacheResult> meCacheResults) {
	    Set<MESubsProfile> profiles = null;
	    if (meCacheResults != null) {
	        // Results sharing one profile yield a single entry, assuming profile equality is by
	        // identity or id.
	        profiles = new HashSet<MESubsProfile>();
	        for (MECacheResult meCacheResult : meCacheResults) {
	            profiles.add(meCacheResult.getMeSubsProfile());
	        }
	    }
	    return profiles;
	}
	
    /**
     * This method is used to return the ids of the given profiles.
     * 
     * @param meSubsProfiles
     * @return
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

    /**
     * This method is used to return the list of profile Ids.
     * 
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public Collection<Long> getMeCacheResultsProfileIds(String requestKey) throws MetadataEnhancementException {
        // A null request key flows through as null at each step, so this returns null rather than
        // an empty collection.
        return this.getMeSubsProfileIds(this.getMeSubsProfiles(this.getMeCacheResults(requestKey)));
    }
    
    /**
     * This method is used to update the MERequest.
     * 
     * @param meRequest
     */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateMeRequest(MERequest meRequest) {
		try {
			if (meRequest != null && meRequest.getId() != null) {
				this.entityManager.merge(meRequest);
			}
		} catch (Exception e) {
			MetadataEnhancementException mee = fail("Unable to update request: "+meRequest,e);
	    	logger.error(mee, mee);
	    	throw mee;
		}
	}
    
	/**
	 * This method is used to return the MetadataEnhancementException.
	 * 
	 * @param message
	 * @return
	 */
	private MetadataEnhancementException fail(String message) {
		return new MetadataEnhancementException(message);
	}
	
	/**
	 * This method is used to return the MetadataEnhancementException.
	 * 
	 * @param e
	 * @return
	 */
	private MetadataEnhancementException fail(Exception e) {
		return fail("Unexpected exception: "+e,e);
	}
	/**
	 * This method is used to return the MetadataEnhancementException.
	 * 
	 * @param message
	 * @param e
	 * @return
	 */
	private MetadataEnhancementException fail(String message, Exception e) {
		// An existing MetadataEnhancementException is returned unchanged so it is never wrapped
		// twice and keeps its original message.
		if (e instanceof MetadataEnhancementException) {
			return (MetadataEnhancementException)e;
		}
		// The cause's text is appended to the message and the cause is chained, for example
		// "Unable to save request: r cause:java.lang.IllegalStateException".
		return new MetadataEnhancementException(message+" cause:"+e,e);
	}
}
