package com.ericsson.cms.me.client.rpc;

import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Path relative to the GWT module base URL; it must match the servlet mapping on the server.
 */
@RemoteServiceRelativePath("service/me/meManagerService")
public interface IMEManagerService extends RemoteService {

    /**
	 * Gets the subscription profiles for the list view
	 * 
	 * @return {@link SubscriptionProfileSearchResult}
	 */
    public SubscriptionProfileSearchResult getSubscriptionProfileList() throws NeptuneException;

    /**
	 * Gets the {@link UiSubscriptionProfile} for the given id
	 * 
	 * @return {@link UiSubscriptionProfile}
	 */
    public UiSubscriptionProfile getSubscriptionProfile(long id);    
    
    /**
     * Gets the names of the MetadataEnhancement plugins.
     */
    public List<String> getPluginsList() throws NeptuneException;
    
    /**
     * Get list of enhanced fields based on the plugin name (metadata provider name)
     * @return {@link List<UiEnhancedField>}
     */
    public List<UiEnhancedField> getEnhancedFields(String pluginName);
    
    /**
     * Gets the list of {@link UiSubscriptionProfile} the passed title actually needs 
     * @param titleId {@link String} - title id
     * @return {@link List<UiSubscriptionProfile>}
     */
    public List<UiSubscriptionProfile> getProfilesToDeconflict(String titleId);
 
    /**
     * Gets the list of {@link UiCacheResult} the given title actually needs 
     * @param profileId {@link Long} - profile id
     * @param titleId {@link String} - title id
     * @return {@link List<UiCacheResult>}
     */
    public List<UiCacheResult> getConflictsToResolve(Long profileId, String titleId);

    /**
     * Gets the {@link UiTitle} for the given title Id initially queried.
     * @param titleId {@link String} - title id
     * @return {@link UiTitle}
     */
    public UiTitle getOriginalTitle(String titleId) throws NeptuneException;
     
    /**
     * Save the modified {@link UiSubscriptionProfile} (new/updated) calls save/update API 
     * @param profile {@link UiSubscriptionProfile}
     */
    public UiSubscriptionProfile saveSubscriptionProfile(UiSubscriptionProfile profile) throws NeptuneException;

    /**
     * Save the selected enhancement value.
     * 
     * @param pluginName {@link String}
     * @param titleId {@link Long}
     * @param profileId {@link Long}
     * @param enhancedValue {@link String} value to be used for finalizing the enhancement
     */
    public void updateCacheResultStatus(String pluginName, Long titleId, Long profileId, String enhancedValue);

    /**
     * Checks whether the given profile needs no more conflict resolution
     * @param profileId {@link Long}
     * @param pluginName {@link String}
     * @return {@link Boolean} true if there are no more conflict to be resolved; else false
     */
    public Boolean isProfileResolved(Long profileId, String pluginName);
    
    /**
     * Returns true is any field from the cache result title requires conflict
     * resolution 
     */
    public Boolean requiresConflictResolution(String profileId);
    
    /**
     * Update the state enhancement for the given title for all the fields
     * @param profileId - pass null for no profile (no subscription)
     * @param status - {ENHANCED, IGNORED, REJECTED}
     */
    public void updateCacheResultStatus(String profileId, String status);

    /**
     * Delete the given {@link UiSubscriptionProfile} list from list view  
     * @param profiles profiles to be deleted
     */
    public Boolean deleteSubscriptionProfiles(List<UiSubscriptionProfile> profiles) throws NeptuneException;

    /**
     * Get profile parameter list based on plugin name 
     * @param pluginName {@link String} - plugin name
     * @return {@link Set}
     */
	public Set<String> getProfilePluginParams(String pluginName);


    /**
     * The settings of the ME screens (metadataEnhancement/ui.properties).
     */
    public Map<String, String> getUIPropertiesMap();
}
