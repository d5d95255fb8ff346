/*
 * Service contract that extends IMetadataEnhancementProvider with operations for searching
 * enhancements, managing subscription profiles, and tracking requests with their cached results.
 * Requests are addressed by a request key string, some conflict queries by a session id, and
 * profiles by numeric id or plugin name. Titles cross the interface as strings through the
 * toString and toTitle pair, whose signatures match those on the Request DTO.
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
import com.sysavio.marvin.udt.ShallowRuleSet;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The Interface IMEManager.
 */
public interface IMEManager extends IMetadataEnhancementProvider 
{
  /**
   * Two overloads start a search: this one for an existing profile id under a request key, the
   * next for a Title against the named plugins. Both return a boolean and report failures as
   * MetadataEnhancementException.
   */
  public boolean searchEnhancement(Collection<Long> profileConstrainList, Long profileId, String requestKey) throws MetadataEnhancementException;

  public boolean searchEnhancement(Collection<Long> profileConstrainList, Title title, String pluginNames) throws MetadataEnhancementException;

  public List<CacheResult> getMetadataEnhancements(String pluginName, String criteria) throws MetadataEnhancementException;

  public SubscriptionProfile getSubscriptionProfile(String pluginName) throws MetadataEnhancementException;

  public List<ISubscriptionProfile> getSubscriptionProfiles();

  public List<SubscriptionProfile> getMESubscriptionProfiles() throws MetadataEnhancementException;


  /**
   * Java overload resolution picks the exact match, so getSubscriptionProfile(5L) binds to this
   * primitive-long version, a Long variable binds to the next one, and a String argument selects
   * the plugin-name lookup.
   */
  public SubscriptionProfile getSubscriptionProfile(long id) throws MetadataEnhancementException;

  public SubscriptionProfile getSubscriptionProfile(Long id) throws MetadataEnhancementException;

  public void saveSubscriptionProfile(SubscriptionProfile subsProfile) throws SubsProfileValidationException,
      MetadataEnhancementException;

  public void deleteSubscriptionProfile(Long sbrProfileId) throws MetadataEnhancementException;

  /**
   * Looks up values by profile id, external provider and field name, and reports failures as
   * CacheResultException rather than MetadataEnhancementException.
   */
  public Collection<FieldValue<?>> getFieldValues(Long sbrProfileId, String externalProvider, String fieldName)
      throws CacheResultException;

  public List<String> getAllPlugins();

  public HashMap<String, Set<Fields>> getECMFFieldMappings(String svcNames);

  /**
   * Returns a flat set for one profile and plugin, while the session-id overload groups results by
   * SubscriptionProfile in a Hashtable. Those keys rely on SubscriptionProfile equality and
   * hashing, and a Hashtable admits no null key or value.
   */
  public Set<CacheResult> getConflictsToResolve(Long id, String pluginName) throws MetadataEnhancementException;

  public Collection<Long> getResultProfileIds(String requestKey) throws MetadataEnhancementException;

  public Hashtable<SubscriptionProfile, Set<CacheResult>> getConflictsToResolve(String sessionId)
      throws MetadataEnhancementException;

  public boolean requiresConflictResolution(Long id,String pluginName) throws MetadataEnhancementException;

  public boolean requiresConflictResolution(String sessionId) throws MetadataEnhancementException;

  public Collection<SubscriptionProfile> getResultProfiles(String sessionId) throws MetadataEnhancementException;

  public Collection<String> getFieldValuesAsStrings(Long id, String pluginName, String fieldKey);

  public Set<SubscriptionProfile> getProfilesInConflict(String requestKey) throws MetadataEnhancementException;

  public TitleSummary getRequestTitle(String requestKey) throws MetadataEnhancementException;

  public TitleSummary getRequestTitleSummary(String requestKey) throws MetadataEnhancementException;

  public void deleteRequest(String requestKey) throws MetadataEnhancementException;

  public Request getRequest(String requestKey);

  public String toString(Title title) throws IOException;

  public Title toTitle(String title) throws IOException, ClassNotFoundException;

  /**
   * Identifies the result by request key, profile id and result id and declares no exceptions. The
   * second overload takes two string ids and may throw MetadataEnhancementException.
   */
  public void updateMeCacheResultStatus(String requestKey, Long profileId, Long resultId, String resolvedResultId);

  public void updateMeCacheResultStatus(String calId, String statusId) throws MetadataEnhancementException;

  public Collection<ShallowRuleSet> getAllRulesUsingThisProfile(Long subsProfileId);

  public Set<String> getPluginProfileParameters(String serviceName);

  public boolean requestExists(String requestKey);
}
