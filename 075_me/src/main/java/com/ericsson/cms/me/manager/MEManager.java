/*
 * Runs metadata enhancement searches for a title against subscription profiles through named
 * plugins, saves the returned results under a work order request key, and later answers conflict,
 * status and typed field value queries from those stored results. A search resolves profile IDs,
 * either given or from the rule side provider, and deletes any earlier request under the key. For
 * each profile it swaps xpath criteria for the title's values, checks required plugin fields and
 * calls the plugin, then saves one Request holding every result. Saving or deleting a profile
 * publishes a Hazelcast message, and the first instance's subscription relays it to a static
 * listener list shared by all bean instances. Every failure surfaces as
 * MetadataEnhancementException built by the fail helpers, with the root cause text appended.
 */
package com.ericsson.cms.me.manager;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MEProviderChangedMessage;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.enumeration.CacheResultStatus;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEHazelcastManagerLocal;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.IMEManagerRemote;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.Duration;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.fieldvalue.BooleanFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.ComplexFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.DateFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FloatFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.LongFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.TimeFieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.IMetadataEnhancementProvidersChangeListener;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.hazelcast.core.MessageListener;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.PostConstruct;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Metadata Enhancement Manager implementation.
 */
@Remote({IMEManagerRemote.class})
@Local({IMEManagerLocal.class})
@Stateless
@TransactionAttribute
public class MEManager implements IMEManager {
    private static final Logger logger = Logger.getLogger(MEManager.class);
    
    // Upper bound on the profile name's character count, checked by validateSubsProfile. A 4001
    // character name adds a validation error.
    private static final long MAX_NAME_LENGTH = 4000;
    // These four xpaths are read from the first TITLE asset of a stored request's title in
    // getRequestTitle to fill the TitleSummary name, year, type and actors; a path with no field
    // gives null for that part.
    private static final String TITLE_NAME_XPATH = "/Fields/Title/DisplayTitle/Value";
    private static final String TITLE_YEAR_XPATH = "/Fields/CreationInfo/PublicationDate";
    private static final String TITLE_TYPE_XPATH = "/Fields/ShowType";
    private static final String TITLE_ACTOR_DISPLAYNAME_XPATH = "/Fields/Sources/Source/Contact/DisplayName";
    // Parameter name and value that, compared ignoring case, make any non-empty result list of a
    // profile count as needing conflict resolution, even a single result.
    private static final String FORCE_CONFLICT_RESOLUTION = "ForceConflictResolution";
    private static final String TRUE = "true";
    // Followed by the missing names as a Set's toString, for example "...missing: [Title, Year]".
    private static final String SEARCH_FAILED_MISSING_REQUIRED_FIELDS = "Search failed - required plugin field value(s) missing: ";
    // Substrings tested against the root cause's toString in search. ME_CONNECT_EXCEPTION must be
    // tested before CONNECT_EXCEPTION, because "MEConnectException" also contains
    // "ConnectException" and would otherwise get the generic timeout message.
    private static final String IO_EXCEPTION = "IOException";
    private static final String ME_CONNECT_EXCEPTION = "MEConnectException";
    private static final String CONNECT_EXCEPTION = "ConnectException";
    // Resolves plugins by name for search, profile validation, supported parameters and field
    // mappings, and lists the loaded plugins.
    @EJB
    private IMEPluginManagerLocal mePluginManager;
    // Every read and write of profiles, requests and cache results in this class goes through this
    // entity manager.
    @EJB
    private IMEEntityManagerLocal entityManager;
    // Supplies the provider-changed topic, both for subscribing in initialize and for publishing
    // after profile saves and deletes.
    @EJB
    private IMEHazelcastManagerLocal hazelcastManager;
    // Rule side provider: chooses default profile IDs for a title when a search names none, and
    // lists the rule sets that use a profile.
    @EJB(name="cms/SubscriptionProfileProvider/local")
    private ISubscriptionProfileProvider rulesSubscriptionProfileProvider;
    // Loads a Title by ID for the ID-based searchEnhancement overload.
    @EJB(name="cms/TitleManagerProxy/local")
    private ITitleManager titleManager;
    
    // Static, so one list is shared by every pooled stateless instance in the class loader. A
    // copy-on-write list lets notification iterate while other threads add or drop listeners
    // without a ConcurrentModificationException.
    private static final Collection<IMetadataEnhancementProvidersChangeListener> metadataEnhancementProvidersChangeListeners = 
    		new CopyOnWriteArrayList<IMetadataEnhancementProvidersChangeListener>();
    // Makes sure only the first instance built in this class loader subscribes to the Hazelcast
    // topic, so one published message causes one round of listener calls rather than one per
    // pooled bean.
    private static final AtomicBoolean providerChangeListenerRegistered = new AtomicBoolean(false);
    static {
    	// A default listener that only writes a debug line is added once at class load, so the
    	// shared list starts with one entry.
    	metadataEnhancementProvidersChangeListeners.add(new IMetadataEnhancementProvidersChangeListener() {

			@Override
			public void metadataEnhancementProvidersChanged() {
				logger.debug(this.getClass() + " listener invoked metadataEnhancementProvidersChanged()");
			}    		
    	});
    }
    
    /**
     * Initialization on startup.
     */
    @PostConstruct
    public void initialize() {
    	// compareAndSet flips the flag from false to true atomically; every instance after the
    	// first sees true and returns without subscribing.
    	if (!providerChangeListenerRegistered.compareAndSet(false, true)) {
    		return;
    	}
    	//set up listener on metadata enhancement provider changes
        hazelcastManager.addMEProviderChangeListerner( new MessageListener<MEProviderChangedMessage>() {
			// Runs for each message on the provider-changed topic, including those published by
			// saveSubscriptionProfile and deleteSubscriptionProfile. The message content is not
			// read; it only triggers a call to every registered listener through this bean
			// instance, which the subscription keeps referenced.
			@Override
			public void onMessage(MEProviderChangedMessage paramE) {
				MEManager.this.notifyMetadataEhancementProvidersChangeListeners();    				
			}
        	
        });
    }
    
    // Title ID overload: rejects a null ID, loads the Title through the title manager and hands it
    // to the Title overload, which returns the conflict flag.
    @Override
	public boolean searchEnhancement(Collection<Long> aSubscriptionProfileIds,
			Long aTitleId, String aWorkOrderRequestKey)
			throws MetadataEnhancementException {
    	// resolve title ID from title manager
    	if (aTitleId == null) {
    		// fail only builds the exception; it is logged and then thrown here.
    		MetadataEnhancementException mee = fail("TitleId cannot be null");
    		logger.error(mee,  mee);
    		throw mee;
    	}

		return searchEnhancement(aSubscriptionProfileIds, titleManager.get(aTitleId), aWorkOrderRequestKey);
	}

    /**
     * Execute search using profile and plugin stored for each subscription profile ID for the given Title.
     * Profiles are taken from the rules subscription profile provider if no profiles are specified.
     * Searches using profiles and plugins, validates required fields, and stores results to database cache.
     */
    @Override
    public boolean searchEnhancement(Collection<Long> profileIds, Title title, String requestKey) throws MetadataEnhancementException {
        // Profile lookups, plugin calls and the final save all happen inside one try block, so any
        // failure ends the whole search with nothing saved.
        logger.debug("searchEnhancement entered");
        // ORed across all profiles; once any profile sets it, it stays true for the rest of the
        // loop.
        boolean conflictResolutionRequired = false;
        try {
            // Results of all profiles are pooled in one HashSet, so results that
            // CacheResult.equals calls equal are stored once.
            Set<CacheResult> results = new HashSet<CacheResult>();
            String pluginName = null;
            SubscriptionProfile profile = null;
            // The key is checked first, so a missing key fails before any provider, database or
            // plugin call.
            if (requestKey == null || requestKey.isEmpty()) {
                MetadataEnhancementException mee = fail("Undefined work order request key");
                logger.error(mee,  mee);
                throw mee;
            }
            if (profileIds == null || profileIds.isEmpty()) {
                // The parameter is reassigned: with no profiles from the caller, the rule provider
                // picks them from the title, and an empty answer from it is an error too.
                profileIds = rulesSubscriptionProfileProvider.getSubscriptionProfiles(title);
                if (profileIds == null || profileIds.isEmpty()) {
                    MetadataEnhancementException mee = fail("Undefined Subscription profiles");
                    logger.error(mee,  mee);
                    throw mee;
                }
            }
            // delete any previous request data stored under this key
            if (requestExists(requestKey)) {
                logger.info("Request '" + requestKey + "' already existed, deleting it");
                deleteRequest(requestKey);
            }
            // Profiles run in the collection's iteration order. A missing profile or plugin name
            // throws at once, and because saving only happens after the loop, none of the earlier
            // profiles' results are stored either.
            for(Long profileId : profileIds) {
                profile = getSubscriptionProfile(profileId);
                if (profile == null) {
                    MetadataEnhancementException mee = fail("Subscription profile does not exist");
                    logger.error(mee,  mee);
                    throw mee;
                }
                pluginName = profile.getPluginName();
                if (pluginName == null || pluginName.isEmpty()) {
                    MetadataEnhancementException mee = fail("Subscription profile plugin is undefined");
                    logger.error(mee,  mee);
                    throw mee;
                }
                // A null return means the profile adds nothing and does not affect the conflict
                // flag.
                List<CacheResult> conflicts = search(profile, title, pluginName, requestKey);
                if (conflicts != null) {
                    // Forcing needs at least one result. For example, one result with
                    // ForceConflictResolution=true sets the flag, and that single result is still
                    // marked SELECTED below.
                    boolean forceConflictResolution = conflicts.size() > 0 && forceConflictResolution(profile);
                    // For example, profile A returns two results and sets the flag; profile B then
                    // returns one without the parameter, and the flag stays true.
                    conflictResolutionRequired = conflictResolutionRequired || conflicts.size() > 1 || forceConflictResolution;
                    // Only a single result is auto-selected. With zero or two or more, each keeps
                    // the status the plugin gave it, for the conflict resolution step to decide.
                    if (conflicts.size() == 1) {
                        for (CacheResult cr : conflicts) {
                            cr.setStatus(CacheResultStatus.SELECTED.toString());
                        }
                    }
                    results.addAll(conflicts);
                }
            }
            // With no result from any profile nothing is saved and the method returns false,
            // because both ways of setting the flag need at least one result.
            if (results != null && results.size() > 0) {
                Request request = new Request();
                request.setRequestKey(requestKey);
                request.setCacheResults(results);
                // Each result gets its back-reference to the request before saveRequest converts
                // the whole graph to entities.
                for (CacheResult cacheResult: results) {
                    cacheResult.setRequest(request);
                }
                // The title travels with the request; getRequestTitle later reads it back from the
                // stored request as a string decoded by toTitle.
                request.setTitle(title);
                saveRequest(request);
            } else {
                logger.info("Search returned no results - no request/results entries created.");
            }
            logger.debug("Is conflict resolution required:" + conflictResolutionRequired);
            logger.warn("searchEnhancement exited");
        } catch (MetadataEnhancementException mee) {
            // Exceptions already of the domain type are passed on unchanged, so messages built
            // deeper in the call keep their wording.
            throw mee;
        } catch (Exception e) {
            // Any other exception is wrapped by fail(Exception), which prefixes "Unexpected
            // exception: " and adds the root cause text.
            MetadataEnhancementException mee = fail(e);
            logger.error(mee,  mee);
            throw mee;
        }
        // True when any profile returned more than one result, or a non-empty result with the
        // force parameter set.
        return conflictResolutionRequired;
    }

    /**
     * Check for force conflict resolution parameter "ForceConflictResolution" in configured profile and
     * if its found and "true" value is found, return true.
     * @param profile - SubscriptionProfile to scan
     * @return true if ForceConflictResolution = true param is found
     */
    private boolean forceConflictResolution(SubscriptionProfile profile) {
        // Stays false for a null profile or when no parameter matches; the first match ends the
        // scan. Name and value are both compared ignoring case, so forceconflictresolution=TRUE
        // also counts. The profile's parameter set must not be null here.
        boolean forceConflictResolution = false;
        if (profile != null) {
            for (SubscriptionProfileParam spp : profile.getParams()) {
                if (FORCE_CONFLICT_RESOLUTION.equalsIgnoreCase(spp.getName()) && TRUE.equalsIgnoreCase(spp.getValue())) {
                    forceConflictResolution = true;
                    break;
                }
            }
        }
        return forceConflictResolution;
    }

    /**
     * Persist request data to database.
     * @param request - Request data to store
     */
    private void saveRequest(Request request) {
        // A null request is skipped silently.
        if (request != null) {
            MERequest meRequest = null;
            MECacheResult meCacheResult = null;
            MESubsProfile meSubsProfile = null;
            // Every stored profile is loaded and keyed by ID, so each converted cache result can
            // be pointed at the profile entity from the entity manager instead of the one built by
            // the conversion. An ID not in the map yields null, and that result is then saved with
            // no profile.
            Map<Long,MESubsProfile> profiles = new HashMap<Long,MESubsProfile>();
            try {
                for (MESubsProfile msp : entityManager.getMeSubsProfiles()) {
                    profiles.put(msp.getId(), msp);
                }
                // Builds the entity graph from the DTO; the loop then relinks each cache result to
                // its loaded profile and to this very request entity.
                meRequest = request.toMeRequest();
                for (MECacheResult mcr : meRequest.getMeCacheResults()) {
                    meCacheResult = mcr;
                    meSubsProfile = mcr.getMeSubsProfile();
                    Long profileId = meSubsProfile.getId();
                    meSubsProfile = profiles.get(profileId);
                    meCacheResult.setMeSubsProfile(meSubsProfile);
                    meCacheResult.setMeRequest(meRequest);
                }
                // One save call, made only after every result is linked.
                entityManager.saveMeRequest(meRequest);
            } catch(MetadataEnhancementException mee) {
                throw mee;
            } catch(Exception e) {
                // The message names the request key, or "null" when the failure came before
                // conversion finished.
                MetadataEnhancementException mee = fail("Error saving request[" + (meRequest == null ? null : meRequest.getRequestKey()) + "]: ", e);
                logger.error(mee,  mee);
                throw mee;
            }
        }
    }

    /**
     * Execute lookup using given profile data and title metadata on configured plugin.
     * @param profile - SubscriptionProfile with data needed to perform plugin lookup
     * @param title - Title data used to support plugin fields
     * @param pluginName - String name of plugin to use
     * @param workOrderRequestKey - String workOrderRequestKey to use for session
     * @return List of CacheResult results of lookup
     */
    private List<CacheResult> search(SubscriptionProfile profile, Title title, String pluginName, String workOrderRequestKey) {
        // Stays null when the plugin finds nothing, and the caller then skips this profile.
        List<CacheResult> results = null;
        try {
            // The profile's stored criteria carry xpaths as their values. They are swapped on the
            // profile object itself for criteria carrying the title's real values, so a criterion
            // for Title holding "/Fields/Title/DisplayTitle/Value" comes back holding the title's
            // display name.
            Set<SearchFieldCriteria> identifierKeys = profile.getSearchCriteria();
            Set<SearchFieldCriteria> metadataValues = getMetadataValues(title, identifierKeys);
            profile.setSearchCriteria(metadataValues);
            // Checked after the swap so the required-field test sees real values; an xpath that
            // matched nothing leaves its field out, and the field then counts as missing.
            validateRequiredValues(pluginName, profile.getSearchCriteria());
            // initialize is called on the plugin before every search.
            IMEPlugin plugin = mePluginManager.getMEPlugin(pluginName);
            plugin.initialize();
            results = plugin.search(profile);
            if (results != null && results.size() > 0) {
                for (CacheResult cacheResult: results) {
                    // Each result gets the profile with the swapped criteria; saveRequest later
                    // reads the profile ID through it.
                    cacheResult.setProfile(profile);
                }
            }
        } catch (MetadataEnhancementException mee) {
            throw mee;
        } catch (Exception e) {
            // The branches are tried in order against the root cause's toString, for example
            // "java.io.IOException: ..." picks the first branch. The second branch takes its
            // message from the immediate cause of e, not from the root cause.
            if (lastCause(e).contains(IO_EXCEPTION)) {
            	MetadataEnhancementException mee = fail("Enhancement search failed while trying to communicate with the provider - "
                    + "please check profile configuration parameters and network connectivity.");
            	logger.error(mee, e);
            	throw mee;
            } else if(lastCause(e).contains(ME_CONNECT_EXCEPTION)){
            	MetadataEnhancementException mee = fail(e.getCause().getMessage());
            	logger.error(mee, e);
            	throw mee;
            }else if(lastCause(e).contains(CONNECT_EXCEPTION)){
            	MetadataEnhancementException mee = fail("Connection timed out during enhancement search "
                        + "request - please check profile configuration parameters and network connectivity.");
            	logger.error(mee, e);
            	throw mee;
            } else {
            	// Fallback message names the profile, title, plugin and request, followed by the
            	// root cause text added by fail.
            	MetadataEnhancementException mee = fail("search(profile=" + (profile == null ? null : profile.getName())
            			+ ", title=" + title + ", plugin=" + pluginName + ", request=" + workOrderRequestKey + ") failed with: ", e);
            	logger.error(mee,  mee);
            	throw mee;
            }
        }
        return results;
    }

    /**
     * Check that all required (mandatory) plugin field values are available for lookup request.
     * Use plugin name to get field names, and search fields criteria to get field values.  If a
     * mandatory field name is not found in the criteria, or the value is empty/null, add that field
     * name to missing values set.
     * @param pluginName - String name of plugin to use for field list
     * @param criteria - Fields and values used in lookup
     */
    private void validateRequiredValues(String pluginName, Set<SearchFieldCriteria> criteria) {
        // The caller has already rejected an empty plugin name, so the mapping lookup reaches the
        // plugin manager. Map keys are ignored; all field sets are scanned as one.
        HashMap<String, Set<Fields>> pluginFields = getECMFFieldMappings(pluginName);
        Set<String> missingValues = new HashSet<String>();
        String fname = null;
        String sfcname = null;
        String sfcvalue = null;
        Collection<Set<Fields>> pluginMappings = pluginFields.values();
        if (pluginMappings != null) {
            for (Set<Fields> mappingFields : pluginMappings) {
                if (mappingFields != null) {
                    for(Fields f : mappingFields) {
                        fname = f.getName();
                        // Only required fields are checked. A field matches a criterion when its
                        // name equals the criterion field's display name, and the first match
                        // decides. For example, a required "Title" whose criterion value is "  "
                        // trims to length 0 and is reported as missing; a null criteria set marks
                        // every required field as missing.
                        if(f.isRequired()) {
                            if (criteria == null) {
                                missingValues.add(fname);
                            } else {
                                boolean found = false;
                                for (SearchFieldCriteria sfc : criteria) {
                                    sfcname = sfc.getField().getDisplayName();
                                    sfcvalue = sfc.getValue();
                                    if (fname.equals(sfcname)) {
                                        found = true;
                                        if (sfcvalue == null || sfcvalue.trim().length() < 1) {
                                            missingValues.add(fname);
                                        }
                                        break;
                                    }
                                }
                                if (!found) {
                                    missingValues.add(fname);
                                }
                            }
                        }
                    }
                }
            }
        }
        // All missing names are reported together in one exception; being a Set, a name required
        // by several mappings is listed once.
        if (missingValues.size() > 0) {
            MetadataEnhancementException mee = fail(SEARCH_FAILED_MISSING_REQUIRED_FIELDS + missingValues.toString());
            logger.error(mee,  mee);
            throw mee;
        }
    }

    // A null source gives null. Otherwise the DTO is converted, linked to the request stored under
    // aUrn when that is non-null, and linked to the given profile when that is non-null; aTitleId
    // plays no part in the result.
    @Override
    public MECacheResult toMeCacheResult(
            MESubsProfile aMeSubsProfile, long aTitleId, String aUrn, CacheResult aSource)
            throws CacheResultException {
        MECacheResult mcr = null;
        if (aSource != null) {
            mcr = aSource.toMeCacheResult();
            if (aUrn != null) {
                MERequest meRequest = entityManager.getMeRequest(aUrn);
                mcr.setMeRequest(meRequest);
            }
            
            if (aMeSubsProfile != null) {
                mcr.setMeSubsProfile(aMeSubsProfile);
            }
        }
        return mcr;
    }
    
    @Override
    public MECacheResult toMeCacheResult(
            MESubsProfile aMeSubsProfile, String aUrn, CacheResult aSource)
            throws CacheResultException {
        // Passes -1 as the title ID to the four-argument overload.
        return toMeCacheResult(aMeSubsProfile, -1, aUrn, aSource);
    }
    
    // Looks the profile up by name; null when no entity has that name.
    @Override
    public SubscriptionProfile getSubscriptionProfile(String profileName) throws MetadataEnhancementException {
        SubscriptionProfile result = null;
        MESubsProfile meSubsProfile = entityManager.getMeSubsProfile(profileName);
        if (meSubsProfile != null) {
            result = new SubscriptionProfile(meSubsProfile);
        }
        return result;
    }

    // Looks the profile up by ID through findProfileById; null when none exists.
    @Override
    public SubscriptionProfile getSubscriptionProfile(Long profileId) throws MetadataEnhancementException {
        SubscriptionProfile result = null;
        MESubsProfile meSubsProfile = entityManager.findProfileById(profileId);
        if (meSubsProfile != null) {
            result = new SubscriptionProfile(meSubsProfile);
        }
        return result;
    }
    
    // The primitive long overload uses a different entity manager lookup and the DTO's static
    // conversion instead of its constructor.
    @Override
    public SubscriptionProfile getSubscriptionProfile(long id) throws MetadataEnhancementException {
        return SubscriptionProfile.toSubscriptionProfile(entityManager.getMeSubsProfile(id));
    }

    // Validation runs first and throws with every error collected. Only a valid profile is
    // converted, saved and announced on the topic, so subscribers are notified only after the save
    // call returns. Each validation error is logged separately before the exception is passed on.
    @Override
    public void saveSubscriptionProfile(SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException {
        try {
        	validateSubsProfile(profile);
                // validateSubsProfile throws on a null profile, so this check always passes once
                // validation has returned.
                if (profile != null) {
                    MESubsProfile meSubsProfile = profile.toMESubsProfile();
                    entityManager.saveMeSubsProfile(meSubsProfile);
                    //publish the change through hazelcast
                    hazelcastManager.getMEProviderChangedTopic().publish(new MEProviderChangedMessage());                    
                }
        } catch (SubsProfileValidationException spve) {
            logger.warn("Validation failed for profile '" + (profile == null ? null : profile.getName()) + "'");
            for(String error: spve.getValidationErrors()) {
                logger.warn(error);
            }
            throw spve;
        }
    }		

    // A null ID and a profile used by any rule are both refused before the delete. The change
    // message is published only after the delete call returns without error.
    @Override
    public void deleteSubscriptionProfile(Long id) throws MetadataEnhancementException {
        if (id == null) {
            MetadataEnhancementException mee = fail("Subscription profile id is null, delete failed");
            logger.error(mee,  mee);
            throw mee;
        }
        if (profileInUseByRule(id)) {
            MetadataEnhancementException mee = fail("Rules is using the subscription profile with id '"
                    + id + "', delete failed");
            logger.error(mee,  mee);
            throw mee;
        }
        try {
            entityManager.deleteMeSubsProfile(id);
            //publish the change through hazelcast
            hazelcastManager.getMEProviderChangedTopic().publish(new MEProviderChangedMessage());
        } catch (MetadataEnhancementException mee) {
            throw mee;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("deleteSubscriptionProfile() failed with: ", e);
            logger.error(mee,  mee);
            throw mee;
        }
    }
    
    // Calls each listener in list order. An exception from one is logged and skipped, so the
    // remaining listeners still run.
    private void notifyMetadataEhancementProvidersChangeListeners() {
    	if (metadataEnhancementProvidersChangeListeners != null) {
    		for (IMetadataEnhancementProvidersChangeListener listener : metadataEnhancementProvidersChangeListeners) {
    			try {
    				listener.metadataEnhancementProvidersChanged();
    			} catch (Exception e) {
    				logger.warn("ME Providers Changed listener call failed - ignored.");
    			}
    		}
    	}
    }
    
    // Passes straight through to the rule side provider.
    @Override
    public Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long profileId) {
    	return rulesSubscriptionProfileProvider.getAllRulesUsingThisProfile(profileId);	
    }
    
    /**
     * Check if any rules is using the given profile
     * @param id
     * @return true if any rules is using the given profile, otherwise false.
     */
    private boolean profileInUseByRule(Long id) {
        // A profile ID with no entity counts as not in use, so deleteSubscriptionProfile then
        // hands it to the entity manager's delete. The provider's collection must not be null.
        logger.info("validateDeleteSubscriptionProfile() entered");
        logger.info("validating if rules is using the profile with id:" + id);
        boolean isRulesUsing = false;
        try {
            MESubsProfile profile = entityManager.findProfileById(id);
            if (profile != null) {
            	Collection<RuleSetSubscriptionProfile> rulesSet = this.getAllRulesUsingThisProfile(id);
                if(rulesSet.size() > 0) {
                	isRulesUsing = true;
                }
            }
        } catch (MetadataEnhancementException mee) {
            throw mee;
        } catch (Exception e) {
            MetadataEnhancementException mee = fail("Exception while validating if rules is using this profile: ", e);
            logger.error(mee,  mee);
            throw mee;
        }
        logger.info("isRulesUsing:" + isRulesUsing);
        logger.info("validateDeleteSubscriptionProfile() exiting ");
        return isRulesUsing;
    }
    
    /**
     * @param title an MFS Title object
     * @param identifierKeys search criteria whose values hold the xpaths to read from the title
     * @return a set of search criteria holding the field of each identifier key and the title's value for it
     */
    private Set<SearchFieldCriteria> getMetadataValues(Title title, Set<SearchFieldCriteria> identifierKeys) {
        // Returns null when the title has no asset or there are no keys; validateRequiredValues
        // then treats every required field as missing.
        Asset titleAsset = title.getAsset();
        Set<SearchFieldCriteria> metadataValues = null;
        if (titleAsset != null && identifierKeys != null) {
            metadataValues = new HashSet<SearchFieldCriteria>();
            for (SearchFieldCriteria identifierKey : identifierKeys) {
                String path = identifierKey.getValue();
                // A key with no asset type uses "PACKAGE/TITLE", which is split into the asset
                // type path ["PACKAGE", "TITLE"].
                String assetType = (identifierKey.getAssetType() == null ? "PACKAGE/TITLE" : identifierKey.getAssetType());
                List<Field> fields = titleAsset.getAllFieldsForXpath(Arrays.asList(assetType.split("/")), path);
                String val = null; 
                if (fields != null && !fields.isEmpty()) {
                    // Only the first matching field's value is used. A key whose xpath matches
                    // nothing is logged and left out of the result.
                    val = fields.get(0).getValue();
                    SearchFieldCriteria metadataValue = new SearchFieldCriteria();
                    metadataValue.setField(identifierKey.getField());
                    metadataValue.setValue(val);
                    metadataValues.add(metadataValue);
                } else {
                    logger.warn("field is null in MEManager.getMetadataValues()");
                }
            }
        }
        return metadataValues;
    }

    // Null when the entity manager returns null, otherwise one DTO per entity in the same order.
    public List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException {
        List<SubscriptionProfile> result = null;
        List<MESubsProfile> meProfiles = entityManager.getMeSubsProfiles();
        if (meProfiles != null) {
            result = new ArrayList<SubscriptionProfile>();
            for (MESubsProfile meProfile : meProfiles) {
                result.add(new SubscriptionProfile(meProfile));
            }
        }
        return result;
    }

    // Same list typed by the rules interface; the checked exception becomes a RuntimeException
    // because this method declares none.
    public List<ISubscriptionProfile> getSubscriptionProfiles() {
    	List<ISubscriptionProfile> result = null;
    	List<SubscriptionProfile> profiles;
        try {
            profiles = getMESubscriptionProfiles();
        } catch (MetadataEnhancementException e) {
            throw new RuntimeException(e);
        }
        if (profiles != null) {
            result = new ArrayList<ISubscriptionProfile>();
            result.addAll(profiles);
        }
        return result;
    }

    // Collects every error instead of stopping at the first, then throws once with the full list;
    // returns true only when nothing was found. The checks cover name, uniqueness, plugin name,
    // search mappings, enhanced fields, parameter whitespace and finally the plugin's own
    // validation.
    public boolean validateSubsProfile(SubscriptionProfile profile) throws SubsProfileValidationException, MetadataEnhancementException {
        List<String> validationErrors = new ArrayList<String>();
        boolean valid = true;
        String profileName = null;
        String pluginName = null;
        // -1 marks a profile with no ID. The uniqueness check below runs only for such profiles,
        // so an existing profile saved under its own name passes.
        long profileId = -1;
        if (profile != null) {
            profileName = profile.getName();
            if (profileName == null || profileName.trim().length() < 1) {
                valid = false;
                validationErrors.add("Profile Name is a required field");
            } else {
                try {
                    if (profile.getId() != null) {
                        profileId = profile.getId();
                    }
                } catch (NumberFormatException nfe) {
                    logger.debug("Profile ID is not a valid long value (" + profile.getId() + ")");
                }
                if (profileName.length() > MAX_NAME_LENGTH) {
                    valid = false;
                    validationErrors.add("Profile Name exceeds maximum length of " + MAX_NAME_LENGTH);
                }
                if (profileId < 1) {
                    // For example, a new profile named "X" while a stored profile "X" exists adds
                    // "Profile named 'X' already exists".
                    if(getSubscriptionProfile(profileName) != null) {
                        valid = false;
                        validationErrors.add("Profile named '" + profileName + "' already exists");
                    }
                }
            }
            // Checked even when the name failed, so both errors can be reported together.
            pluginName = profile.getPluginName();
            if (pluginName == null || pluginName.trim().length() < 1) {
                valid = false;
                validationErrors.add("Plugin Name is a required field");
            }
            //check for at least one metadata mapping
            Set<SearchFieldCriteria> fieldCriteria = profile.getSearchCriteria();
            List<String> fieldNames = new ArrayList<String>();
            // Each criterion is counted against the full name list, including itself, so a count
            // of 1 means unique. For example, names [A, B, A] give A a count of 2 at its first
            // occurrence; one error is added and the loop stops, so only the first duplicate is
            // reported. A null or empty set adds its own error.
            if (fieldCriteria != null && fieldCriteria.size() >= 1) {
                for (SearchFieldCriteria criteria : fieldCriteria) {
                    fieldNames.add(criteria.getField().getName());
                }
                
                int fieldCount = 0;
                for (SearchFieldCriteria criteria : fieldCriteria) {
                    fieldCount = 0;
                    for (String field : fieldNames) {
                        if (criteria.getField().getName().equals(field)) {
                            fieldCount += 1;
                        }
                    }
                    if (fieldCount > 1) {
                        valid = false;
                        validationErrors.add(criteria.getField().getName() + " is duplicated in Search Field Mapping section");
                        break;
                    }
                }
            } else {
                valid = false;
                validationErrors.add("There must be at least one Search Field Mapping configured");
            }
            
            //check for at least one enhancement mapping
            Set<EnhancedField> enhancedFields = profile.getEnhancedFields();
            List<String> enhancedFieldNames = new ArrayList<String>();
            // Same duplicate count as for search mappings, keyed on the field definition name; a
            // null or empty set adds its own error.
            if (enhancedFields != null && enhancedFields.size() >= 1) {
                for (EnhancedField enhancedField : enhancedFields) {
                    enhancedFieldNames.add(enhancedField.getFieldDefinition().getName());
                }

                int fieldCount = 0;
                for (EnhancedField enhancedField : enhancedFields) {
                    fieldCount = 0;
                    for (String field : enhancedFieldNames) {
                        if (enhancedField.getFieldDefinition().getName().equals(field)) {
                            fieldCount += 1;
                        }
                    }
                    if (fieldCount > 1) {
                        valid = false;
                        validationErrors.add(enhancedField.getFieldDefinition().getName() + " is duplicated in Enhancement Fields section");
                        break;
                    }
                }
            } else {
                valid = false;
                validationErrors.add("There must be at least one enhanced field configured");
            }

            //check for leading/trailing whitespace in param values
            Set<SubscriptionProfileParam> profileParams = profile.getParams();
            // Only a space character at either end is checked; every offending parameter adds its
            // own error.
            String paramValue = null;
            if (profileParams != null) {
                for (SubscriptionProfileParam curParam : profileParams) {
                    paramValue = curParam.getValue();
                    if (paramValue != null && (paramValue.startsWith(" ") || paramValue.endsWith(" "))) {
                        validationErrors.add(curParam.getName() + " contains leading or trailing whitespace");
                        valid = false;
                    }
                }
                
            }
            
            //delegate validation to plugin
            IMEPlugin plugin = mePluginManager.getMEPlugin(profile.getPluginName());
            // The plugin validates even when earlier errors exist, and its errors are added to the
            // list; if the plugin manager returns no plugin for the name, this step is skipped.
            if (plugin != null) {
                try {
                    plugin.validateProfile(profile);
                } catch (SubsProfileValidationException spve) {
                    valid = false;
                    validationErrors.addAll(spve.getValidationErrors());
                }
            }
        } else {
            valid = false;
            validationErrors.add("Profile is null");
        }
        if (!valid) {
            throw new SubsProfileValidationException(validationErrors);
        }
        return valid;
    }

    // Looks up the profile, finds the enhanced field named fieldName, then reads the stored
    // results for that profile and request key. For each SELECTED result it takes fieldName from
    // the other-metadata map and converts the value, or each element of a collection, to a typed
    // FieldValue. Null comes back when the profile, an argument, the field definition or the
    // stored results are missing; an empty list when results exist but none is selected or holds
    // the field.
    @Override
    public Collection<FieldValue<?>> getFieldValues(Long subscriptionProfileId,
            String fieldName, String requestKey) {
        
        Collection<FieldValue<?>> result = null;
        logger.info("getFieldValues(profileId=" + subscriptionProfileId
            + ", fieldName=" + fieldName + ", requestKey=" + requestKey);
        try {
            FieldDefinition definition = null;
            Set<MECacheResult> meCacheResults = null;
            MESubsProfile meSubsProfile = entityManager.findProfileById(subscriptionProfileId);
            if (meSubsProfile != null) {
                SubscriptionProfile subscriptionProfile = SubscriptionProfile.toSubscriptionProfile(meSubsProfile);
                Set<EnhancedField> enhancedFields = subscriptionProfile.getEnhancedFields();
                // The arguments are checked only after the profile lookup, which has already been
                // made with the given ID.
                if (subscriptionProfileId != null && fieldName != null && requestKey != null) {
                    DataTypes datatype = null;
                    String mappingType = null;
                    if (enhancedFields != null) {
                        for (EnhancedField enhancedField : enhancedFields) {
                            if (fieldName.equals(enhancedField.getFieldDefinition().getName())) {
                                definition = enhancedField.getFieldDefinition();
                                // Two accessors: the enum picks the conversion, and the string
                                // form serves as the unit (hours, minutes or seconds) for numeric
                                // TIME values.
                                datatype = definition.getDataType();
                                mappingType = definition.getDatatype();
                                break;
                            }
                        }
                    }
                    if (datatype != null) {
                        meCacheResults = entityManager.getMeCacheResults(subscriptionProfileId, requestKey);
                        if (meCacheResults != null) {
                            result = new ArrayList<FieldValue<?>>();
                            Object fieldResult = null;
                            CacheResult cacheResult = null;
                            FieldValue<?> fieldValue = null;
                            FieldValue<?> timeFieldValue = null;
                            for (MECacheResult meCacheResult : meCacheResults) {
                                // Only SELECTED results contribute; any other status is skipped.
                                if (CacheResultStatus.SELECTED.toString().equals(meCacheResult.getStatus())) {
                                    try {
                                        fieldResult = null;
                                        cacheResult = CacheResult.toCacheResult(meCacheResult);
                                        Map<String,Object> otherMetadata = cacheResult.getOtherMetadata();
                                        fieldResult = otherMetadata.get(fieldName);
                                        if (fieldResult != null) {
                                            fieldValue = null;
                                            // A collection is flattened into one FieldValue per
                                            // element, and elements that convert to null are
                                            // dropped.
                                            if (fieldResult instanceof Collection) {
                                                for(Object value : (Collection<?>)fieldResult) {
                                                    // For example, datatype TIME with mapping "minutes"
                                                    // and value 90 becomes a Duration with 90.0 minutes,
                                                    // then a TimeFieldValue built from its toHHmmss
                                                    // text.
                                                    if (DataTypes.TIME.equals(datatype)) {
                                                        timeFieldValue = getTimeFieldValue(getDuration(value, mappingType));
                                                    } else {
                                                        timeFieldValue = getFieldValue(datatype, value);
                                                    }
                                                    if (timeFieldValue != null) {
                                                        result.add(timeFieldValue);
                                                    }
                                                }
                                            } else {
                                                if (DataTypes.TIME.equals(datatype)) {
                                                    timeFieldValue = getTimeFieldValue(getDuration(fieldResult, mappingType));
                                                } else {
                                                    timeFieldValue = getFieldValue(datatype, fieldResult);
                                                }
                                                if (timeFieldValue != null) {
                                                    result.add(timeFieldValue);
                                                }
                                            }
                                        }
                                    } catch (MetadataEnhancementException mee) {
                                        // A conversion failure on any selected result ends the
                                        // whole call; the message names the definition, the
                                        // result's title and year, the datatype and the raw value.
                                        throw mee;
                                    } catch (Exception e) {
                                        MetadataEnhancementException mee = fail("getFieldValues() failed - definition=" + (definition == null
                                            ? null : definition.getDisplayName()) + " selectedResult=" + (meCacheResult == null ? null : meCacheResult.getTitle()
                                                + "/" + meCacheResult.getYear()) + " datatype=" + datatype + " fieldResult=" + fieldResult + ": ", e);
                                        logger.error(mee,  mee);
                                        throw mee;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (MetadataEnhancementException mee) {
            throw mee;
        }
        return result;
    }

    // A null duration gives null, which the caller drops.
    private TimeFieldValue getTimeFieldValue(Duration d) {
        TimeFieldValue result = null;
        if (d != null) {
            result = new TimeFieldValue(d.toHHmmss());
        }
        return result;
    }

    // Strings are parsed as duration text, numbers are read in the given unit, and any other type
    // gives null.
    private Duration getDuration(Object o, String mappingType) {
        Duration result = null;
        if (o != null) {
            if (o instanceof String) {
                result = getDuration((String)o);
            } else if (o instanceof Number) {
                result = getDuration(doubleOf(o), mappingType);
            }
        }
        return result;
    }

    // Unparsable text is logged and gives null, so that value is left out instead of failing the
    // call.
    private Duration getDuration(String s) {
        Duration result = null;
        if (s != null) {
            try {
                result = Duration.getDuration(s);
            } catch (ParseException e) {
                logger.warn("Unable to parse duration value '" + s + "'", e);
            }
        }
        return result;
    }

    // A null number or unit gives null. A unit other than hours, minutes or seconds (ignoring
    // case) still returns a Duration, with none of its setters called.
    private Duration getDuration(Double d, String mappingType) {
        Duration result = null;
        if (d != null && mappingType != null) {
            result = new Duration();
            if ("hours".equalsIgnoreCase(mappingType)) {
                result.setHours(d);
            } else if ("minutes".equalsIgnoreCase(mappingType)) {
                result.setMinutes(d);
            } else if ("seconds".equalsIgnoreCase(mappingType)) {
                result.setSeconds(d);
            }
        }
        return result;
    }

    // Numbers and strings become Double; any other type, and null, give null.
    private Double doubleOf(Object o) {
        if (o != null) {
            if (o instanceof Number) {
                return doubleOf((Number)o);
            } else if (o instanceof String) {
                return doubleOf((String)o);
            }
        }
        return null;
    }

    private Double doubleOf(Number n) {
        return new Double(n.doubleValue());
    }

    // Any parse failure, such as "abc", gives null instead of throwing.
    private Double doubleOf(String s) {
        try {
            return new Double(s);
        } catch (Exception e) {
            return null;
        }
    }
   

    // Each value is rendered as its class and value, for example "class ...StringFieldValue=abc";
    // null when getFieldValues returns null.
    @Override
    public Collection<String> getFieldValuesAsStrings(Long profileId,
            String fieldName, String requestKey) {
        Collection<String> result = null;
        Collection<FieldValue<?>> fieldValues = getFieldValues(profileId, fieldName, requestKey);
        if (fieldValues != null) {
            result = new ArrayList<String>();
            for (FieldValue<?> fieldValue : fieldValues) {
                result.add(toString(fieldValue));
            }
        }
        return result;
    }

    private String toString(FieldValue<?> fieldValue) {
        return fieldValue.getClass() + "=" + fieldValue.getValue();
    }

    // The value is turned into text first. Blank text gives null for every type except STRING,
    // which keeps it; so LONG with "  " gives null, and STRING with "" gives an empty
    // StringFieldValue. BOOLEAN turns anything other than "true", ignoring case, into false. Every
    // parse failure is rethrown as MetadataEnhancementException, and a type with no case here
    // gives null.
    private FieldValue<?> getFieldValue(DataTypes datatype, Object value) {
        Object o = null;
        if (value != null) {
            String val = null;
            if (value instanceof String) {
                val = (String)value;
            } else {
                val = "" + value;
            }
            if (val.trim().length() > 0 || datatype.equals(DataTypes.STRING)) {
                try {
                    switch (datatype) {
                    case LONG:
                        o = new LongFieldValue(Long.parseLong(val));
                        break;
                    case FLOAT:
                        o = new FloatFieldValue(Float.parseFloat(val));
                        break;
                    case BOOLEAN:
                        o = new BooleanFieldValue(Boolean.parseBoolean(val));
                        break;
                    case STRING:
                        o = new StringFieldValue((String)val);
                        break;
                    case DATE:
                        o = new DateFieldValue(formatDate(val));
                        break;
                    case TIME:
                        o = new TimeFieldValue((String)val);
                        break;
                    case COMPLEX:
                        o = new ComplexFieldValue((String)val);
                        break;
                    }
                } catch (IllegalArgumentException e) {
                    MetadataEnhancementException mee = fail("Conversion failed for defined datatype value: datatype="
                        + datatype + " value=" + value + " cause:", e);
                    throw mee;
                } catch (ParseException e) {
                    MetadataEnhancementException mee = fail("Conversion failed for defined datatype value: datatype="
                        + datatype + " value=" + value + " cause:", e);
                    throw mee;
                } catch (Exception e) {
                    MetadataEnhancementException mee = fail("Conversion failed for defined datatype value: datatype="
                        + datatype + " value=" + value + " cause:", e);
                    throw mee;
                }
            }
        }
        return (FieldValue<?>)o;
    }

    // Expects yyyy-MM-dd. A new formatter is built per call because SimpleDateFormat instances are
    // not thread-safe. DateFormat.parse reads from the start of the text and can leave trailing
    // text unread.
    private Date formatDate(String date) throws ParseException {
        String datePattern = "yyyy-MM-dd";
        DateFormat formatter = new SimpleDateFormat(datePattern);
        return formatter.parse(date);
    }
    
    // Converts every stored result for the profile and key. Null comes back both when the entity
    // manager returns null and when it returns an empty set.
    @Override
    public List<CacheResult> getConflictsToResolve(Long profileId,
                                                   String requestKey) throws MetadataEnhancementException {
        List<CacheResult> conflicts = null;
        Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(profileId, requestKey);
        if (meCacheResults != null) {
            conflicts = new ArrayList<CacheResult>();
            for(MECacheResult meCacheResult: meCacheResults) {
                conflicts.add(new CacheResult(meCacheResult));
            }
        }
        return (conflicts == null || conflicts.size() == 0) ? null : new ArrayList<CacheResult>(conflicts);
    }

    // Null unless some profile of the request still needs resolution; then it returns the profiles
    // behind all of the request's results, not only the unresolved ones.
    @Override
    public Set<SubscriptionProfile> getProfilesInConflict(String requestKey) throws MetadataEnhancementException {
        Set<SubscriptionProfile> result = null;
        if (requiresConflictResolution(requestKey)) {
            result = toSubscriptionProfile(entityManager.getMeSubsProfiles(entityManager.getMeCacheResults(requestKey)));
        }
        return result;
    }

    // One DTO per entity, collected into a HashSet, so DTOs that are equal are kept once.
    private Set<SubscriptionProfile> toSubscriptionProfile(Set<MESubsProfile> meSubscriptionProfiles) {
        Set<SubscriptionProfile> result = null;
        if (meSubscriptionProfiles != null) {
            result = new HashSet<SubscriptionProfile>();
            for (MESubsProfile meSubscriptionProfile : meSubscriptionProfiles) {
                result.add(new SubscriptionProfile(meSubscriptionProfile));
            }
        }
        return result;
    }

    // Groups the request's results by profile. A new profile DTO is built for each result, so
    // grouping relies on SubscriptionProfile's equals and hashCode to put results of the same
    // profile under one key. A null key gives null; a key with no results gives an empty map.
    @Override
    public Map<SubscriptionProfile,Set<CacheResult>> getConflictsToResolve(String requestKey)
            throws MetadataEnhancementException {
        HashMap<SubscriptionProfile, Set<CacheResult>> result = null;
        if (requestKey != null) {
            result = new HashMap<SubscriptionProfile,Set<CacheResult>>();
            Set<MECacheResult> requestResults = entityManager.getMeCacheResults(requestKey);
            if (requestResults != null) {
                SubscriptionProfile profile = null;
                Set<CacheResult> profileResult = null;
                for (MECacheResult requestResult : requestResults) {
                    profile = new SubscriptionProfile(requestResult.getMeSubsProfile());
                    profileResult = result.get(profile);
                    if (profileResult == null) {
                        profileResult = new HashSet<CacheResult>();
                        result.put(profile, profileResult);
                    }
                    profileResult.add(new CacheResult(requestResult));
                }
            }
        }
        return result;
    }

    /**
     * Delegates to jpf management layer to get list of available search plugins.
     * @return Array list of search plugin string names.
     */
    @Override
    public List<String> getAllPlugins() {
        // Plugin names come in the iteration order of the plugin manager's set, which must not be
        // null.
        logger.debug("Entering getAllPlugins()");
        List<String> pluginsList = new ArrayList<String>();
            Set<JPFPlugin> plugins = mePluginManager.getJPFPlugins();
            for (JPFPlugin plugin : plugins) {
                pluginsList.add(plugin.getName());
            }
        
        logger.debug("Plugins Name List: " + pluginsList.toString());
        logger.debug("Exting getAllPlugins()");
        return pluginsList;
    }

    /**
     * Delegates to plugin management to get plugin internal fields.
     * @param pluginName - String name of plugin to get fields for.
     * @return Map of plugin field names and their field value sets.
     */
    @Override
    public HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName) {
        // Null for a null or empty name, without calling the plugin manager.
        HashMap<String, Set<Fields>> result = null;
        if (pluginName != null && !pluginName.isEmpty()) {
            result = mePluginManager.getECMFFieldMappings(pluginName);
        }
        return result;
    }
    
    /**
     * Serialize Title object to Base64 encoded string.
     * @param title - Title to serialize.
     * @return String encoding of title data.
     * @throws IOException 
     */
    public String toString(Title title) throws IOException {
        // Java object serialization followed by Base64 text; toTitle reverses both steps.
        String result = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(title);
        oos.flush();
        oos.close();
        result = DatatypeConverter.printBase64Binary(bos.toByteArray());
        return result;
    }
    
    /**
     * Deserialize Title object from serialized Base64 encoded string.
     * @param title - Title data as serialized Base64 encoded string. 
     * @return Title Object deserialized from original serialization.
     * @throws IOException 
     * @throws ClassNotFoundException
     */
    public Title toTitle(String title) throws IOException, ClassNotFoundException {
        // Reverses toString(Title): Base64 decoding, then Java deserialization. A stored object
        // that is not a Title fails the cast with ClassCastException.
        Title result = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(title));
        ObjectInputStream ois = new ObjectInputStream(bis);
        result = (Title) ois.readObject();
        ois.close();
        
        return result;
    }
    
    // Existence check used by searchEnhancement before it replaces stored data for a key.
    public boolean requestExists(String requestKey) {
        return entityManager.meRequestExists(requestKey);
    }
    
    // Null when no request is stored. Results of the same profile entity share one
    // SubscriptionProfile DTO through the map, keyed by the entity's equals and hashCode.
    @Override
    public Request getRequest(String requestKey) {
        Request request = null;
        MERequest meRequest = entityManager.getMeRequest(requestKey);
        if (meRequest == null) {
            return request;
        }
        request = new Request(meRequest);
        Map<MESubsProfile,SubscriptionProfile> profiles = new HashMap<MESubsProfile,SubscriptionProfile>();
        if (meRequest.getMeCacheResults() != null) {
            Set<CacheResult> cacheResults = new HashSet<CacheResult>();
            // The set is attached to the request first and filled afterwards, so the request sees
            // every result added by the loop.
            request.setCacheResults(cacheResults);
            CacheResult cacheResult = null;
            MESubsProfile meSubsProfile = null;
            for (MECacheResult meCacheResult : meRequest.getMeCacheResults()) {
                meSubsProfile = meCacheResult.getMeSubsProfile();
                cacheResult = new CacheResult(meCacheResult);
                if (profiles.get(meSubsProfile) != null) {
                    cacheResult.setProfile(profiles.get(meSubsProfile));
                } else {
                    cacheResult.setProfile(new SubscriptionProfile(meSubsProfile));
                    profiles.put(meSubsProfile, cacheResult.getProfile());
                }
                cacheResults.add(cacheResult);
            }
        }
        return request;
    }
    
    // Null when the name or key is null, no profile has that name, or the entity manager returns
    // no results for it.
    @Override
    public List<CacheResult> getMetadataEnhancements(String subscriptionProfileName, String requestKey)
            throws MetadataEnhancementException {
        List<CacheResult> results = null; 
        if (subscriptionProfileName != null && requestKey != null) {
            MESubsProfile profile = entityManager.getMeSubsProfile(subscriptionProfileName);
            if (profile != null) {
                Set<MECacheResult> meCacheResults =  entityManager.getMeCacheResults(
                    profile.getId(), requestKey);
                if (meCacheResults != null) {
                    results = new ArrayList<CacheResult>();
                    for(MECacheResult meCacheResult : meCacheResults) {
                        results.add(new CacheResult(meCacheResult));
                    }
                }
            }
        }
        return results;
    }

    // Profiles behind the request's stored results, one DTO per entity; null when the entity
    // manager returns null.
    @Override
    public Collection<SubscriptionProfile> getResultProfiles(String requestKey) throws MetadataEnhancementException {
        Collection<SubscriptionProfile> result = null;
        Set<MESubsProfile> meSubsProfiles = entityManager.getMeSubsProfiles(entityManager.getMeCacheResults(requestKey));
        if (meSubsProfiles != null) {
            result = new HashSet<SubscriptionProfile>();
            for (MESubsProfile meSubsProfile : meSubsProfiles) {
                result.add(new SubscriptionProfile(meSubsProfile));
            }
        }
        return result;
    }

    // Passes straight through to the entity manager.
    @Override
    public Collection<Long> getResultProfileIds(String requestKey) throws MetadataEnhancementException {
        return entityManager.getMeCacheResultsProfileIds(requestKey);
    }

    // True only when the profile has more than one stored result and every status is null or
    // AVAILABLE. For example, three AVAILABLE results give true; one SELECTED or IGNORED among
    // them gives false, since the first non-available status returns at once; a single result
    // gives false.
    @Override
    public boolean requiresConflictResolution(Long profileId, String requestKey) throws MetadataEnhancementException {
        Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(profileId, requestKey);
        if (meCacheResults != null && meCacheResults.size() > 1) {
            for (MECacheResult meCacheResult : meCacheResults) {
                if (meCacheResult.getStatus() != null && !CacheResultStatus.AVAILABLE.toString().equals(meCacheResult.getStatus())) {
                    return false;
                }
            }
            return true;
        }
        return false;
   }

    // True as soon as any profile with results under the key needs resolution; false when there
    // are no profile IDs.
    @Override
    public boolean requiresConflictResolution(String requestKey) throws MetadataEnhancementException {
        Collection<Long> profileIds = entityManager.getMeCacheResultsProfileIds(requestKey);
        if (profileIds != null) {
            for(Long profileId : profileIds) {
                if(requiresConflictResolution(profileId, requestKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Domain exceptions pass through unchanged; anything else is wrapped with the key and root
    // cause and logged.
    @Override
    public void deleteRequest(String requestKey) throws MetadataEnhancementException {
        try {
            entityManager.deleteMeRequest(requestKey);
        } catch (Exception e) {
            if (e instanceof MetadataEnhancementException) {
                throw (MetadataEnhancementException)e;
            } else {
            	MetadataEnhancementException mee = fail("deleteRequest(" + requestKey + ") failed: ", e);
            	logger.error(mee,  mee);
            	throw mee;
            }
        }
    }
    
    // Same result as getRequestTitle.
    @Override
    public TitleSummary getRequestTitleSummary(String requestKey) throws MetadataEnhancementException {
        return getRequestTitle(requestKey);
    }
    
    /**
     * Get the request title by the given request key.
     * @param requestKey in request data request key 
     * @return requestTitle An instance of TitleSummary associated to the given requestKey
     */
    public TitleSummary getRequestTitle(String requestKey)
    		throws MetadataEnhancementException {
    	// A missing request throws. Otherwise the stored title is deserialized, the first TITLE
    	// asset is taken and the four xpath fields are read into the summary. With no TITLE asset
    	// the method returns null straight away, skipping the exit logging.
    	logger.debug("Entering getRequestTitle()");
    	TitleSummary titleSummary = null;
    	Title title = null;
    	MERequest request = entityManager.getMeRequest(requestKey);
    	try {
    		if (request == null) {
    			MetadataEnhancementException mee = fail("Request title not found: " + requestKey);
    			logger.error(mee,  mee);
    			throw mee;
    		} else {
    			String serializedTitle = request.getTitle();
				title = toTitle(serializedTitle);
				
				//get the asset list which has asset type 'TITLE'
				List<Asset> assets = title.getAssets("TITLE");
				if(assets == null || assets.isEmpty()){
					return null;
				}
				
				//use first asset in this list.
				Asset titleAsset = assets.get(0);
				
				String titleName = getTitleFieldValue(titleAsset, TITLE_NAME_XPATH);
				String year = getTitleFieldValue(titleAsset, TITLE_YEAR_XPATH);
				String type = getTitleFieldValue(titleAsset, TITLE_TYPE_XPATH);
				String actors = getTitleFieldValue(titleAsset, TITLE_ACTOR_DISPLAYNAME_XPATH);
				
				titleSummary = new TitleSummary(titleName, year, type, actors);
    		}
    	} catch (MetadataEnhancementException mee) {
    		throw mee;
    	} catch (Exception e) {
    		MetadataEnhancementException mee = fail("getRequestTitle(" + requestKey + ") failed: ", e);
        	logger.error(mee,  mee);
        	throw mee;
    	}
    	logger.debug(titleSummary.toString());
    	logger.debug("Exiting getRequestTitle()");
		return titleSummary;
    }
   
    /**
     * Get the value of the field specified by the given xpath in the given title.
     * @param titleAsset The given titleAsset
     * @param fieldName xpath of the field
     * @return fieldVaue value of the field specified by the given xpath 
     */
    private String getTitleFieldValue(Asset titleAsset, String fieldName) {
		// Null when the asset has no field at the xpath, otherwise that field's value.
		String fieldVaue;
		Field field = titleAsset.getField(fieldName);
		if(field == null){
			return null;
		}	
		fieldVaue = field.getValue();
		return fieldVaue;
	}
    
    /**
     * Update cache result status who is related to the given requestKey.
     * @param requestKey in request data request key 
     * @param subscriptionProfileId subscriptionProfileId used to find cache whose status need updated
     * @param meCacheResultId meCacheResultId used to update the cache status
     * @param status status of the cache result
     */
    @Override
    public void updateMeCacheResultStatus(String requestKey, Long subscriptionProfileId, Long meCacheResultId, String status)
    		throws MetadataEnhancementException{
    	// Within one request, only results of the given profile change. IGNORED is applied to all
    	// of them; any other status goes to the result whose ID matches, and its siblings are
    	// reset to AVAILABLE. For example, profile 5 with results 10 and 11, status SELECTED and
    	// ID 11 ends with 11 SELECTED and 10 AVAILABLE. An unknown key changes nothing and throws
    	// nothing.
    	logger.debug("Entering updateMeCacheResultStatus()");
    	if (requestKey == null || requestKey.isEmpty()) {
    		MetadataEnhancementException mee = fail("Can not update cache result status, null request key");
    		logger.error(mee,  mee);
    		throw mee;
    	}
    	logger.debug("updating status for: requestKey:" + requestKey + " SubscriptionProfileId: " + subscriptionProfileId
    			+ "  CacheResultId: " + meCacheResultId + " Status:" + status);
    	try {
    		MERequest meRequest = entityManager.getMeRequest(requestKey);
    		if (meRequest != null) {
    			Set<MECacheResult> updatedCache = new HashSet<MECacheResult>();
    			Set<MECacheResult> results = meRequest.getMeCacheResults();
    			if (results != null) {
    				for (MECacheResult cache : results){
    					// A null profile ID matches no result, so no status changes, but the
    					// request is still written back.
    					if(subscriptionProfileId != null && subscriptionProfileId.equals(cache.getMeSubsProfile().getId())){
    						if(CacheResultStatus.IGNORED.toString().equals(status)){
    							cache.setStatus(status);
    						} else if(meCacheResultId != null && meCacheResultId.equals(cache.getId())) {
    							// match the cache if the cache ID of this cache is equal to the given cacheId
    							cache.setStatus(status);
    						} else {
    							cache.setStatus(CacheResultStatus.AVAILABLE.toString());
    						}
    					}
    					cache.setMeRequest(meRequest);
    					updatedCache.add(cache);
    				}
    			}
    			// The request's own set is cleared and refilled with the same relinked entities
    			// before the single update call.
    			meRequest.getMeCacheResults().clear();
    			meRequest.getMeCacheResults().addAll(updatedCache);
    			entityManager.updateMeRequest(meRequest);
    			logger.debug("updateMeCacheResultStatus(" + requestKey + ") success");
    		}
    	} catch (MetadataEnhancementException mee) {
    		throw mee;
    	} catch (Exception e) {
    		MetadataEnhancementException mee = fail("updateMeCacheResultStatus(" + requestKey + ") failed: ", e);
        	logger.error(mee,  mee);
        	throw mee;
    	}
    	logger.debug("Exiting updateMeCacheResultStatus()");
    }
    
    /**
     * Update cache result status which whose request key is the given requestKey.
     * @param requestKey in request data request key 
     * @param status status of the cache result
     */
    public void updateMeCacheResultStatus(String requestKey, String status)
    		throws MetadataEnhancementException {
    	// Unlike the four-argument overload, this sets the one status on every result of the
    	// request, whatever its profile; a null or empty key or status is refused before any
    	// lookup.
    	logger.debug("Exiting updateMeCacheResultStatus()");
    	if (requestKey == null || requestKey.isEmpty()) {
    		MetadataEnhancementException mee = fail("Can not update cache result status, null request key");
    		logger.error(mee,  mee);
    		throw mee;
    	}
    	if (status == null || status.isEmpty()) {
    		MetadataEnhancementException mee = fail("Can not set null status in cache for request key(" + requestKey + ")");
    		logger.error(mee,  mee);
    		throw mee;
    	}
    	logger.debug("updating status for: requestKey:" + requestKey + "  Status:" + status);

    	try {
    		MERequest meRequest = entityManager.getMeRequest(requestKey);
    		if (meRequest != null) {
    			Set<MECacheResult> updatedCache = new HashSet<MECacheResult>();
    			Set<MECacheResult> results = meRequest.getMeCacheResults();
    			if (results != null) {
    				for (MECacheResult cache : results){
    					cache.setStatus(status);
    					cache.setMeRequest(meRequest);
    					updatedCache.add(cache);
    				}
    			}
    			meRequest.getMeCacheResults().clear();
    			meRequest.getMeCacheResults().addAll(updatedCache);
    			entityManager.updateMeRequest(meRequest);
    			logger.debug("updateMeCacheResultStatus(" + requestKey + ") success");
    		}
    	} catch (MetadataEnhancementException mee) {
    		throw mee;
    	} catch (Exception e) {
    		MetadataEnhancementException mee = fail("updateMeCacheResultStatus(" + requestKey + ")", e);
        	logger.error(mee,  mee);
        	throw mee;
    	}
    	logger.debug("Exiting updateMeCacheResultStatus()");
    }

    /**
     * Get the plugin parameters for the specified plugin.
     * @return String set of ME plugin profile parameters.
     */
    @Override
    public Set<String> getPluginProfileParameters(String pluginName) {
        // Null when no plugin has that name.
        Set<String> result = null;
        IMEPlugin plugin = mePluginManager.getMEPlugin(pluginName);
        if (plugin != null) {
            result = plugin.getSupportedProfileParams();
        }
        return result;
    }

    /**
     * Get all fields defined in rule conditions and actions that are
     * using the given profile.
     * @param profileId 
     * @return set of field names
     */
    @Override
    public Set<String> getProfileFieldsUsed(Long profileId) {
        // Union of the field identifiers of every rule set using the profile; rule sets without
        // identifiers are skipped, and duplicates collapse.
        Set<String> fieldNames = new HashSet<String>();
        Collection<RuleSetSubscriptionProfile> ruleSets = this.getAllRulesUsingThisProfile(profileId);
        for (RuleSetSubscriptionProfile ruleSet : ruleSets) {
            if (ruleSet.getFieldIdentifiers() != null) {
                fieldNames.addAll(ruleSet.getFieldIdentifiers());
            }
         }
        return fieldNames;
    }

    /**
     * Create MetadataEnhancementException for the given message.
     * @param message Error message to include in exception.
     * @return MetadataEnhancementException containing given message.
     */
    private MetadataEnhancementException fail(String message) {
        // Only builds the exception; callers log and throw it.
        return new MetadataEnhancementException(message);
    }

    /**
     * Create MetadataEnhancementException for the given message.
     * @param e Exception object to include in new one.
     * @return MetadataEnhancementException containing exception cause.
     */
    private MetadataEnhancementException fail(Exception e) {
        // For example, an IllegalStateException becomes "Unexpected exception:
        // java.lang.IllegalStateException: ..." followed by the root cause text.
        return fail("Unexpected exception: " + e, e);
    }

    /**
     * Create MetadataEnhancementException for the given message and exception cause.
     * @param message Error message to include in exception.
     * @param e Exception object to include in new one.
     * @return MetadataEnhancementException containing message and exception cause data.
     */
    private MetadataEnhancementException fail(String message, Exception e) {
        // An exception already of the domain type is returned as it is, with the message ignored,
        // so wrapping never nests. Otherwise the root cause's text follows the message after a
        // space; fail("deleteRequest(k) failed: ", e) with root "java.sql.SQLException: x" gives
        // "deleteRequest(k) failed:  java.sql.SQLException: x".
        return e instanceof MetadataEnhancementException ? (MetadataEnhancementException)e : new MetadataEnhancementException(message + " " + lastCause(e), e);
    }
    
    /**
     * <p>Return the toString() output from the root cause of the given Throwable
     * if one exists, otherwise return the toString() output of the given Throwable.</p> 
     * @param e the exception to dig into to find the root cause
     * @return String of the root cause or the Exception
     */
    private String lastCause(Throwable e) {
    	// Follows getCause until a throwable has none and returns that one's toString; a null
    	// argument gives null.
    	String cause = null;
    	if (e != null) {
    		if (e.getCause() != null) {
    			cause = lastCause(e.getCause());
    		} else {
    			cause = e.toString();
    		}
    	}
    	return cause;
    }

	// Adds to the static list shared by all instances, so the listener stays registered beyond
	// this bean instance until it is dropped.
	@Override
	public void addMetadataEnhancementProvidersChangeListener(
			IMetadataEnhancementProvidersChangeListener listener) {
		try {
			metadataEnhancementProvidersChangeListeners.add(listener);
		} catch (NullPointerException npe) {
			// ignored - if listener is null, add to collection is not performed
		}
	}

	// Removes the first entry equal to the given listener from the shared list; a listener that is
	// not in the list leaves it unchanged.
	@Override
	public void dropMetadataEnhancementProvidersChangeListener(
			IMetadataEnhancementProvidersChangeListener listener) {
		try {
			metadataEnhancementProvidersChangeListeners.remove(listener);
		} catch (NullPointerException npe) {
			// ignored - if listener is null, remove from collection is not
			// performed
		} catch (ClassCastException cce) {
		} catch (UnsupportedOperationException uoe) {
			// ignored - if the collection does not support removal
		}
	}

}
