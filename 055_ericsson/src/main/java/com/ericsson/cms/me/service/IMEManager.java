package com.ericsson.cms.me.service;

import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Manages metadata enhancement across subscription profiles, cached results and requests, all
 * identified by the boxId request identifier.
 */
public interface IMEManager extends IMetadataEnhancementProvider {

	/**
	 * Runs enhancement for one title against the given profiles; the overload below takes the
	 * Title itself rather than its id.
	 */
	public abstract boolean searchEnhancement(Collection<Long> profileIds, Long titleId, String boxId)
			throws MetadataEnhancementException;

	public abstract boolean searchEnhancement(Collection<Long> profileIds, Title title, String boxId)
			throws MetadataEnhancementException;

	/**
	 * Cached results for one request, narrowed to a single plugin.
	 */
	public abstract List<CacheResult> getMetadataEnhancements(String boxId, String pluginName)
			throws MetadataEnhancementException;

	/**
	 * Retrieve a subscription profile by friendly name
	 * 
	 * @param friendlyName
	 *            Name given to a subscription profile
	 * @return SubscriptionProfile object
	 * @throws MetadataEnhancementException
	 */
	public abstract SubscriptionProfile getSubscriptionProfile(String friendlyName)
			throws MetadataEnhancementException;

	/**
	 * Retrieve a collection of defined subscription profiles
	 * 
	 * @return Subscription profile collection
	 */
	public abstract List<ISubscriptionProfile> getSubscriptionProfiles();

	/**
	 * Retrieve profiles defined specifically for Metadata Enhancement
	 * 
	 * @return List of SubscriptionProfile objects
	 * @throws MetadataEnhancementException
	 */
	public abstract List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException;

	/**
	 * Retrieve subscription profile by database id
	 * 
	 * @param profileId
	 *            Database id of the requested subscription profile
	 * @return Subscription profile object
	 * @throws MetadataEnhancementException
	 */
	public abstract SubscriptionProfile getSubscriptionProfile(long profileId)
			throws MetadataEnhancementException;

	/**
	 * Retrieve subscription profile by database id
	 * 
	 * @param profileId
	 *            Database id of the requested subscription profile
	 * @return Subscription profile object
	 * @throws MetadataEnhancementException
	 */
	public abstract SubscriptionProfile getSubscriptionProfile(Long profileId)
			throws MetadataEnhancementException;

	/**
	 * Save an update to the subscription profile
	 * 
	 * @param profile
	 *            SubscriptionProfile object
	 * @throws SubsProfileValidationException
	 *             Exception indicating one or more validation errors
	 * @throws MetadataEnhancementException
	 */
	public abstract void saveSubscriptionProfile(SubscriptionProfile profile)
			throws SubsProfileValidationException, MetadataEnhancementException;

	/**
	 * Delete the subscription profile from the data store
	 * 
	 * @param profileId
	 *            Profile id
	 * @throws MetadataEnhancementException
	 */
	public abstract void deleteSubscriptionProfile(Long profileId) throws MetadataEnhancementException;

	/**
	 * Extracts a list of values for a given field from a CacheResult item
	 * 
	 * @param profileId
	 *            Relevant SubscriptionProfile
	 * @param boxId
	 *            Request identifier
	 * @param fieldName
	 *            Field name
	 * @return Collection of zero or more field values
	 * @throws CacheResultException
	 */
	public Collection<FieldValue<?>> getFieldValues(Long profileId, String boxId, String fieldName)
			throws CacheResultException;

	/**
	 * Retrieve all the plugin names
	 * 
	 * @return List of plugin names
	 */
	public List<String> getAllPlugins();

	/**
	 * Retrieves ECMF Fields for a plugin
	 * 
	 * @param pluginName
	 *            Name of plugin
	 * @return HashMap of ECMF Fields
	 */
	public HashMap<String, Set<Fields>> getECMFFieldMappings(final String pluginName);

	/**
	 * Get all conflicts to resolve for a subscription profile
	 * 
	 * @param profileId
	 *            Subscription profile id
	 * @param boxId
	 *            Request id
	 * @return Set of CacheResult
	 * @throws MetadataEnhancementException
	 */
	Set<CacheResult> getConflictsToResolve(Long profileId, String boxId)
			throws MetadataEnhancementException;

	/**
	 * Get result profiles that are associated with an enhancement request
	 * 
	 * @param boxId
	 *            Request id
	 * @return Collection of profile ids
	 * @throws MetadataEnhancementException
	 */
	public Collection<Long> getResultProfileIds(String boxId) throws MetadataEnhancementException;
	
	/**
	 * Get all conflicts to resolve for all profiles
	 * 
	 * @return Hashtable of SubscriptionProfile with Set of CacheResult
	 * @throws MetadataEnhancementException
	 */
	Hashtable<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(String boxId) throws MetadataEnhancementException;
	
	/**
	 * Determines at the request level, whether any conflicts are detected
	 * @return True if any conflicts are detected
	 */
	boolean requiresConflictResolution(String boxId) throws MetadataEnhancementException;
	
	/**
	 * Determines at the profile level, whether conflicts are detected
	 * @param boxId	Request id
	 * @param profileId	Profile id
	 * @return True if any conflicts are detected
	 */
	boolean requiresConflictResolution(Long profileId, String boxId)
			throws MetadataEnhancementException;

	/**
	 * Get resulting subscription profiles
	 * 
	 * @param boxId Request identifier
	 * @return Collection of subscription profiles which produced any result
	 * @throws MetadataEnhancementException 
	 */
	Collection<SubscriptionProfile> getResultProfiles(String boxId) throws MetadataEnhancementException;

	/**
	 * Retrieve field values (as strings)
	 * @param profileId	Subscription profile id
	 * @param boxId	Request identifier
	 * @param fieldName	Field name
	 * @return	Collection of values (as strings)
	 */
	Collection<String> getFieldValuesAsStrings(Long profileId, String boxId, String fieldName);

	/**
	 * Determine all the profiles yielding a conflict result 
	 * @param boxId	Request identifier 
	 * @return	Subscription profiles
	 * @throws MetadataEnhancementException 
	 */
	Set<SubscriptionProfile> getProfilesInConflict(String boxId) throws MetadataEnhancementException;

	/**
	 * Get request title
	 * @param boxId	Request identifier
	 * @return	Title
	 * @throws MetadataEnhancementException 
	 */
	TitleSummary getRequestTitle(String boxId) throws MetadataEnhancementException;

	/**
	 * Companion to getRequestTitle, returning a TitleSummary for the same boxId.
	 */
	TitleSummary getRequestTitleSummary(String boxId) throws MetadataEnhancementException;

	/**
	 * Delete the enhancement request.
	 * @param boxId	Request identifier
	 */
	void deleteRequest(String boxId)
			throws MetadataEnhancementException;

	/**
	 * Retrieve the request
	 * @param boxId	Request identifier
	 * @return	Request
	 */
	Request getRequest(String boxId);


	/**
	 * Convert title to String
	 * 
	 * @param title
	 *            Title object
	 * @return String representation of the title object
	 */
	String toString(Title title) throws IOException;

	/**
	 * Convert a (possibly normalized) String to an Title object
	 * 
	 * @param stringifiedTitle
	 *            String representation of a title
	 * @return Title object
	 */
	Title toTitle(String stringifiedTitle) throws IOException, ClassNotFoundException;

	/**
	 * Sets the status of the cached results for one profile and request within a box; unlike the
	 * overload below, it declares no checked exception.
	 */
	void updateMeCacheResultStatus(String boxId, Long profileId, Long requestId, String status)
			;

	/**
	 * Sets the status of every cached result under the request.
	 */
	void updateMeCacheResultStatus(String boxId, String status)
			throws MetadataEnhancementException;

	/**
	 * Rule sets that refer to the profile, which can be checked before the profile is deleted.
	 */
	Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long profileId);

	/**
	 * Get profile parameters specific for a plugin
	 * @param pluginName	Name of plugin
	 * @return	Set of profile parameters
	 */
	Set<String> getPluginProfileParameters(String pluginName);
	
	/**
	 * Get all the field names which are used by this profile
	 * @return Set of field names
	 */
	Set<String> getProfileFieldsUsed(Long profileId);

}
