/*
 * Declares the metadata enhancement service and extends the rules engine's provider interface. It
 * runs enhancement searches for a set of profile ids, manages subscription profiles and reads
 * cached results and their field values. It reports which results still need conflict resolution,
 * updates result status, and turns titles into strings and back. It also lists plugins, their ECMF
 * field mappings and the profile parameters they support. Most request-scoped calls take the
 * String request id.
 */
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
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IMEManager extends IMetadataEnhancementProvider {
    public boolean searchEnhancement(Collection<Long> profileIds, Long requestId, String requestName)
            throws MetadataEnhancementException;

    /**
     * Unlike the overload above, it is given a Title object and a provider name rather than a
     * numeric request id and a request name.
     */
    public boolean searchEnhancement(Collection<Long> profileIds, Title requestTitle, String providerName)
            throws MetadataEnhancementException;

    List<CacheResult> getMetadataEnhancements(String titleName, String titleYear) throws MetadataEnhancementException;

    SubscriptionProfile getSubscriptionProfile(String profileName) throws MetadataEnhancementException;

    /**
     * Returns the rules engine's ISubscriptionProfile view and declares no checked exception,
     * while getMESubscriptionProfiles returns service DTOs and may throw.
     */
    List<ISubscriptionProfile> getSubscriptionProfiles();

    List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException;

    SubscriptionProfile getSubscriptionProfile(long profileId) throws MetadataEnhancementException;

    /**
     * Boxed twin of the long overload. A bare null argument will not compile without a cast,
     * because both this overload and the String one accept null.
     */
    SubscriptionProfile getSubscriptionProfile(Long profileId) throws MetadataEnhancementException;

    void saveSubscriptionProfile(SubscriptionProfile subsProfile) throws SubsProfileValidationException,
            MetadataEnhancementException;

    void deleteSubscriptionProfile(Long profileId) throws MetadataEnhancementException;

    Collection<FieldValue<?>> getFieldValues(Long subsProfileId, String identifier, String key)
            throws CacheResultException;

    List<String> getAllPlugins();

    /**
     * Yields the same shape as the mappings a ResultTranslator is built with: each key maps to a
     * set of Fields.
     */
    HashMap<String, Set<Fields>> getECMFFieldMappings(String pluginName);

    List<CacheResult> getConflictsToResolve(Long profileId, String requestId) throws MetadataEnhancementException;

    Collection<Long> getResultProfileIds(String requestId) throws MetadataEnhancementException;

    /**
     * Covers every profile of the request and groups conflicting results by profile, whereas the
     * overload above returns one profile's conflicts as a list.
     */
    Map<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(String requestId)
            throws MetadataEnhancementException;

    boolean requiresConflictResolution(Long profileId, String requestId) throws MetadataEnhancementException;

    boolean requiresConflictResolution(String requestId) throws MetadataEnhancementException;

    Collection<SubscriptionProfile> getResultProfiles(String requestId) throws MetadataEnhancementException;

    /**
     * String counterpart of getFieldValues that declares no checked exception.
     */
    Collection<String> getFieldValuesAsStrings(Long subsProfileId, String identifier, String key);

    Set<SubscriptionProfile> getProfilesInConflict(String requestId) throws MetadataEnhancementException;

    TitleSummary getRequestTitle(String requestId) throws MetadataEnhancementException;

    TitleSummary getRequestTitleSummary(String requestId) throws MetadataEnhancementException;

    void deleteRequest(String requestId) throws MetadataEnhancementException;

    Request getRequest(String requestId);

    String toString(Title title) throws IOException;

    /**
     * Inverse of toString(Title). Callers must handle ClassNotFoundException as well as
     * IOException.
     */
    Title toTitle(String content) throws IOException, ClassNotFoundException;

    void updateMeCacheResultStatus(String requestId, Long profileId, Long titleId, String status);

    /**
     * Sets the status for the whole request and may throw, while the overload above targets one
     * result by request, profile and title ids.
     */
    void updateMeCacheResultStatus(String requestId, String status) throws MetadataEnhancementException;

    Collection<RuleSetSubscriptionProfile> getAllRulesUsingThisProfile(Long subsProfileId);

    Set<String> getPluginProfileParameters(String pluginId);

    Set<String> getProfileFieldsUsed(Long profileId);

}
