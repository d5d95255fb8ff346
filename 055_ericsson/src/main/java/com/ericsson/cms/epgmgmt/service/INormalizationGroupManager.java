/*
 * Local EJB contract for NormalizationGroup entities: create, update, fetch by id or name, remove,
 * enable or disable them, and manage each group's links to normalization rules, providers and
 * publishers. Linked items are read per group id and unlinked in batches by id list. Global groups
 * are fetched separately for providers and for publishers.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface INormalizationGroupManager {

    public void create(NormalizationGroup normalizationGroup);

    public void update(NormalizationGroup normalizationGroup);

    public NormalizationGroup getGroup(long groupId);

    public NormalizationGroup getGroupByName(String groupName);

    public void disasociateRulesFromGroup(long groupId, List<Long> normalizationRuleIds);

    public void disasociateProvidersFromGroup(long groupId, List<Long> providerIds);

    public void disasociatePublishersFromGroup(long groupId, List<Long> publisherIds);

    public List<NormalizationRule> getAllRuleAssociationsById(long groupId);

    public List<Provider> getAllProviderAssociationsById(long groupId);

    public List<Publisher> getAllPublisherAssociationsById(long groupId);

    public void removeNormalizationGroupById(long groupId);

    public Set<NormalizationGroup> getAllGlobalForProviders();

    public Set<NormalizationGroup> getAllGlobalForPublishers();

    public Set<NormalizationGroup> getAllNormalizationGroups();

    public void enableGroup(long groupId);

    public void disableGroup(long groupId);

    /**
     * Overloads the no-argument getAllNormalizationGroups, returning a List narrowed by name text
     * and enabled flag instead of a Set of every group.
     */
    public List<NormalizationGroup> getAllNormalizationGroups(String nameFilter, boolean enabled);

}
