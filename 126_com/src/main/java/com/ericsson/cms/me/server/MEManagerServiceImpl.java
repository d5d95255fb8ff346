/*
 * Server side of the subscription profile RPC service: the service methods forward to a local
 * manager looked up by name in the constructor, convert the returned data objects into client
 * model types through ObjectConverter and return them. Most list methods turn a null collection
 * from the manager into an empty list, a missing single profile or title comes back as null, and
 * getProfilePluginParams passes the manager's set through unchanged. Manager exceptions from
 * saving and deleting are rethrown as NeptuneException or ValidationException. Conflict results
 * are sorted by ranking and then id, and a delete is refused as a whole when any selected profile
 * is used by a rule.
 */
package com.ericsson.cms.me.server;

import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiFieldDefinition;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.ericsson.cms.me.client.rpc.IMEManagerService;
import com.ericsson.cms.me.exception.MetadataEnhancementException;
import com.ericsson.cms.me.exception.SubsProfileValidationException;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class MEManagerServiceImpl implements
		IMEManagerService,NeptuneRemoteService {
	private static final Logger logger = Logger
			.getLogger(MEManagerServiceImpl.class);
	
	/**
	 * Set once in the constructor, and every data method below delegates to it.
	 */
	private IMEManagerLocal meManager;

		
	public MEManagerServiceImpl() {
		// Looked up once per service instance under a fixed name, then cast to the requested
		// interface.
		meManager = (IMEManagerLocal)InjectionUtil.injectInstance("cms/MEManager/local", IMEManagerLocal.class);
	}

	/**
	 * Relative path under which this remote service is registered.
	 */
	public String getRelativePath() {
		return "service/me/meManagerService";
	}

	public Class<?> getServiceImplementation() {
		return getClass();
	}

	/**
	 * Get the list of Subscription Profiles for display on the UI
	 */
	@Override
	public SubscriptionProfileSearchResult getSubscriptionProfileList()
			throws NeptuneException {	

		logger.debug("Entering getSubscriptionProfileList()");

		List<UiSubscriptionProfile> subscriptionProfileList = new ArrayList<UiSubscriptionProfile>();	
		
		List<SubscriptionProfile> profiles = meManager.getMESubscriptionProfiles();		
		// A null list from the manager yields an empty result with count 0 rather than null.
		if(profiles != null){
		for(SubscriptionProfile profile : profiles) {
		    subscriptionProfileList.add(ObjectConverter.createUiSubscriptionProfile(profile));
		    }
		}
	
		logger.debug("SubscriptionProfileList count:"+subscriptionProfileList.size());
		
		logger.debug("Exiting getSubscriptionProfileList()");
		
		// The count equals the list size, because the whole list is returned in one piece.
		return new SubscriptionProfileSearchResult(subscriptionProfileList, subscriptionProfileList.size());
	}
	
    /**
     * Get Subscription Profile to return the bean to UI
     */
    @Override
    public UiSubscriptionProfile getSubscriptionProfile(long id ) {
        SubscriptionProfile profile = meManager.getSubscriptionProfile(id);
        
        // Returns null when the manager has no profile with this id.
        if (profile != null) {
            return ObjectConverter.createUiSubscriptionProfile(profile);
        }
        
          return null;
    }

	/**
	 * Save the Subsription profile
	 */
	@Override
	public void saveSubscriptionProfile(UiSubscriptionProfile uiProfile) throws NeptuneException {

		// The plugin's field mappings are fetched first because the converter needs them to build
		// the server-side profile.
		HashMap<String,Set<Fields>> fieldMappings = meManager.getECMFFieldMappings(uiProfile.getPluginName());		
		SubscriptionProfile profile = null;
		profile = ObjectConverter.createSubscriptionProfile(uiProfile, fieldMappings);
		try{
			meManager.saveSubscriptionProfile(profile);			
		}catch (MetadataEnhancementException e){
			throw new NeptuneException("Unable to save subscription profile, " + e);
		} catch(SubsProfileValidationException se) {
		    // Validation failures are rethrown with the same error list, so the client receives
		    // each message.
		    ValidationException ve =
	                new ValidationException(se.getValidationErrors());
		    throw ve;
		}
		
	}
	
	/**
	 * Get the list of plugins
	 */
	 @Override
	 public List<String> getPluginsList(){
		logger.debug("Entering getPluginsList()");	
		List<String> pluginsList = new ArrayList<String>();
		// The manager result is cast to a list of names, and null becomes an empty list.
		List<String> plugins = (List<String>) meManager.getAllPlugins();
		if(plugins != null) {
		    pluginsList.addAll(plugins);
		}
		logger.debug("Plugin Names List: "+ pluginsList.toString());

		logger.debug("Exiting getPluginsList()");
	    return pluginsList;
	 }
	 
	
	 /**
     * Get list of ECMF specific fields for a plugin
     */
    @Override
    public List<UiEnhancedField> getEnhancedFields(String pluginName){
        logger.debug("Entering getEnhancedFields()");	
        List<UiEnhancedField> enhanceFields =  new ArrayList<UiEnhancedField>();
        HashMap<String,Set<Fields>> mappings = meManager.getECMFFieldMappings(pluginName);
        if(mappings != null) {
            // The mapping keys are dropped: every field of every set becomes one UiEnhancedField,
            // so a field found under two keys appears twice, and the order follows the map's
            // iteration.
            Iterator<java.util.Map.Entry<String, Set<Fields>>> fields = mappings.entrySet().iterator();
            while(fields.hasNext()){
                Map.Entry mEntry = (Map.Entry) fields.next();
                Set<Fields> fieldSet = (Set<Fields>) mEntry.getValue();
                for(Fields field : fieldSet){
                    UiEnhancedField uiField = new UiEnhancedField();
                    UiFieldDefinition uiFieldDef = new UiFieldDefinition();
                    uiFieldDef.setName(field.getName() );
                    uiFieldDef.setPath(field.getPath());
                    uiFieldDef.setDisplay(field.isDisplay());
                    uiField.setFieldDefinition(uiFieldDef);
                    enhanceFields.add(uiField);
                }
            }
        }
        logger.debug("Exiting getEnhancedFields()");
        return enhanceFields;
    }
    
    /*
     * Get list of profiles to deconflict
     */
    @Override
    public List<UiSubscriptionProfile> getProfilesToDeconflict(String requestKey){
        logger.debug("Entering getProfilesToDeconflict()");
        List<UiSubscriptionProfile> profilesToDeconflictList =  new ArrayList<UiSubscriptionProfile>();
        // The returned list follows the set's iteration order.
        Set<SubscriptionProfile> profiles = (Set<SubscriptionProfile>)meManager.getResultProfiles(requestKey);
        if(profiles != null) {
            for(SubscriptionProfile profile :profiles) {
                profilesToDeconflictList.add(ObjectConverter.createUiSubscriptionProfile(profile));
            }
        }
        
        logger.debug("Exiting getProfilesToDeconflict()");
        return profilesToDeconflictList;
    }
    
    /**
     * Get list of results that needs to be resolved
     */
    @Override
    public List<UiCacheResult> getConflictsToResolve(Long profileId,String requestKey){
        
        logger.debug("Entering getConflictsToResolve()");
    
        List<UiCacheResult> uiCacheResultList =  new ArrayList<UiCacheResult>();
        // Each cached result for this profile and request becomes one UiCacheResult before
        // sorting.
        Set<CacheResult> results = meManager.getConflictsToResolve(profileId,requestKey);
        
        if(results != null){
            for(CacheResult result : results) {
                uiCacheResultList.add(ObjectConverter.createUiCacheResult(result));
            }
        }
        
        // ordering the list by ranking, then by id
        Collections.sort(uiCacheResultList,new Comparator<UiCacheResult> () {
            @Override
            public int compare(UiCacheResult result1,UiCacheResult result2) {
                // Example: ranking 1 with id 9 sorts before ranking 2 with id 3; between two
                // results of ranking 2, id 3 comes before id 7.
                if (result1.getRanking() < result2.getRanking()) {
                    return -1;
                }
           
                if (result1.getRanking() > result2.getRanking()) {
                    return 1;
                }
    
                if (result1.getId() < result2.getId()) {
                    return -1;
                }
    
                if (result1.getId() > result2.getId()) {
                    return 1;
                }
                
                // Equal ranking and equal id compare as equal, and the sort keeps such results in
                // their existing order.
                return 0;
            }
        });
        
        logger.debug(uiCacheResultList.size());
        
        logger.debug("Exiting getConflictsToResolve()");
        
        return uiCacheResultList;
    }
    
    /**
     * Get the original Request title information
     */
    @Override
    public UiTitle getOriginalTitle(String requestKey){
        logger.debug("Entering getOriginalTitle()");
        UiTitle uiTitle = null;
        // Null when no title exists for the key; otherwise title, year, type and actors are copied
        // into a UiTitle.
        TitleSummary meTitle = meManager.getRequestTitle(requestKey);
        if(meTitle !=null) {
            uiTitle = new UiTitle(meTitle.getTitle(),meTitle.getYear(),meTitle.getType(),meTitle.getActors());
        }
        // String.valueOf logs the text null when no title was found.
        logger.debug(String.valueOf(uiTitle));
        logger.debug("Exiting getOriginalTitle()");
        return uiTitle;
    }
    
    /**
     * Updates the MeCacheStatus for a particular request key, profileId and cache result.
     */
    @Override
    public void updateCacheResultStatus(String requestKey,Long profileId,Long meCacheResultId,String status){
        logger.debug("Entering updateCacheResultStatus()");
        // Targets one cached result of one profile; the overload below passes only the request key
        // and status.
        meManager.updateMeCacheResultStatus(requestKey,profileId,meCacheResultId,status);
        logger.debug("Exiting updateCacheResultStatus()");
    }
    
    /**
     * Updates the MeCacheStatus for a particular request key.
     */
    @Override
    public void updateCacheResultStatus(String requestKey,String status){
        logger.debug("Entering updateCacheResultStatus()");
        meManager.updateMeCacheResultStatus(requestKey,status);
        logger.debug("Exiting updateCacheResultStatus()");
    }
    
    /**
     * Check whether a profile still requires conflict resolution
     */
    @Override
    public Boolean isProfileResolved(Long profileId,String requestKey){
        return meManager.requiresConflictResolution(profileId, requestKey);
    }
    
    /**
     * Check whether conflict still exists
     */
    @Override
    public Boolean requiresConflictResolution(String requestKey){
        // Passes the manager's answer for the whole request key straight back.
        return meManager.requiresConflictResolution(requestKey);
    }
    
@Override
    public Boolean deleteSubscriptionProfiles(List<UiSubscriptionProfile> list) throws NeptuneException {
        logger.debug("Entering deleteSubscriptionProfiles()");
        // Every selected profile is checked before any is deleted, so a rule reference on one
        // profile leaves all of them in place.
        try {
            // Validate if the profile is used by Conflict Resolution Rules
            List<String> validationErrors = validateDelete(list);
            if(validationErrors.size()>0) {
                // ValidationException is not caught by the handler below, so it reaches the caller
                // unchanged.
                throw new ValidationException(validationErrors);
            }
                for (UiSubscriptionProfile uiSubscriptionProfile : list) {
                    
                    // Deletes run one at a time, and the first MetadataEnhancementException stops
                    // the loop.
                    meManager.deleteSubscriptionProfile(uiSubscriptionProfile.getKey());
                }
            
        } catch (MetadataEnhancementException e) {

            throw new NeptuneException (e.getLocalizedMessage());
        }
        logger.debug("Exiting deleteSubscriptionProfiles()");
        return true;
        
    }
    
    /**
     * Builds one message per profile that a rule uses; for example profile 5 used by rules A and B
     * gives [Profile Id:5] [Rules: A, B], and profiles without rules add nothing, so an empty list
     * allows the delete.
     */
    private List<String> validateDelete(List<UiSubscriptionProfile> list) throws ValidationException {
        // Validate if the profile is used by Conflict Resolution Rules
        List<String> validationErrors = new ArrayList<String>();
        
        for (UiSubscriptionProfile uiSubscriptionProfile : list) {
            StringBuilder errorMsg = new StringBuilder();
            List<String> rules = getAllRulesUsingThisProfile(uiSubscriptionProfile.getKey());            
            if(rules !=null && rules.size() > 0) {
                
                errorMsg.append("[Profile Id:" + uiSubscriptionProfile.getKey() + "]");
                errorMsg.append(" [Rules: ");
                for (String rule : rules) {
                    errorMsg.append(rule + ", ");
                }
                // Removes the comma and space after the last rule name, which relies on at least
                // one rule having been appended, as the size check ensures.
                errorMsg.setLength(errorMsg.length() - 2);
                errorMsg.append("]");
                validationErrors.add(errorMsg.toString());

            }
        }
        return validationErrors;
    }
    
    /**
     * Retrieves the names of all rules that use a given profile
     * @param profileId
     * @return 
     */
    private List<String> getAllRulesUsingThisProfile(Long profileId) {
        List<String> rulesList = new ArrayList<String>();
        // Only the rule name is kept from each ShallowRuleSet, and a null collection gives an
        // empty list.
        Collection<ShallowRuleSet> rulesSet = meManager.getAllRulesUsingThisProfile(profileId);
        if(rulesSet != null) {
            for (ShallowRuleSet rule : rulesSet) {
                rulesList.add(rule.ruleName);
            }
        }
        return rulesList;
    }

    @Override
    public Set<String> getProfilePluginParams (String pluginName) {
        // The manager's set is returned as it is, with no null check.
        Set<String> paramsSet = meManager.getPluginProfileParameters(pluginName);
        return paramsSet;
    }
}
