package com.ericsson.cms.me.service;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Interface to manage ME DB Requests, SubscriptionProfile 
 */
public interface IMEManager extends IMetadataEnhancementProvider{

  /**
   * Search the title and call all the plugins to create or update the CacheResult records.
   * @param profiles
   *    Collection of the profile ids to execute.
   * @param versionId
   *    Version id provided by the metadaManager.
   * @param requestId
   *    The requestId
   * @return
   *    True record already enhanced.
   * @throws MetadataEnhancementException
   *    When record cannot be inserted to the database.
   */
  boolean searchEnhancement(Collection<Long> profiles, Long versionId, String requestId) throws MetadataEnhancementException;
  
  /**
   * Search the title and call all the plugins to create or update the CacheResult records.
   * @param profiles
   *    Collection of the profile ids to execute.
   * @param title
   *    A PMM Title object.
   * @param requestId
   *    The requestId
   * @return
   *    True record already enhanced.
   * @throws MetadataEnhancementException
   *    When record cannot be inserted to the database.
   */
  boolean searchEnhancement(Collection<Long> profiles, Title title, String requestId) throws MetadataEnhancementException;

  /**
   * Get a List of cache result for a given subscription profile and request key
   * @param subscriptionProfileName 
   *    Name with should match with the Subscription Profile name
   * @param requestKey 
   *    The key which requested the cache results
   * @return List of Cache Results
   * @throws MetadataEnhancementException
   *    Thrown when missing or error on cache
   */
  List<CacheResult> getMetadataEnhancements(String subscriptionProfileName, String requestKey) throws MetadataEnhancementException;

  /**
   * Get a subscription profile by name
   * 
   * @param profileName a uniqueue profile name to query
   * @return
   *    Returns the subscription profile
   */
  SubscriptionProfile getSubscriptionProfile(String profileName) throws MetadataEnhancementException;
  
  /**
   * Get a list of existing subscription profiles
   * @return
   *    List of existing subscription profiles
   */
  List<ISubscriptionProfile> getSubscriptionProfiles();
  
  /**
   * Get a list of existing subscription profiles as SubscriptionProfile
   * @return
   *    List of existing subscription profiles
   */
  List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException;

  /**
   * Filter the profile ids requested by filtering out the ones that doesn't have
   * the plugin or the field requested.
   * @param profileIds
   *    List of profile ids who wants to be filtered.
   * @param pluginNames
   *    The names of the plugins that needs to exist in order to appear in the results.
   * @param fields
   *    The fields that needs to exist in order to appear in the results.
   * @return
   *    List of profiles that will match the criteria provided.
   */
  List<Long> filterSubscriptionProfileIdsByPluginNames(Collection<Long> profileIds,
      Collection<String> pluginNames, Collection<String> fields) throws MetadataEnhancementException;

  /**
   * Get a subscription profile by id.
   *
   * @param id
   * @return SubscriptionProfile
   * @throws MetadataEnhancementException
   */
  SubscriptionProfile getSubscriptionProfile(long id) throws MetadataEnhancementException;

  /**
   * Get a subscription profile by id.
   *
   * @param id
   *    A unique profile id to query
   * @return
   *    Returns the subscription profile
   */
  SubscriptionProfile getSubscriptionProfile(Long id) throws MetadataEnhancementException;

  /**
   * Saves the changes on a Subscription Profile, creating a new ones if necessary
   * 
   * @param profile
   *       Subscription profile to be saved
   * @throws MetadataEnhancementException
   * @throws SubsProfileValidationException
   */
  void saveSubscriptionProfile(final SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException;
  
  /**
   * Deletes a Subscription Profile
   *
   * @param profileId
   * @throws MetadataEnhancementException
   */
  void deleteSubscriptionProfile(Long profileId) throws MetadataEnhancementException;
  
  /**
   * Get the field values from a - cache result - a list of field value objects
   * 
   * Returns the list of field values for a given subscription profile and metadataproviderRequestKey, combining all plugin results
   * 
   * @param profileId
   * @param metadataProviderRequestKey
   * @param path
   * @return List of field values from cache results
   * @throws CacheResultException
   *       is thrown when there is no cache results for subscription name and metadata request key
   */
  Collection<FieldValue<?>> getFieldValues(Long profileId, String metadataProviderRequestKey, String path) throws CacheResultException;

  /**
   * Get a list of plugins
   * @return
   *    Returns the plugin names
   */
  List<String> getAllPlugins();

  /**
   * Get the field mappings for a given plugin.
   * @param plugin 
   *    The name of the plugin.
   * @return
   *    A Collection of Field of the plugin.
   */
  HashMap<String, Set<Fields>> getECMFFieldMappings(String plugin);

  /**
   * Get a list of conflicted cache results for a given profile id 
   * and request key
   * @param profileId 
   *    id of the Subscription profile 
   * @param requestId 
   *    requestKey the key which requested the cache results
   * @return List of Cache Results
   * @throws MetadataEnhancementException
   *    Thrown when missing or error on cache
   */
  List<CacheResult> getConflictsToResolve(Long profileId, String requestId) throws MetadataEnhancementException;
  /**
   * Get the resulting profile ids that were enhanced for this requestId that have no conflicts
   * and the enhancement is ready for delivery.
   * 
   * @param requestId 
   *    requestId the key which requested the cache results
   * @return Set of Profile Ids.
   * @throws MetadataEnhancementException
   *    Thrown when missing or error on getting working against the database.
   */
  Collection<Long> getResultProfileIds(String requestId) throws MetadataEnhancementException;

  /**
   * Get a map of conflicted cache results for a given request key.
   * Gets a subscriptionProfile mapped to a set of cache results
   * for that subscription profile in accordance with conflict management status: Conflict
   *                                                                               ManagedConflict
   *                                                                               Escalated
   * @param requestKey the key which requested the cache results
   * @return
   *    Map[SubscriptionProfile,Set<CacheResult>]
   * @throws MetadataEnhancementException
   *    Thrown when missing or error on cache
   */
  Map<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(String requestKey) throws MetadataEnhancementException;

  /**
   * Checks if there are any cache results for a given subscription profile and metadataproviderRequestKey
   * that is in a conflict state or in a managed conflict state and still requires human resolution
   * @param profileId
   * @param requestKey
   * @return boolean
   * @throws MetadataEnhancementException
   */
  boolean requiresConflictResolution(Long profileId, String requestKey) throws MetadataEnhancementException;

  /**
   * Checks if there are any cache results for a given request key that still require
   * conflict resolution.
   * @param requestId
   *    The request key which requested the cache results
   * @return boolean
   * @throws MetadataEnhancementException
   *    Thrown when missing or error on cache
   */
  boolean requiresConflictResolution(String requestId) throws MetadataEnhancementException;

  /**
   * Get a list of subscription profiles for a given metadata provider request key
   * @param requestId
   * @return List<SubscriptionProfile> profiles
   * @throws MetadataEnhancementException
   */
  Collection<SubscriptionProfile> getResultProfiles(String requestId) throws MetadataEnhancementException;

  /**
   * Get the field values as Strings
   * 
   * Returns the list of field values as strings for a given subscription profile and metadataproviderRequestKey, combining all plugin results
   * 
   * @param profileId
   * @param metadataProviderRequestKey
   * @param path
   * @return List of field values from cache results
   */
  Collection<String> getFieldValuesAsStrings(Long profileId, String metadataProviderRequestKey, String path);

  /**
   * Get a list of subscription profiles for a given metadata provider request key that are in
   * fault that is - not complete or have the managedConflict status
   * @param requestId
   * @return List<SubscriptionProfile> profiles
   * @throws MetadataEnhancementException
   */
  Set<SubscriptionProfile> getProfilesInConflict(String requestId) throws MetadataEnhancementException;

  /**
   * Gets the title of a request.
   * @param requestId
   *    The requestId string.
   * @return
   *    The TitleSummary object of the title.
   */
  TitleSummary getRequestTitle(String requestId) throws MetadataEnhancementException;

  /**
   * Gets a summary of the title of a request.
   * @param requestId
   *    The requestId string.
   * @return
   *    A TitleSummary of the title.
   */
  TitleSummary getRequestTitleSummary(String requestId) throws MetadataEnhancementException;

  /**
   * Delete a MERequest by requestId.
   *
   * @param requestId 
   *    RequestId of the record to delete.
   */
  void deleteRequest(String requestId) throws MetadataEnhancementException;

  /**
   * getRequest a MERequest by requestId.
   *
   * @param requestId
   *    RequestId of the request we want to get.
   */
  com.ericsson.cms.me.service.dto.Request getRequest(String requestId);

  /**
   * Creates a json representation of the provided title.
   * @param title
   *     A PMM Title object.
   * @return
   *     JSON representation of this title.
   * @throws IOException
   *     Thrown if there is a problem with the json data.
   */
  String toString(Title title) throws IOException;

  /**
   * This method will take a json string and create a Title object with it.
   *
   * @param title
   *    JSON string representation of the title.
   * @return
   *    Will return a title object.
   * @throws IOException
   *    Thrown if there is a problem with the json data.
   */
  Title toTitle(String title) throws IOException, ClassNotFoundException;

  /**
   * Update Status of CacheResults mapped to a requestId.
   *
   * @param requestId
   * @param SubscriptionProfileId
   * @param titleId
   * @param status
   */
  void updateMeCacheResultStatus(final String requestId,
      final Long SubscriptionProfileId, final Long titleId,
      final String status);

  /**
   * Update Status of CacheResults mapped to a requestId.
   *
   * @param requestId
   * @param status
   * @throws MetadataEnhancementException
   */
  void updateMeCacheResultStatus(final String requestId,
      final String status) throws MetadataEnhancementException;

  /**
   * Returns the RuleSetSubscriptionProfile entries tied to the given subscription profile id. The
   * boxed Long parameter admits null, unlike the primitive long overloads.
   */
  Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long subscriptionProfileId);

  /**
   * Get the profile parameters of a plugin
   * @param plugin
   * @return Returns Set of parameters
   */
  Set<String> getPluginProfileParameters(String plugin);
  
  /**
   * Returns the fields used by the given subscription profile. The result is a Set, so each entry
   * appears at most once.
   */
  Set<String> getProfileFieldsUsed(Long subscriptionProfileId);

  /**
   * Tells whether a request with this key is stored.
   */
  boolean requestExists(String requestKey);

  /**
   * Checks a profile before it is saved: a unique name, a plug-in, search and enhanced fields
   * without duplicates, parameters without surrounding blanks, and the plug-in's own checks.
   * @throws SubsProfileValidationException
   *    With every error found.
   */
  boolean validateSubsProfile(SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException;

  /**
   * The entity of a cache result, linked to the profile and to the stored request of the key.
   */
  MECacheResult toMeCacheResult(MESubsProfile profile, long titleId, String requestKey, CacheResult result) throws CacheResultException;

  MECacheResult toMeCacheResult(MESubsProfile profile, String requestKey, CacheResult result) throws CacheResultException;

  /**
   * Registers a listener told when the profiles (the rules' metadata providers) change.
   */
  void addMetadataEnhancementProvidersChangeListener(IMetadataEnhancementProvidersChangeListener listener);

  void dropMetadataEnhancementProvidersChangeListener(IMetadataEnhancementProvidersChangeListener listener);
}
