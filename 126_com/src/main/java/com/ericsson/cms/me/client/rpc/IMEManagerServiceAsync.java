package com.ericsson.cms.me.client.rpc;

import com.ericsson.cms.me.client.model.SubscriptionProfileSearchResult;
import com.ericsson.cms.me.client.model.UiCacheResult;
import com.ericsson.cms.me.client.model.UiEnhancedField;
import com.ericsson.cms.me.client.model.UiSubscriptionProfile;
import com.ericsson.cms.me.client.model.UiTitle;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asynchronous pair of IMEManagerService used by GWT RPC. Each method must keep the synchronous
 * parameters in the same order, followed by an AsyncCallback typed with the synchronous return
 * type (void becomes Void).
 */
public interface IMEManagerServiceAsync {

    /**
     * Returns the subscription profiles for the list view
     * 
     * @param callback result callback
     */
    public void getSubscriptionProfileList(AsyncCallback<SubscriptionProfileSearchResult> callback);

    /**
     * Returns the {@link UiSubscriptionProfile} for the given profile id. For edit view
     * 
     * @param callback result callback
     */
    public void getSubscriptionProfile(long profileId, AsyncCallback<UiSubscriptionProfile> callback);
    
    
    /**
     * Get the names of the MetadataEnhancement plugins.
     */
    public void getPluginsList(AsyncCallback<List<String>> callback);
    
    /**
     * Get list of enhanced fields based on the plugin name (metadata provider name)
     */
    public void getEnhancedFields(String pluginName,AsyncCallback<List<UiEnhancedField>> callback);
    
    /**
     * Gets the list of {@link UiSubscriptionProfile} the passed title actually needs 
     * @param titleId {@link String} - title id
     */
    public void getProfilesToDeconflict(String titleId,
            AsyncCallback<List<UiSubscriptionProfile>> callback);

    /**
     * Gets the list of {@link UiCacheResult} the given title actually needs 
     * @param profileId {@link Long} - profile id
     * @param titleId {@link String} - title id
     */
    public void getConflictsToResolve(Long profileId, String titleId,
            AsyncCallback<List<UiCacheResult>> callback);

    /**
     * Gets the {@link UiTitle} for the given title Id initially queried.
     * @param titleId {@link String} - title id
     */
    public void getOriginalTitle(String titleId, AsyncCallback<UiTitle> callback);

    /**
     * Save the modified {@link UiSubscriptionProfile} (new/updated) calls save/update API 
     * @param profile {@link UiSubscriptionProfile}
     */
    public void saveSubscriptionProfile(UiSubscriptionProfile profile,
            AsyncCallback<UiSubscriptionProfile> callback);

    /**
     * Save the selected enhancement value.
     * 
     * @param pluginName {@link String}
     * @param titleId {@link Long}
     * @param profileId {@link Long}
     * @param enhancedValue {@link String} value to be used for finalizing the enhancement
     */
    public void updateCacheResultStatus(String pluginName,Long titleId, Long profileId, String enhancedValue,
            AsyncCallback<Void> callback);

    /**
     * Checks whether the given profile needs no more conflict resolution
     * @param profileId {@link Long}
     * @param callback {@link AsyncCallback} will return true if there is no conflict else false 
     */
    public void isProfileResolved(Long profileId, String titleId,
            AsyncCallback<Boolean> callback);
    
    /**
     * Returns true is any field from the cache result title requires conflict
     * resolution 
     */
    public void requiresConflictResolution(String titleId, AsyncCallback<Boolean> callback);
    
    /**
     * Update the state enhancement for the given title for all the fields
     * @param profileId - pass null for no profile (no subscription)
     * @param status - {ENHANCED, IGNORED, REJECTED}
     */
    public void updateCacheResultStatus(String profileId, String status, AsyncCallback<Void> callback);

    /**
     * Delete the given {@link UiSubscriptionProfile} list from list view  
     * @param list profiles to be deleted
     */
    public void deleteSubscriptionProfiles(List<UiSubscriptionProfile> list,
			AsyncCallback<Boolean> asyncCallback);

    /**
     * Get profile parameter list based on plugin name 
     * @param pluginName {@link String} - plugin name
     */
	public void getProfilePluginParams(String pluginName, AsyncCallback<Set<String>> asyncCallback);
	

    public void getUIPropertiesMap(AsyncCallback<Map<String, String>> callback);
}
