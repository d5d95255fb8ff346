package com.ericsson.cms.me.service;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.exception.MetadataEnhancementException;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Interface to manage ME DB Entities such as Request, SubscriptionProfile, CacheResult 
 */
public interface IMEEntityManager {

  /**
   * Retrieves the ME Subscription Profile with the specified name from the cache.
   * 
   * @param name
   *   The name of the Subscription Profile to retrieve.
   * @return
   *   The Subscription Profile with the specified name.
   */
  MESubsProfile getMeSubsProfile(String name) throws MetadataEnhancementException;
  
  /**
   * Retrieves the ME Subscription Profile with the specified id from the cache.
   * 
   * @param profileId
   *   The id of the Subscription Profile to retrieve.
   * @return
   *   The Subscription Profile with the specified id.
   */
  MESubsProfile getMeSubsProfile(long profileId) throws MetadataEnhancementException;
  
  /**
   * Retrieves a collection of ME Subscription Profiles available in the cache.
   * 
   * @return
   *   List of ME Subscription Profiles stored in the cache. 
   */
  List<MESubsProfile> getMeSubsProfiles() throws MetadataEnhancementException;

  /**
   * Retrieves a collection of ME Subscription Profile names available in the cache.
   * 
   * @return
   *   List of ME Subscription Profile names stored in the cache. 
   */
  List<String> listMeSubsProfileNames();
  
  /**
   * Saves an ME Subscription Profile to the cache.
   * 
   * @param profile
   *   The ME Subscription Profile to store in the cache.
   */
  void saveMeSubsProfile(MESubsProfile profile) throws MetadataEnhancementException;
  
  
  /**
   * Deletes the ME Subscription Profile whose id matches the argument.
   * 
   * @param profileId
   *   The id of the ME Subscription Profile that should be deleted.
   */
  void deleteMeSubsProfile(long profileId);

  /**
   * Finds a ME Subscription Profile by its id.
   * 
   * @param id
   *   Id requested
   * @return
   *   ME Subscription profile with the id specified.
   */
  MESubsProfile findProfileById(long id);
  
  /**
   * Filter the profile ids requested by filtering out the ones that doesn't have
   * the plugin or the field requested.
   * 
   * @param profileIds
   *   List of profile ids who wants to be filtered.
   * @param pluginParams
   *   The parameters of the plugin that needs to exist in order to appear in the results.
   * @param fields
   *   The fields that needs to exist in order to appear in the results.
   * @return
   *   List of profiles that will match the criteria provided.
   */
  List<Long> filterProfileIdsByPluginNames(Collection<Long> profileIds,
      Collection<String> pluginParams, Collection<String> fields);
  
  /**
   * Get the request by its id.
   * 
   * @param requestId 
   *   Id of request to get.
   */
  MERequest findRequestById(long requestId);
  
  /**
   * Get the request by its requesterRequestId.
   * 
   * @param requesterRequestId 
   *   RequestId of request to get.
   */
  MERequest getMeRequest(String requesterRequestId);
  
  /**
   * Saves a ME Request to the cache.
   * 
   * @param request
   *   The ME Request to store in the cache.
   */
  void saveMeRequest(MERequest request) throws MetadataEnhancementException;
  
  /**
   * Get all the Me cache result entries in the cache for a request and a profile.
   * 
   * @param profileId
   *  The id of the profile. 
   * @param titleExternalId
   *  The id of the title. 
   * @return
   *   Collection of Me Cache results.
   */
  Set<MECacheResult> getMeCacheResults(Long profileId, String titleExternalId) throws MetadataEnhancementException;

  /**
   * Get all the Me cache result entries in the cache for a request.
   * 
   * @param requestId
   *  The requestId of the cache result.
   * @return
   *   Collection of MeCacheResult.
   */
  Set<MECacheResult> getMeCacheResults(String requestId) throws MetadataEnhancementException;
    
  /**
   * Get all the unique profile ids for a specific requestId.
   *
   * @param requestId
   *  The requestId Dto of the cache result.
   * @return
   *   A Collection of unique SubscriptionProfile ids
   */
  Collection<Long> getMeCacheResultsProfileIds(String requestId) throws MetadataEnhancementException;

  /**
   * Retrieves a collection of ME Requests available in the cache.
   *
   * @return
   *   List of ME Requests stored in the cache.
   */
  List<MERequest> getMeRequests() throws MetadataEnhancementException;

  /**
   * Return the MESubscriptionProfiles matching the MeCacheResults.
   * @param cacheResults
   *  The MeCacheResult to match.
   * @return
   *  A Set of MESubscriptionProfile
   */
  Set<MESubsProfile> getMeSubsProfiles(Set<MECacheResult> cacheResults);

  /**
   * Return the ids of the given MESubscriptionProfiles.
   * @param meSubscriptionProfiles
   *  The MESubscriptionProfiles whose ids are returned.
   * @return
   *  A Set of MESubscriptionProfile ids
   */
  Set<Long> getMeSubsProfileIds(Set<MESubsProfile> meSubscriptionProfiles);

  /**
   * Delete an MERequest by id.
   * 
   * @param requestId 
   *    Id of MeRequest to delete.
   */
  void deleteMeRequest(String requestId);

  /**
   * Method to update MERequest.
   * 
   * @param requestEntry 
   *    MERequest to update.
   */
  void updateMeRequest(MERequest requestEntry);

  /**
   * Tells whether an ME request is stored under the given string request id. This is the same kind
   * of key that deleteMeRequest and getMeCacheResults(String) take, not the numeric id used by
   * findRequestById.
   */
  boolean meRequestExists(String requestId);
}
