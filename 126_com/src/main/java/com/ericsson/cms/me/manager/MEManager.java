/*
 * Coordinates metadata enhancement for titles: for each subscription profile it reads identifier
 * values from the title asset, asks the profile's named plugin to search, and stores the hits as
 * cache results under a request keyed by the work order key. Later calls read those stored results
 * back by request key and profile id, decide whether several candidates still await a choice,
 * record selected, ignored or available statuses, and turn selected results into typed rule field
 * values. Profiles are also listed, validated, saved and deleted here, and deletion or saving is
 * refused while the rules subscription-profile provider reports rules using the profile.
 * Persistence goes through the entity-manager EJB, plugins through the plugin-manager EJB, and
 * stored titles are read back from Base64 text of Java serialization.
 */
package com.ericsson.cms.me.manager;

import com.ericsson.cms.me.entity.MECacheResult;
import com.ericsson.cms.me.entity.MERequest;
import com.ericsson.cms.me.entity.MESubsProfile;
import com.ericsson.cms.me.enumeration.CacheResultStatus;
import com.ericsson.cms.me.exception.CacheResultException;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.jpf.JPFPlugin;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEEntityManagerLocal;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.IMEManagerRemote;
import com.ericsson.cms.me.service.IMEPlugin;
import com.ericsson.cms.me.service.IMEPluginManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.EnhancedField;
import com.ericsson.cms.me.service.dto.FieldDefinition;
import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.cms.me.service.dto.SearchFieldCriteria;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.SubscriptionProfileParam;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.fieldvalue.BooleanFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.DateFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.FloatFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.LongFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.StringFieldValue;
import com.ericsson.rules.fieldprovider.fieldvalue.TimeFieldValue;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfile;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.sysavio.marvin.udt.DataTypes;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.xml.bind.DatatypeConverter;

import org.apache.log4j.Logger;

/**
 * Stateless session bean offered through both a remote and a local view; with no value given, the
 * transaction annotation means the container's default REQUIRED attribute, so each business method
 * joins or starts a transaction. No per-call state is kept in fields; they only hold service
 * references.
 */
@Remote (IMEManagerRemote.class)
@Local (IMEManagerLocal.class)
@Stateless
@TransactionAttribute
public class MEManager implements IMEManager {

    private static final Logger logger = Logger.getLogger(MEManager.class);

    // Upper bound, in characters, checked by validateSubsProfile; a name of 4001 characters adds
    // an error while 4000 passes.
    private static final long MAX_NAME_LENGTH = 4000L;
    
    // Paths read by getRequestTitle through Asset.getField to fill a TitleSummary; a path that
    // finds no field leaves that part of the summary null.
    private static final String TITLE_NAME_XPATH = "/Fields/Title/DisplayTitle/Value";
    private static final String TITLE_YEAR_XPATH = "/Fields/CreationInfo/PublicationDate";
    private static final String TITLE_TYPE_XPATH = "/Fields/ShowType";
    private static final String TITLE_ACTOR_DISPLAYNAME_XPATH = "/Fields/Sources/Source/Contact/DisplayName";
    
    // Matched case-insensitively in forceConflictResolution, so a parameter named "force conflict
    // resolution" with value "TRUE" also counts.
    private static final String FORCE_CONFLICT_RESOLUTION = "Force conflict resolution";
    private static final String TRUE = "true";

    // Resolves plugins by name and supplies the plugin list and field mappings.
    @EJB
    private IMEPluginManagerLocal mePluginManager;

    // All reads and writes of profiles, requests and cache results go through this local EJB.
    @EJB
    private IMEEntityManagerLocal entityManager;

    // Not container-injected; both references are looked up by name when the bean instance is
    // built.
    private ISubscriptionProfileProvider rulesSubscriptionProfileProvider;
    private ITitleManager titleManager;

    

    /**
     * Initialize Rules subscription profile provider and TitleManager EJB's
     */
    public MEManager() {
	// Looked up in the constructor, so every pooled instance carries its own references before any
	// business method runs.
	rulesSubscriptionProfileProvider = (ISubscriptionProfileProvider) InjectionUtil.injectInstance(
		"cms/SubscriptionProfileProvider/local", ISubscriptionProfileProvider.class);

	titleManager = (ITitleManager) InjectionUtil.injectInstance("cms/TitleManagerProxy/local",
		ITitleManager.class);
    }



    // Resolves the title by id through the title manager, then runs the search by title; a null id
    // is rejected before any lookup.
    public boolean searchEnhancement(Collection<Long> subscriptionProfileIds, Long titleId, String workOrderRequestKey)
	    throws MetadataEnhancementException {
	if (titleId == null) {
	    throw new MetadataEnhancementException(
		    "TitleId cannot be null");
	}
	// If the title manager finds nothing, the delegated method fails with "Title cannot be null".
	return searchEnhancement(subscriptionProfileIds, titleManager.get(titleId), workOrderRequestKey);
    }


    /**
     * Search on MESubsProfiles to get enhancement.
     * 
     * @param subscriptionProfileIds
     *            ids of the profiles to search on
     * @return true if conflict resolution is required
     */
    public boolean searchEnhancement(Collection<Long> subscriptionProfileIds, Title title, String workOrderRequestKey)
	    throws MetadataEnhancementException {
	logger.debug("searchEnhancement entered");
	try {
	    // Gathers hits from every profile; as a HashSet it merges results that CacheResult's own
	    // equality treats as the same.
	    Set<CacheResult> results = new HashSet<CacheResult>();
	    boolean isConflictResolutionRequired = false;
	    String pluginName = null;
	    
	    // quick validation for null values
	    if (title == null) {
		throw new MetadataEnhancementException(
			"Title cannot be null");
	    } else if (title.getAsset() == null || !title.getAsset().getAssetType().equals(AssetType.TITLE.toString())) {
		throw new MetadataEnhancementException(
			"Title asset cannot be null and AssetType must be Title");
	    }
	    
	    // The key becomes the request key under which results are saved and later found, so a
	    // search without one is refused.
	    if (workOrderRequestKey==null || workOrderRequestKey.isEmpty()) {
		throw new MetadataEnhancementException("Undefined work order request key");
	    }

	    // if no subscription profile was provided to this method, then
	    // retrieve profiles from Rules
	    if (subscriptionProfileIds == null || subscriptionProfileIds.isEmpty()) {
		// Without caller-given ids, the rules provider picks the profiles that apply to this
		// title; if it also yields none the call fails.
		subscriptionProfileIds = rulesSubscriptionProfileProvider.getSubscriptionProfiles(title);

		if (subscriptionProfileIds == null || subscriptionProfileIds.isEmpty()) {
		    throw new MetadataEnhancementException("Undefined Subscription profiles");
		}
	    }

	    // A missing profile or plugin name aborts the whole call, and because saving happens after
	    // this loop, nothing from earlier profiles is stored.
	    for (Long profileId : subscriptionProfileIds) {
		SubscriptionProfile profile = getSubscriptionProfile(profileId);

		if (profile == null) {
		    throw new MetadataEnhancementException("Subscription profile does not exist");
		}

		pluginName = profile.getPluginName();

		if (pluginName == null || pluginName.isEmpty()) {
		    throw new MetadataEnhancementException("Subscription profile plugin is undefined");
		}

		// The search rewrites the profile's criteria with the title's values before the plugin
		// sees them.
		List<CacheResult> conflicts = search(profile, title, pluginName, workOrderRequestKey);
		// A null answer from the plugin is handled as no hits, so the counts below work on an
		// empty list.
		if (conflicts == null) {
		    conflicts = new ArrayList<CacheResult>();
		}

		// check if force conflict resolution property is set for this
		// profile
		boolean forceConflictResolution = conflicts.size() > 0 && forceConflictResolution(profile);

		// allow caller to know conflict resolution will be required
		isConflictResolutionRequired = isConflictResolutionRequired || conflicts.size() > 1
			|| forceConflictResolution;
		
		// if only one result was found, select it
		if (conflicts.size() == 1 ) {
		    // Exactly one hit is marked SELECTED automatically; two or more keep their
		    // plugin-given status and raise the flag. Example: profile A with 1 hit and no force
		    // parameter gives SELECTED and no flag; profile B with 3 hits sets the flag; a profile
		    // with 1 hit and the force parameter set to true both raises the flag and still has
		    // its single hit marked SELECTED. Once set, the flag stays true for later profiles.
		    for (CacheResult cr : conflicts) {
			cr.setStatus(CacheResultStatus.SELECTED.toString());
		    }
		}
		    
		// Hits from every profile end up in one request.
		results.addAll(conflicts);
	    }

	    // create request/cache for each search
	    if (results!=null && results.size()>0) {
		// A request row is built only when some profile found something; each result is pointed
		// back at the request before conversion so the saved entities share one parent.
		Request request = new Request();
		request.setRequestKey(workOrderRequestKey);
		request.setCacheResults(results);
		for (CacheResult cacheResult : results) {
		    cacheResult.setRequest(request);
		}
		request.setTitle(title);

		// save request
		saveRequest(request);
	    } else {
		logger.info("Search returned no results - no request/results entries created.");
	    }

	    logger.debug("Is conflict resolution required:" + isConflictResolutionRequired);
	    logger.warn("searchEnhancement exited");

	    return isConflictResolutionRequired;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new MetadataEnhancementException("searchEnhancement() failed: " + e, e);
	}
    }


    /**
     * Check if profile parameters contain Force conflict resolution property set to true
     *
     * @param profile
     * @return  true if force conflict resolution is found 
     */
    private boolean forceConflictResolution(SubscriptionProfile profile) {
	// A null profile gives false; otherwise the first parameter that matches both name and value
	// ends the scan with true, and a matching name with any other value is passed over.
	if (profile != null) {
	    for (SubscriptionProfileParam spp : profile.getParams()) {
		if (FORCE_CONFLICT_RESOLUTION.equalsIgnoreCase(spp.getName()) 
			&& TRUE.equalsIgnoreCase(spp.getValue())) {
		    return true;
		}
	    }
	}
	return false;
    }


    /**
     * Saves the request to the database
     * 
     * @param request
     * @throws MetadataEnhancementException
     */
    private void saveRequest(Request request) {
	if (request != null) {
	    MERequest meRequest = null;
	    MECacheResult meCacheResult = null;
	    MESubsProfile meSubsProfile = null;
	    /* Existing profiles by id, so that each cache result is linked
	     * to the already persisted MESubsProfile
	     */
	    Hashtable<Long, MESubsProfile> profiles = new Hashtable<Long, MESubsProfile>();
	    try {
		// All persisted profiles are loaded into a map keyed by id so each converted result can be
		// linked to the stored profile instead of the copy it carries.
		for (MESubsProfile msp: entityManager.getMeSubsProfiles()) {
		    profiles.put(msp.getId(), msp);
		}
		// Conversion of the DTO graph to entities may throw IOException, which is rewrapped below.
		meRequest = request.toMeRequest();
		for(MECacheResult mcr: meRequest.getMeCacheResults()) {
		    meCacheResult = mcr;
		    meSubsProfile = mcr.getMeSubsProfile();
		    // Only the id of the carried profile is used; the persisted instance with that id
		    // replaces it, and an id absent from the map leaves the result with no profile.
		    Long profileId = meSubsProfile.getId();
		    meSubsProfile = profiles.get(profileId);
		    meCacheResult.setMeSubsProfile(meSubsProfile);
		    meCacheResult.setMeRequest(meRequest);
		}
		// The request and its results are saved together in one call after every result is
		// relinked.
		entityManager.saveMeRequest(meRequest);
	    } catch (IOException e) {
		throw new MetadataEnhancementException(e);
	    }
	}
    }


    /**
     * 
     * @param profile
     * @return
     */
    private List<CacheResult> search(SubscriptionProfile profile, Title title, String pluginName, String workOrderRequestKey) {
	List<CacheResult> results = null;

	try {
	    // The profile's criteria supply field paths; getMetadataValues pairs each path with the
	    // title's value, and criteria whose path has no field in the title are dropped from what
	    // the plugin receives.
	    Set<SearchFieldCriteria> identifierKeys = profile.getSearchCriteria();
	    Set<SearchFieldCriteria> metadataValues = getMetadataValues(title, identifierKeys);
	    // This mutates the caller's profile object, so after the search its criteria hold values,
	    // not just fields.
	    profile.setSearchCriteria(metadataValues);
	    IMEPlugin plugin = mePluginManager.getMEPlugin(pluginName);
	    // The plugin is initialized before every search, not once per bean.
	    plugin.initialize();
	    results = plugin.search(profile);
	    if (results!=null && results.size() > 0) {
		for(CacheResult cacheResult: results) {
		    // Each hit is tied to the profile so saveRequest can later read the profile id from
		    // it.
		    cacheResult.setProfile(profile);
		}
	    }
	    return results;
	} catch (Exception e) {
	    // Logs the message and each stack frame as class, method and line at warn level, then
	    // rethrows wrapped with the original as cause.
	    logger.warn(e.getMessage() + e.getCause());
	    for (StackTraceElement s : e.getStackTrace()) {
		logger.warn(s.getClassName() + s.getMethodName() + s.getLineNumber());
	    }
	    throw new MetadataEnhancementException("Unable to search enhanced metadata", e);
	}
    }


    /**
     * 
     * @param profile
     * @param titleId
     * @param requestKey
     * @param result
     * @return
     * @throws CacheResultException
     */
    public MECacheResult toMeCacheResult(MESubsProfile profile, long titleId, String requestKey, CacheResult result)
	    throws CacheResultException {
	// A null result gives null; otherwise the entity gets the stored request found by key, when a
	// key is given, and the given profile, when not null.
	MECacheResult mcr = null;
	if (result != null) {
	    mcr = result.toMeCacheResult();
	    if (requestKey != null) {
		MERequest meRequest = entityManager.getMeRequest(requestKey);
		mcr.setMeRequest(meRequest);
	    }
	    if (profile != null) {
		mcr.setMeSubsProfile(profile);
	    }
	}
	return mcr;
    }


    /**
     * 
     * @param profile
     * @param requestKey
     * @param result
     * @return
     * @throws CacheResultException
     */
    public MECacheResult toMeCacheResult(MESubsProfile profile, String requestKey, CacheResult result)
	    throws CacheResultException {
	// Delegates with -1 as the title id.
	return toMeCacheResult(profile, -1L, requestKey, result);
    }


    /**
     * 
     * @param profileName
     * @return
     * @throws MetadataEnhancementException
     */
    public SubscriptionProfile getSubscriptionProfile(String profileName) throws MetadataEnhancementException {
	SubscriptionProfile result = null;

	// Looks up by name; returns null when no stored profile has that name, which
	// validateSubsProfile uses to detect name clashes.
	MESubsProfile meSubsProfile = entityManager.getMeSubsProfile(profileName);
	if (meSubsProfile != null) {
	    result = new SubscriptionProfile(meSubsProfile);
	}

	return result;
    }


    // Boxed-id variant, used by searchEnhancement; finds via findProfileById and returns null when
    // nothing is stored.
    public SubscriptionProfile getSubscriptionProfile(Long profileId) throws MetadataEnhancementException {
	SubscriptionProfile result = null;

	MESubsProfile meSubsProfile = entityManager.findProfileById(profileId);
	if (meSubsProfile != null) {
	    result = new SubscriptionProfile(meSubsProfile);
	}

	return result;
    }


    /**
     * 
     * @param id
     * @return
     * @throws MetadataEnhancementException
     */
    public SubscriptionProfile getSubscriptionProfile(long id) throws MetadataEnhancementException {
	// Primitive-id variant; reads through getMeSubsProfile(long) and converts with the static
	// factory.
	return SubscriptionProfile.toSubscriptionProfile(entityManager.getMeSubsProfile(id));
    }


    /**
     * 
     * @param profile
     * @throws SubsProfileValidationException
     * @throws MetadataEnhancementException
     */
    public void saveSubscriptionProfile(SubscriptionProfile profile) throws SubsProfileValidationException,
	    MetadataEnhancementException {
	// Validation runs first and throws on any problem; only a valid profile is converted and
	// saved. On failure each collected error is logged and the same exception is rethrown
	// unchanged.
	try {
	    validateSubsProfile(profile);
	    if (profile != null) {
		MESubsProfile meSubsProfile = profile.toMESubsProfile();
		entityManager.saveMeSubsProfile(meSubsProfile);
	    }
	} catch (SubsProfileValidationException spve) {
	    logger.warn("Validation failed for profile '"+(profile == null ? null : profile.getName())+"'");
	    for (String error:spve.getValidationErrors()){
		logger.warn(error);
	    }
	    throw spve;
	}
    }


    /**
     * 
     * @param id
     * @throws MetadataEnhancementException
     */
    public void deleteSubscriptionProfile(Long id) throws MetadataEnhancementException {
	// A null id is rejected, then deletion is refused while rules still reference the profile;
	// storage failures are wrapped with the original cause.
	if (id == null) {
	    throw new MetadataEnhancementException("Subscription profile id is null, delete failed");
	}
	if (profileInUseByRule(id)) {
	    throw new MetadataEnhancementException("Rules is using the subscription profile with id '" + id
		    + "', delete failed");
	}

	try {
	    entityManager.deleteMeSubsProfile(id);
	} catch (Exception e) {
	    throw new MetadataEnhancementException("deleteSubscriptionProfile() failed with: " + e, e);
	}
    }
    
    
    // Passes straight through to the rules provider.
    public Collection<ShallowRuleSet> getAllRulesUsingThisProfile (Long profileId) {
	return rulesSubscriptionProfileProvider.getAllRulesUsingThisProfile(profileId);
    }


    /**
     * Check if rules is using the profile
     * 
     * @param id
     *            id of the profile to validate
     * @return true if Rules is using this profile
     */
    private boolean profileInUseByRule(Long id) {
	logger.info("validateDeleteSubscriptionProfile() entered");
	logger.info("validating if rules is using the profile with id:" + id);
	boolean isRulesUsing = false;

	try {
	    // Rules are asked only for a stored profile, so an unknown id counts as not in use.
	    // Example: id 9 with two rule sets returned gives true.
	    MESubsProfile profile = entityManager.findProfileById(id);
	    if (profile != null) {
		Collection<ShallowRuleSet> rulesSet = rulesSubscriptionProfileProvider.getAllRulesUsingThisProfile(id);
		if (rulesSet.size() > 0) {
		    isRulesUsing = true;
		}
	    }
	} catch (Exception e) {
	    // Any failure, from storage or the rules provider, surfaces as a
	    // MetadataEnhancementException.
	    throw new MetadataEnhancementException("Exception while validating if rules is using this profile" + e, e);
	}

	logger.info("isRulesUsing:" + isRulesUsing);
	logger.info("validateDeleteSubscriptionProfile() exiting ");

	return isRulesUsing;
    }


    /**
     * Get the values from the Title object
     * 
     * @param title
     * @param identifierKeys
     * @return
     */
    private Set<SearchFieldCriteria> getMetadataValues(Title title, Set<SearchFieldCriteria> identifierKeys) {
	Asset titleAsset = title.getAsset();
	Set<SearchFieldCriteria> metadataValues = null;

	// A title with no asset or a profile with no criteria yields null rather than an empty set.
	if (titleAsset != null && identifierKeys != null) {

	    metadataValues = new HashSet<SearchFieldCriteria>();

	    for (SearchFieldCriteria identifierKey : identifierKeys) {
		String path = identifierKey.getField().getPath();
		// The asset-type path "PACKAGE/TITLE" is split into the list ["PACKAGE", "TITLE"] and
		// passed along with the field's xpath to find matching fields.
		String assetType = "PACKAGE/TITLE";
		List<Field> fields = titleAsset.getAllFieldsForXpath(Arrays.asList(assetType.split("/")), path);
		String val = null;
		if (fields != null && !fields.isEmpty()) {

		    // Only the first matching field supplies the value, so a repeated field contributes a
		    // single value to the search.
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


    // Returns null when the entity manager returns null; otherwise every stored profile is wrapped
    // as a DTO, so an empty store gives an empty list.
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


    // Adapts the profile list to the rules interface; the checked exception becomes a
    // RuntimeException because this signature declares none.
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


    /**
     * 
     * @param profile
     * @return
     * @throws SubsProfileValidationException
     * @throws MetadataEnhancementException
     */
    public boolean validateSubsProfile(SubscriptionProfile profile) throws SubsProfileValidationException,
	    MetadataEnhancementException {
	// Errors are collected rather than thrown at once, so a single exception at the end lists
	// every problem found.
	List<String> validationErrors = new ArrayList<String>();

	boolean valid = true;

	// check the profile
	if (profile != null) {
	    // Profile information check
	    String profileName = profile.getName();
	    if (profileName == null || profileName.trim().length() < 1) {
		valid = false;
		validationErrors.add("Profile Name is a required field");
	    } else {

		// -1 marks a profile not yet stored; only such profiles, with id below 1, are checked for
		// a name clash. Example: a new profile named "X" when "X" exists adds an error, while
		// stored profile 5 keeping its name skips the check.
		long profileId = -1L;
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

		if (profileId < 1L) {
		    // check for profiles with the same name
		    if (getSubscriptionProfile(profileName) != null) {
			valid = false;
			validationErrors.add("Profile named '" + profileName + "' already exists");
		    }
		}
	    }

	    String pluginName = profile.getPluginName();
	    // A blank plugin name fails here, matching the check searchEnhancement makes before
	    // searching.
	    if (pluginName == null || pluginName.trim().length() < 1) {
		valid = false;
		validationErrors.add("Plugin Name is a required field");
	    }

	    Set<SearchFieldCriteria> fieldCriteria = profile.getSearchCriteria();
	    List<String> fieldNames = new ArrayList<String>();

	    if (fieldCriteria == null || fieldCriteria.size() < 1) {
		valid = false;
		validationErrors.add("There must be at least one identifier field configured");
	    } else {
		// Names are collected first, then each criterion is counted against the full list; the
		// first name seen twice is reported and the loop stops, so at most one duplicate per
		// section is named. Example: names [a, b, a] give a count of 2 for a and the error "a is
		// duplicated".
		for (SearchFieldCriteria criteria : fieldCriteria) {
		    fieldNames.add(criteria.getField().getName());
		}

		for (SearchFieldCriteria criteria : fieldCriteria) {

		    int fieldCount = 0;

		    for (String field : fieldNames) {

			if (criteria.getField().getName().equals(field)) {
			    fieldCount = fieldCount + 1;
			}
		    }

		    if (fieldCount > 1) {
			valid = false;
			validationErrors.add(criteria.getField().getName()
				+ " is duplicated in Identifier Criteria section");
			break;
		    }
		}
	    }

	    Set<EnhancedField> enhancedFields = profile.getEnhancedFields();
	    List<String> enhancedFieldNames = new ArrayList<String>();

	    if (enhancedFields == null || enhancedFields.size() < 1) {
		valid = false;
		validationErrors.add("There must be at least one enhanced field configured");
	    } else {

		// Same duplicate count as for identifier criteria, applied to enhanced field definition
		// names.
		for (EnhancedField enhancedField : enhancedFields) {
		    enhancedFieldNames.add(enhancedField.getFieldDefinition().getName());
		}

		for (EnhancedField enhancedField : enhancedFields) {

		    int fieldCount = 0;

		    for (String field : enhancedFieldNames) {

			if (enhancedField.getFieldDefinition().getName().equals(field)) {
			    fieldCount = fieldCount + 1;
			}
		    }

		    if (fieldCount > 1) {
			valid = false;
			validationErrors.add(enhancedField.getFieldDefinition().getName()
				+ " is duplicated in Enhancement Fields section");
			break;
		    }
		}
	    }

	    // Any stored profile that rules use fails validation, so such a profile cannot be saved
	    // through saveSubscriptionProfile.
	    if (profile.getId() != null) {
		if (profileInUseByRule(profile.getId())) {
		    validationErrors.add(profile.getName() + " is currently being used by rules");
		    valid = false;
		}
	    }

	} else {
	    valid = false;
	    validationErrors.add("Profile is null");
	}

	// A true return only happens when there were no errors; otherwise the exception carries the
	// full list.
	if (!valid) {
	    throw new SubsProfileValidationException(validationErrors);
	}

	return valid;
    }


    public Collection<FieldValue<?>> getFieldValues(Long subscriptionProfileId, String fieldName, String requestKey) {
	Collection<FieldValue<?>> result = null;
	logger.info("getFieldValues(profileId="+subscriptionProfileId+", fieldName="+fieldName+", requestKey="+requestKey);
	try {
	    // The profile's enhanced fields give the declared datatype of the requested field; without
	    // a stored profile, a null argument or a matching field, the result is null.
	    MESubsProfile meSubsProfile = entityManager.findProfileById(subscriptionProfileId);
	    if (meSubsProfile != null) {
		SubscriptionProfile subscriptionProfile = SubscriptionProfile.toSubscriptionProfile(meSubsProfile);
		Set<EnhancedField> enhancedFields = subscriptionProfile.getEnhancedFields();

		if (subscriptionProfileId != null && fieldName != null && requestKey != null) {
		    FieldDefinition definition = null;
		    DataTypes datatype = null;
		    if (enhancedFields != null) {
			// With several enhanced fields of the same name, the last one seen supplies the
			// datatype.
			for (EnhancedField enhancedField: enhancedFields) {
			    if (fieldName.equals(enhancedField.getFieldDefinition().getName())) {
				definition = enhancedField.getFieldDefinition();
				datatype = definition.getDataType();
			    }
			}
		    }
		    if (datatype != null) {
			// Only results of this profile and request are read, and among them only SELECTED ones
			// give values; existing results with none selected give an empty list.
			Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(subscriptionProfileId, requestKey);
			if (meCacheResults != null) {
			    result = new ArrayList<FieldValue<?>>();
			    for (MECacheResult meCacheResult: meCacheResults) {
				if (CacheResultStatus.SELECTED.toString().equals(meCacheResult.getStatus())) {
				    Object fieldResult = null;
				    try {
					CacheResult cacheResult = CacheResult.toCacheResult(meCacheResult);
					Map<String, Object> otherMetadata = cacheResult.getOtherMetadata();
					fieldResult = otherMetadata.get(fieldName);
					if (fieldResult != null) {
					    FieldValue<?> fieldValue = null;
					    // A collection value expands into one field value per element, each
					    // converted to the declared datatype; elements that convert to null are
					    // skipped.
					    if (fieldResult instanceof Collection<?>) {
						Collection<?> fieldResultCollection = (Collection<?>) fieldResult;
						for (Object value: fieldResultCollection) {
						    fieldValue = getFieldValue(datatype, value);
						    if (fieldValue != null) {
							result.add(fieldValue);
						    }
						}
					    } else {
						fieldValue = getFieldValue(datatype, fieldResult);
						if (fieldValue != null) {
						    result.add(getFieldValue(datatype, fieldResult));
						}
					    }
					}
				    } catch (MetadataEnhancementException e) {
					// Conversion failures are rethrown with the definition, result, datatype and
					// raw value appended for diagnosis.
					String error = " definition="+definition+" selectedResult="+meCacheResult+" datatype="+datatype+" fieldResult="+fieldResult;
					logger.error(e+error);
					throw new MetadataEnhancementException(e+error);
				    }
				}
			    }
			}
		    }
		}
	    }
	    return result;
	} catch (MetadataEnhancementException mee) {
	    // Checked failures become RuntimeException since the rules-facing signature declares none.
	    throw new RuntimeException(mee);
	} catch (CacheResultException cre) {
	    throw new RuntimeException(cre);
	} 
    }


    // Each value is rendered as its class and value, for example "class ...LongFieldValue=42";
    // null values from getFieldValues give null here.
    public Collection<String> getFieldValuesAsStrings(Long profileId, String fieldName, String requestKey) {
	Collection<String> result = null;
	Collection<FieldValue<?>> fieldValues = getFieldValues(profileId, fieldName, requestKey);
	if (fieldValues != null) {
	    result = new ArrayList<String>();
	    for (FieldValue<?> fieldValue: fieldValues) {
		result.add(toString(fieldValue));
	    }
	}
	return result;
    }


    private String toString(FieldValue<?> fieldValue) {
	return fieldValue.getClass()+"="+fieldValue.getValue();
    }


    /**
     * 
     * @param datatype
     * @param value
     * @return
     */
    private FieldValue<?> getFieldValue(DataTypes datatype, Object value) {
	// Works on the value's string form; a blank string yields null for every type except STRING,
	// which keeps it, so "  " becomes a StringFieldValue of two spaces.
	Object o = null;
	if (value != null) {
	    String val = null;
	    if (value instanceof String) {
		val = (String) value;
	    } else {
		val = value+"";
	    }
	    if (val.trim().length() >0 || datatype.equals(DataTypes.STRING)) {
		try {
		    switch (datatype) {
		    case LONG:
			// "42" gives 42, while "1.0" fails to parse as a long and is reported below.
			o = new LongFieldValue(Long.parseLong(val));
			break;
		    case FLOAT:
			o = new FloatFieldValue(Float.parseFloat(val));
			break;
		    case BOOLEAN:
			// Boolean parsing never fails: only "true", in any case, gives true and anything else
			// gives false.
			o = new BooleanFieldValue(Boolean.parseBoolean(val));
			break;
		    case STRING:
			o = new StringFieldValue(val);
			break;
		    case DATE:
			// Parsed with the default SimpleDateFormat pattern of the JVM's default locale, so
			// text in another format throws ParseException.
			o = new DateFieldValue(new SimpleDateFormat().parse(val));
			break;
		    case TIME:
			o = new TimeFieldValue(val);
			break;
		    }
		} catch (IllegalArgumentException e) {
		    String error = "Conversion failed for defined datatype value: datatype=" + datatype + " value=" + value + " cause:"
			    + e.getCause() + " - " + e;
		    logger.error(error);
		    throw new MetadataEnhancementException(error, e);
		} catch (ParseException e) {
		    String error = "Conversion failed for defined datatype value: datatype=" + datatype + " value=" + value + " cause:"
			    + e.getCause() + " - " + e;
		    logger.error(error);
		    throw new MetadataEnhancementException(error, e);
		}
	    }
	}
	return (FieldValue<?>)o;
    }


    public Set<CacheResult> getConflictsToResolve(Long profileId, String requestKey) throws MetadataEnhancementException {
	Set<CacheResult> conflicts = null;

	// Wraps every stored result of the profile and request, whatever its status.
	Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(profileId, requestKey);

	if (meCacheResults != null) {
	    conflicts = new HashSet<CacheResult>();
	    for (MECacheResult meCacheResult : meCacheResults) {
		conflicts.add(new CacheResult(meCacheResult));
	    }
	}

	return conflicts;
    }


    /**
     * 
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public Set<SubscriptionProfile> getProfilesInConflict(String requestKey) throws MetadataEnhancementException {
	Set<SubscriptionProfile> result = null;
	// Profiles are returned only while the request still needs a choice; otherwise the result is
	// null.
	if (requiresConflictResolution(requestKey)) {
	    result = toSubscriptionProfile(entityManager.getMeSubsProfiles(entityManager.getMeCacheResults(requestKey)));
	}
	return result;
    }


    /**
     * 
     * @param meSubscriptionProfiles
     * @return
     */
    private Set<SubscriptionProfile> toSubscriptionProfile(Set<MESubsProfile> meSubscriptionProfiles) {
	Set<SubscriptionProfile> result = null;
	// A null input gives null; otherwise each entity is wrapped, and equal DTOs merge in the set.
	if (meSubscriptionProfiles!=null) {
	    result = new HashSet<SubscriptionProfile>();
	    for (MESubsProfile meSubscriptionProfile : meSubscriptionProfiles) {
		result.add(new SubscriptionProfile(meSubscriptionProfile));
	    }
	}
	return result;
    }


    /**
     * Get all conflict for request
     * 
     * @param requestKey
     * @return
     * @throws MetadataEnhancementException
     */
    public Hashtable<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(String requestKey)
	    throws MetadataEnhancementException {
	Hashtable<SubscriptionProfile, Set<CacheResult>> result = null;

	// A null key gives null and a request with no results gives an empty table.
	if (requestKey != null) {
	    result = new Hashtable<SubscriptionProfile, Set<CacheResult>>();
	    Set<MECacheResult> requestResults = entityManager.getMeCacheResults(requestKey);
	    if (requestResults != null) {
		for (MECacheResult requestResult : requestResults) {
		    // A new DTO is built per result; grouping depends on SubscriptionProfile equality so
		    // results of the same stored profile share one key.
		    SubscriptionProfile profile = new SubscriptionProfile(requestResult.getMeSubsProfile());
		    Set<CacheResult> profileResult = result.get(profile);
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


    public List<String> getAllPlugins() {
	logger.debug("Entering getAllPlugins()");
	List<String> pluginsList = new ArrayList<String>();

	// Returns the names of all loaded plugins, for example for choosing a profile's plugin.
	Set<JPFPlugin> plugins = mePluginManager.getJPFPlugins();

	for (JPFPlugin plugin : plugins) {
	    pluginsList.add(plugin.getName());
	}

	logger.debug("Plugins Name List: " + pluginsList.toString());
	logger.debug("Exting getAllPlugins()");
	return pluginsList;
    }


    /**
     * Returns the ECMF metadata field to Rules field mapping for the plugin.
     */
    public HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName) {
	// A null or empty plugin name gives null instead of asking the plugin manager.
	if (pluginName != null && !pluginName.isEmpty()) {
	    return mePluginManager.getECMFFieldMappings(pluginName);
	}
	return null;
    }


    /**
     * Convert Title to String
     * 
     * @param title
     * @return
     * @throws IOException
     */
    public String toString(Title title) throws IOException {
	String result = null;

	// Java serialization followed by Base64 text; a title graph that is not serializable throws
	// NotSerializableException, an IOException.
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	ObjectOutputStream oos = new ObjectOutputStream(bos);
	oos.writeObject(title);
	oos.flush();
	oos.close();
	result = DatatypeConverter.printBase64Binary(bos.toByteArray());

	return result;
    }


    /**
     * Convert String to Title
     * 
     * @param title
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public Title toTitle(String title) throws IOException, ClassNotFoundException {
	Title result = null;

	// Reverses toString(Title); text not produced that way fails with an IOException, and a class
	// missing locally raises ClassNotFoundException.
	ByteArrayInputStream bis = new ByteArrayInputStream(DatatypeConverter.parseBase64Binary(title));
	ObjectInputStream ois = new ObjectInputStream(bis);
	result = (Title) ois.readObject();
	ois.close();

	return result;
    }





    /**
     * 
     * @param requestKey
     * @return
     */
    public boolean requestExists(String requestKey) {
	return entityManager.meRequestExists(requestKey);
    }


    /**
     * Return Request from requestKey
     */
    public Request getRequest(String requestKey) {
	// Returns null for an unknown key; otherwise rebuilds the DTO graph from the stored request.
	MERequest meRequest = entityManager.getMeRequest(requestKey);
	if (meRequest == null) {
	    return null;
	}
	Request request = new Request(meRequest);
	// Caches one DTO per profile entity so results sharing a profile also share one
	// SubscriptionProfile instance.
	HashMap<MESubsProfile, SubscriptionProfile> profiles = new HashMap<MESubsProfile, SubscriptionProfile>();
	if (meRequest.getMeCacheResults()!=null) {
	    Set<CacheResult> cacheResults = new HashSet<CacheResult>();
	    request.setCacheResults(cacheResults);
	    for (MECacheResult meCacheResult: meRequest.getMeCacheResults()) {
		MESubsProfile meSubsProfile = meCacheResult.getMeSubsProfile();
		CacheResult cacheResult = new CacheResult(meCacheResult);
		if (profiles.get(meSubsProfile)!=null) {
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


    /**
     * Return the cache results of the named profile for the request
     */
    public List<CacheResult> getMetadataEnhancements(String subscriptionProfileName, String requestKey)
	    throws MetadataEnhancementException {
	List<CacheResult> results = null;

	// Null unless both arguments are given and the named profile exists; results are returned
	// whatever their status.
	if (subscriptionProfileName != null && requestKey != null) {
	    MESubsProfile profile = entityManager.getMeSubsProfile(subscriptionProfileName);

	    if (profile != null) {
		Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(profile.getId(), requestKey);

		if (meCacheResults != null) {
		    results = new ArrayList<CacheResult>();
		    for (MECacheResult meCacheResult : meCacheResults) {
			results.add(new CacheResult(meCacheResult));
		    }
		}
	    }
	}
	return results;
    }


    /**
     * Get all profiles involved in result for Request
     * 
     * @param requestKey
     *            request
     * @return
     * @throws MetadataEnhancementException
     */
    public Collection<SubscriptionProfile> getResultProfiles(String requestKey) throws MetadataEnhancementException {
	Collection<SubscriptionProfile> result = null;
	// Collects the distinct profiles that produced results for the request and wraps each as a
	// DTO.
	Set<MESubsProfile> meSubsProfiles = entityManager.getMeSubsProfiles(entityManager
		.getMeCacheResults(requestKey));
	if (meSubsProfiles != null) {
	    result = new HashSet<SubscriptionProfile>();
	    for (MESubsProfile meSubsProfile : meSubsProfiles) {
		result.add(new SubscriptionProfile(meSubsProfile));
	    }
	}
	return result;
    }


    /**
     * Get all profileIds for the request
     * 
     * @param requestKey
     *            request
     * @return
     * @throws MetadataEnhancementException
     */
    public Collection<Long> getResultProfileIds(String requestKey) throws MetadataEnhancementException {
	return entityManager.getMeCacheResultsProfileIds(requestKey);
    }



    public boolean requiresConflictResolution(Long profileId, String requestKey) throws MetadataEnhancementException {
	Set<MECacheResult> meCacheResults = entityManager.getMeCacheResults(profileId, requestKey);

	// True only when there are two or more results and every one is AVAILABLE or has no status;
	// any other status means a choice was already recorded. Example: three AVAILABLE gives true,
	// two AVAILABLE plus one SELECTED gives false, and a single result gives false.
	if (meCacheResults != null && meCacheResults.size() > 1) {
	    for (MECacheResult meCacheResult : meCacheResults) {
		if (meCacheResult.getStatus() != null
			&& !CacheResultStatus.AVAILABLE.toString().equals(meCacheResult.getStatus())) {
		    return false;
		}
	    }
	    return true;
	}
	return false;
    }


    public boolean requiresConflictResolution(String requestKey) throws MetadataEnhancementException {
	// The request needs a choice as soon as one of its profiles does.
	Collection<Long> profileIds = entityManager.getMeCacheResultsProfileIds(requestKey);
	if (profileIds != null) {
	    for (Long profileId : profileIds) {
		if (requiresConflictResolution(profileId, requestKey)) {
		    return true;
		}
	    }
	}
	return false;
    }


    public void deleteRequest(String requestKey) throws MetadataEnhancementException {
	try {
	    // Storage failures are wrapped with the key in the message.
	    entityManager.deleteMeRequest(requestKey);
	} catch (Exception e) {
	    throw new MetadataEnhancementException("deleteRequest(" + requestKey + ") failed with exception: " + e, e);
	}
    }


    public TitleSummary getRequestTitleSummary(String requestKey) throws MetadataEnhancementException {
	// Same result as getRequestTitle.
	return getRequestTitle(requestKey);
    }


    public TitleSummary getRequestTitle(String requestKey) throws MetadataEnhancementException {
	logger.debug("Entering getRequestTitle()");
	TitleSummary titleSummary = null;
	// Reads the stored serialized title of the request, takes its first TITLE asset and reads the
	// four summary fields from it.
	MERequest request = entityManager.getMeRequest(requestKey);
	try {
	    if (request == null) {
		throw new MetadataEnhancementException("No Title found for the request");
	    }
	    String serializedTitle = request.getTitle();
	    Title title = toTitle(serializedTitle);
	    List<Asset> assets = title.getAssets("TITLE");
	    // A title with no TITLE asset yields null instead of a summary.
	    if (assets == null || assets.isEmpty()) {
		return null;
	    }
	    Asset titleAsset = assets.get(0);
	    String titleName = getTitleFieldValue(titleAsset,TITLE_NAME_XPATH);
	    String year = getTitleFieldValue(titleAsset,TITLE_YEAR_XPATH);
	    String type = getTitleFieldValue(titleAsset,TITLE_TYPE_XPATH);
	    String actors = getTitleFieldValue(titleAsset,TITLE_ACTOR_DISPLAYNAME_XPATH);
	    titleSummary = new TitleSummary(titleName, year, type, actors);
	} catch (Exception e) {

	    // A missing request, a deserialization error or any other failure is reported with this
	    // same message, without the original cause.
	    throw new MetadataEnhancementException("No Title found for the request");
	}
	logger.debug(titleSummary.toString());
	logger.debug("Exiting getRequestTitle()");
	return titleSummary;
    }


    /**
     * 
     * @param titleAsset
     * @param fieldName
     * @return
     */
    private String getTitleFieldValue(Asset titleAsset, String fieldName) {
	// Returns null when the asset has no field at that path.
	Field field = titleAsset.getField(fieldName);
	if (field == null) {
	    return null;
	}
	return field.getValue();
    }


    /**
     * updating single status for the requestKey, subId, and cacheId
     */
    public void updateMeCacheResultStatus(String requestKey, Long subscriptionProfileId, Long meCacheResultId, String status)
   	    throws MetadataEnhancementException {
	logger.debug("Exiting updateMeCacheResultStatus()");

	// A missing or empty key is rejected; an unknown key changes nothing.
	if (requestKey == null || requestKey.isEmpty()) {
	    throw new MetadataEnhancementException("Can not update cache, null request key");
	}

	logger.debug("updating status for: " + "requestKey:" + requestKey + " SubscriptionProfileId: " + subscriptionProfileId + "  CacheResultId: " + meCacheResultId + " Status:" + status);

	try {
	    MERequest meRequest = entityManager.getMeRequest(requestKey);

	    if (meRequest != null) {

		Set<MECacheResult> updatedCache = new HashSet<MECacheResult>();
		Set<MECacheResult> results = meRequest.getMeCacheResults();

		if (results != null) {
		    for (MECacheResult cache : results) {
			// Only results of the given profile change. An IGNORED status marks all of them
			// ignored; otherwise the named result takes the status and its siblings return to
			// AVAILABLE. Example: profile 7 with results 1, 2 and 3 and a call with result 2 and
			// SELECTED leaves 2 SELECTED and 1 and 3 AVAILABLE.
			if (subscriptionProfileId!= null && subscriptionProfileId.equals(cache.getMeSubsProfile().getId())) {
			    if (status != null && CacheResultStatus.IGNORED.toString().equals(status)) {
				cache.setStatus(status);
			    } else if (meCacheResultId!=null && meCacheResultId.equals(cache.getId())) {
				cache.setStatus(status);
			    } else {
				cache.setStatus(CacheResultStatus.AVAILABLE.toString());
			    }
			}
			// Every result, changed or not, is relinked to the request and collected; the
			// request's set is then cleared and refilled with these entities before the update is
			// stored.
			cache.setMeRequest(meRequest);
			updatedCache.add(cache);
		    }
		}
		meRequest.getMeCacheResults().clear();
		meRequest.getMeCacheResults().addAll(updatedCache);
		entityManager.updateMeRequest(meRequest);
		logger.debug("updateMeCacheResultStatus(" + requestKey + ") success");
	    }
	} catch (Exception e) {
	    throw new MetadataEnhancementException("updateMeCacheResultStatus(" + requestKey + ") failed with exception: " + e, e);
	}

	logger.debug("Exiting updateMeCacheResultStatus()");
    }


    /**
     * Sets the given status on all cache results of the request.
     */
    public void updateMeCacheResultStatus(String requestKey, String status) throws MetadataEnhancementException {
	logger.debug("Exiting updateMeCacheResultStatus()");
	// Both key and status must be present; unlike the per-profile variant, every result of the
	// request gets the same status whatever its profile.
	if (requestKey == null || requestKey.isEmpty()) {
	    throw new MetadataEnhancementException("Can not update cache, null request key");
	}
	if (status == null || status.isEmpty()) {
	    throw new MetadataEnhancementException("Can not set null status in cache for request key(" + requestKey + ")");
	}

	logger.debug("updating status for: " + "requestKey:" + requestKey + "  Status:" + status);

	try {
	    MERequest meRequest = entityManager.getMeRequest(requestKey);
	    if (meRequest != null) {
		Set<MECacheResult> updatedCache = new HashSet<MECacheResult>();
		Set<MECacheResult> results = meRequest.getMeCacheResults();
		if (results != null) {
		    for (MECacheResult cache : results) {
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
	} catch (Exception e) {
	    throw new MetadataEnhancementException("updateMeCacheResultStatus(" + requestKey + ") failed with exception: " + e, e);
	}

	logger.debug("Exiting updateMeCacheResultStatus()");
    }

    /**
     * <p/>
     * Determine which profile parameters are supported by the given plugin
     * implementation
     * <p/>
     *
     * @param pluginName name of the plugin
     * @return the list of profile parameters
     */
    public Set<String> getPluginProfileParameters(String pluginName) {
	// Lists the profile parameter names the named plugin accepts.
	IMEPlugin plugin = mePluginManager.getMEPlugin(pluginName);
	return plugin.getSupportedProfileParams();
    }
}
