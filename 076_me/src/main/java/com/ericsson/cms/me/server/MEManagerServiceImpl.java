/*
 * Server-side remote service that turns calls from the metadata enhancement UI into calls on an
 * injected manager and converts the manager's DTOs into UI model objects, mostly through
 * ObjectConverter. Whenever a subscription profile is returned, each of its enhanced fields is
 * marked with the sorted names of the rules that reference that field. Manager exceptions are
 * rethrown as NeptuneException, or as ValidationException when they carry validation errors.
 * Deletion validates every requested profile first, so nothing is deleted if any profile is still
 * used by a rule. The only shared state is the injected manager and the logger; no call order
 * between methods is required.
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
import com.ericsson.cms.me.server.util.UIPropertyReader;
import com.ericsson.cms.me.service.Fields;
import com.ericsson.cms.me.service.IMEManagerLocal;
import com.ericsson.cms.me.service.dto.CacheResult;
import com.ericsson.cms.me.service.dto.SubscriptionProfile;
import com.ericsson.cms.me.service.dto.TitleSummary;
import com.ericsson.rules.fieldprovider.metadataenhancement.RuleSetSubscriptionProfile;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.log4j.Logger;

public class MEManagerServiceImpl implements IMEManagerService, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(MEManagerServiceImpl.class);

    /**
     * Resolved once per service instance from InjectionUtil under the name cms/MEManager/local;
     * every public method delegates to this manager.
     */
    private final IMEManagerLocal meManager = InjectionUtil.injectInstance("cms/MEManager/local",
                                                    IMEManagerLocal.class);

    /**
     * Path that this service reports through NeptuneRemoteService.
     */
    public String getRelativePath() {
        return "service/me/meManagerService";
    }

    /**
     * Reports the runtime class, so a subclass would report itself rather than this class.
     */
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    @Override
    public SubscriptionProfileSearchResult getSubscriptionProfileList() throws NeptuneException {
        logger.debug("Entering getSubscriptionProfileList()");
        List<UiSubscriptionProfile> subscriptionProfileList = new ArrayList<UiSubscriptionProfile>();

        // A null list from the manager gives an empty result with a count of 0 rather than an
        // error.
        List<SubscriptionProfile> profiles = meManager.getMESubscriptionProfiles();
        if (profiles != null) {
            for (SubscriptionProfile profile : profiles) {
                UiSubscriptionProfile uiProfile = ObjectConverter.createUiSubscriptionProfile(profile);
                Set<UiEnhancedField> enhancedFields = uiProfile.getEnhancedFields();
                // getAllRulesUsingThisField fetches the profile's rules from the manager again for
                // every field, so a profile with five enhanced fields costs five rule lookups.
                for(UiEnhancedField enhancedField : enhancedFields) {
                    List<String> rulesList = getAllRulesUsingThisField(enhancedField.getFieldDefinition().getName(),
                                                                            profile.getId());
                    // Only fields that at least one rule references are flagged; the other fields
                    // keep whatever the converter set.
                    if(rulesList.size() >= 1) {
                        enhancedField.getFieldDefinition().setInUsedByRule(true);
                        enhancedField.getFieldDefinition().setRulesUsingThisField(rulesList);
                    }
                }
                subscriptionProfileList.add(uiProfile);
            }
        }

        logger.debug("SubscriptionProfileList count:" + subscriptionProfileList.size());
        logger.debug("Exiting getSubscriptionProfileList()");
        // The count passed is the list size; no paging is applied here.
        return new SubscriptionProfileSearchResult(subscriptionProfileList, subscriptionProfileList.size());
    }

    @Override
    public UiSubscriptionProfile getSubscriptionProfile(long id) {
        // An unknown id returns null instead of throwing.
        SubscriptionProfile profile = meManager.getSubscriptionProfile(id);
        if (profile != null) {
            UiSubscriptionProfile uiProfile = ObjectConverter.createUiSubscriptionProfile(profile);
            Set<UiEnhancedField> enhancedFields = uiProfile.getEnhancedFields();
            // Applies the same rule-usage marking as getSubscriptionProfileList, keyed by the
            // DTO's id.
            for(UiEnhancedField enhancedField : enhancedFields) {
                List<String> rulesList = getAllRulesUsingThisField(enhancedField.getFieldDefinition().getName(),
                                                                            profile.getId());
                if(rulesList.size() >= 1) {
                    enhancedField.getFieldDefinition().setInUsedByRule(true);
                    enhancedField.getFieldDefinition().setRulesUsingThisField(rulesList);
                }
            }
            return uiProfile;
        }
        return null;
    }

    @Override
    public UiSubscriptionProfile saveSubscriptionProfile(UiSubscriptionProfile uiProfile)
                                                            throws NeptuneException {
        UiSubscriptionProfile returnUiProfile = null;
        // The plugin's field mappings are passed to ObjectConverter to build the DTO; this happens
        // outside the try, so exceptions raised here are not wrapped.
        HashMap<String, Set<Fields>> fieldMappings = meManager.getECMFFieldMappings(uiProfile.getPluginName());
        SubscriptionProfile profile = ObjectConverter.createSubscriptionProfile(uiProfile, fieldMappings);
        try {
            meManager.saveSubscriptionProfile(profile);
            // After the save, the profile is reloaded by name instead of reusing the input, so the
            // name must identify the saved profile.
            returnUiProfile = ObjectConverter.createUiSubscriptionProfile(meManager.getSubscriptionProfile(profile.getName()));
            Set<UiEnhancedField> enhancedFields = returnUiProfile.getEnhancedFields();
            for(UiEnhancedField enhancedField : enhancedFields) {
                List<String> rulesList = getAllRulesUsingThisField(enhancedField.getFieldDefinition().getName(),
                                                                        returnUiProfile.getKey());
                if(rulesList.size() >= 1) {
                    enhancedField.getFieldDefinition().setInUsedByRule(true);
                    enhancedField.getFieldDefinition().setRulesUsingThisField(rulesList);
                }
            }
            return returnUiProfile;
        } catch (MetadataEnhancementException e) {
            // The client receives only the exception's string form inside a NeptuneException.
            throw new NeptuneException("Unable to save subscription profile, " + e);
        } catch (SubsProfileValidationException e) {
            // The manager's validation errors are passed on unchanged, so the client sees each
            // individual message.
            ValidationException ve = new ValidationException(e.getValidationErrors());
            throw ve;
        }
    }

    @Override
    public List<String> getPluginsList()  {
        logger.debug("Entering getPluginsList()");
        List<String> pluginsList = new ArrayList<String>();

        // A null list from the manager gives an empty list; the result is always a new ArrayList.
        List<String> plugins = meManager.getAllPlugins();
        if(plugins != null) {
            pluginsList.addAll(plugins);
        }

        logger.debug("Plugin Names List: " + pluginsList.toString());
        logger.debug("Exiting getPluginsList()");
        return pluginsList;
    }

	@Override
	public List<UiEnhancedField> getEnhancedFields(String pluginName) {
		logger.debug("Entering getEnhancedFields()");
		List<UiEnhancedField> enhanceFields = new ArrayList<UiEnhancedField>();

		// Fields are flattened across all mapping keys and the keys themselves are dropped, so a
		// field found under two keys appears twice; order follows HashMap iteration.
		HashMap<String, Set<Fields>> mappings = meManager.getECMFFieldMappings(pluginName);
		if(mappings != null) {
			Iterator<Entry<String, Set<Fields>>> fields = mappings.entrySet().iterator();

			while (fields.hasNext()) {
				Entry mEntry = fields.next();
				// The raw Entry needs this cast to get a typed set.
				Set<Fields> fieldSet = (Set<Fields>) mEntry.getValue();

				for(Fields field: fieldSet) {
					// Only name, path and the display, required and searchable flags are copied;
					// rule-usage flags stay at their defaults.
					UiEnhancedField uiField = new UiEnhancedField();
					UiFieldDefinition uiFieldDef = new UiFieldDefinition();
					uiFieldDef.setName(field.getName());
					uiFieldDef.setPath(field.getPath());
					uiFieldDef.setDisplay(field.isDisplay());
					uiFieldDef.setRequired(field.isRequired());
					uiFieldDef.setSearchable(field.isSearchable());
					uiField.setFieldDefinition(uiFieldDef);

					enhanceFields.add(uiField);
				}
			}
		}

		logger.debug("Exiting getEnhancedFields()");
		return enhanceFields;
	}

	@Override
	public List<UiSubscriptionProfile> getProfilesToDeconflict(String requestKey) {
		logger.debug("Entering getProfilesToDeconflict()");
		List<UiSubscriptionProfile> profilesToDeconflictList = new ArrayList<UiSubscriptionProfile>();

		// The result is cast to a raw Set, and the list order follows that set's iteration order.
		Set<SubscriptionProfile> profiles = (Set) meManager.getResultProfiles(requestKey);
		if(profiles != null) {
			for(SubscriptionProfile profile: profiles) {
				profilesToDeconflictList.add(ObjectConverter.createUiSubscriptionProfile(profile));
			}
		}

		logger.debug("Exiting getProfilesToDeconflict()");
		return profilesToDeconflictList;
	}

	@Override
	public List<UiCacheResult> getConflictsToResolve(Long profileId, String requestKey) {
		logger.debug("Entering getConflictsToResolve()");
		List<UiCacheResult> uiCacheResultList = new ArrayList<UiCacheResult>();
		List<CacheResult> results = meManager.getConflictsToResolve(profileId, requestKey);

		// Sorted by descending ranking order, highest score will appear on top.
		new RankingSort(results).sortByDesc();

		if(results != null) {
			for(CacheResult result : results) {
				uiCacheResultList.add(ObjectConverter.createUiCacheResult(result));
			}
		}

		// Logs the number of converted results.
		logger.debug(uiCacheResultList.size());
		logger.debug("Exiting getConflictsToResolve()");
		return uiCacheResultList;
	}

    @Override
    public UiTitle getOriginalTitle(String requestKey) throws NeptuneException {
        // Any exception, including runtime ones from the manager, is rethrown as a
        // NeptuneException that carries the message of the innermost cause.
        try {
        	logger.debug("Entering getOriginalTitle()");
            UiTitle uiTitle = null;
            TitleSummary meTitle = meManager.getRequestTitle(requestKey);
            // With no title for the request key, the method returns null.
            if (meTitle != null) {
                uiTitle = new UiTitle(meTitle.getTitle(), meTitle.getYear(), meTitle.getType(),
                                            meTitle.getActors());
            }
            logger.debug("Exiting getOriginalTitle()");
            return uiTitle;
        } catch (Exception ex) {
            throw new NeptuneException(getCauseMessage(ex));
        }
    }

	@Override
	public void updateCacheResultStatus(String requestKey, Long profileId, Long meCacheResultId, String status) {
		logger.debug("Entering updateCacheResultStatus()");
		// Sets the status of one cache result, identified by request, profile and result id.
		meManager.updateMeCacheResultStatus(requestKey, profileId, meCacheResultId, status);
		logger.debug("Exiting updateCacheResultStatus()");
	}

	@Override
	public void updateCacheResultStatus(String requestKey, String status) {
		logger.debug("Entering updateCacheResultStatus()");
		// This overload passes only the request key and status, with no profile or result id.
		meManager.updateMeCacheResultStatus(requestKey, status);
		logger.debug("Exiting updateCacheResultStatus()");
	}

	@Override
	public Boolean isProfileResolved(Long profileId, String requestKey) {
		return meManager.requiresConflictResolution(profileId, requestKey);
	}

	@Override
	public Boolean requiresConflictResolution(String requestKey) {
		return meManager.requiresConflictResolution(requestKey);
	}

	@Override
	public Boolean deleteSubscriptionProfiles(List<UiSubscriptionProfile> list) throws NeptuneException {
	    logger.debug("Entering deleteSubscriptionProfiles()");
	    try {

	        // All profiles are checked before any delete, so a single profile still used by a rule
	        // blocks the whole batch, and the ValidationException lists each blocked profile.
	        List<String> validationErrors = validateDelete(list);
	        if(validationErrors.size() > 0) {
	            throw new ValidationException(validationErrors);
	        }

	        for(UiSubscriptionProfile uiSubscriptionProfile : list) {
	            // Each profile is deleted with a separate manager call, in list order.
	            meManager.deleteSubscriptionProfile(uiSubscriptionProfile.getKey());
	        }
	    }catch(MetadataEnhancementException e) {
	        // The client receives only the localized message of the manager failure.
	        throw new NeptuneException(e.getLocalizedMessage());
	    }

	    logger.debug("Exiting deleteSubscriptionProfiles()");
		// A normal return always yields TRUE; failures are signalled only by exceptions.
		return Boolean.TRUE;
	}

    /**
     * Builds one message for each profile that rules still use; for example, profile 7 used by
     * rules A and B gives "[Profile Id:7] [Rules: A, B]". Profiles without rules add nothing, so
     * an empty list means every profile may be deleted.
     */
    private List<String> validateDelete(List<UiSubscriptionProfile> list) throws ValidationException {
        List<String> validationErrors = new ArrayList<String>();

        for(UiSubscriptionProfile uiSubscriptionProfile : list) {
            StringBuilder errorMsg = new StringBuilder();

            List<String> rules = getAllRulesUsingThisProfile(uiSubscriptionProfile.getKey());

            if(rules!=null && rules.size()>0) {
                errorMsg.append("[Profile Id:" + uiSubscriptionProfile.getKey() + "]");
                errorMsg.append(" [Rules: ");
                for(String rule : rules) {
                    errorMsg.append(rule + ", ");
                }
                // Removes the trailing ", " after the last rule; the loop ran at least once, so
                // those two characters are always there.
                errorMsg.setLength(errorMsg.length() - 2);
                errorMsg.append("]");
                validationErrors.add(errorMsg.toString());
            }
        }

        return validationErrors;

    }

    /**
     * Keeps rule names in the manager's order, unsorted, unlike getAllRulesUsingThisField.
     */
    private List<String> getAllRulesUsingThisProfile(Long profileId) {
        List<String> rulesList = new ArrayList<String>();
        Collection<RuleSetSubscriptionProfile> rulesSet = meManager.getAllRulesUsingThisProfile(profileId);
        if(rulesSet != null) {
            for(RuleSetSubscriptionProfile rule : rulesSet) {
                rulesList.add(rule.ruleName);
            }
        }
        return rulesList;
    }

    /**
     * Collects the rules of the profile whose field identifiers contain fieldName by exact,
     * case-sensitive equals. Rules with a null identifier list are skipped. The break adds a rule
     * at most once, so a rule that lists title twice adds its name once.
     */
    private List<String> getAllRulesUsingThisField(String fieldName, Long profileId) {
        List<String> rulesList = new ArrayList<String>();
        Collection<RuleSetSubscriptionProfile> rulesSet = meManager.getAllRulesUsingThisProfile(profileId);
        if(rulesSet != null) {
            for(RuleSetSubscriptionProfile rule : rulesSet) {
                List<String> fieldsInRuleList = rule.getFieldIdentifiers();
                if(fieldsInRuleList != null) {
                    for(String field : fieldsInRuleList) {
                        if(field.equals(fieldName)) {
                            rulesList.add(rule.ruleName);
                            break;
                        }
                    }
                }
            }
        }
        // Sorts names in natural String order, so "Alpha" comes before "beta" and "Zeta" comes
        // before "alpha".
        Collections.sort(rulesList);
        return rulesList;
    }

	@Override
	public Set<String> getProfilePluginParams(String pluginName) {
		return meManager.getPluginProfileParameters(pluginName);
	}

    public Set<String> getProfileFieldsUsed(Long profileId){
        // Passes through the manager's set of fields that the profile uses.
        return meManager.getProfileFieldsUsed(profileId);
    }

    @Override
    public Map<String, String> getUIPropertiesMap() {
    	try {
      		// Properties are read fresh on every call; any failure is logged and null is returned,
      		// so the client receives no exception.
      		UIPropertyReader reader = new UIPropertyReader();
    		Map<String, String> propertiesMap = reader.getInfo();
    		printProperties(propertiesMap);
    		return propertiesMap;
    	}catch(Exception e) {
    		logger.error("unable to load properties from metadataEnhancement/ui.properties file", e);
    		return null;
    	}
    }

    /**
     * Logs each key and value at debug level.
     */
    private void printProperties(Map<String, String> map) {
    	logger.debug("Printing Metadata Enhancement UI properties");
		for (Entry<String, String> entry : map.entrySet()) {
			logger.debug("[Key:" + entry.getKey() + "] [Value:" + entry.getValue() + "]");
		}
	}

    /**
     * Walks to the innermost cause and returns its message; for example, a wrapper whose cause has
     * the message "timeout" yields "timeout". A null input gives an empty string, and the result
     * is null if the innermost cause has no message.
     */
    private String getCauseMessage(Throwable t) {
        if (t == null) {
            return "";
        } else {
            while (t.getCause() != null) {
                t = t.getCause();
            }
        }
        return t.getMessage();
    }
}
