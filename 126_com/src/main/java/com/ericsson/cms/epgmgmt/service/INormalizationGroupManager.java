/*
 * Local EJB contract for normalization groups. Groups are created, updated, read by id or name,
 * and removed by id. A group's links to normalization rules, providers and publishers can be
 * listed and removed. Global groups are returned as sets, one for providers and one for
 * publishers.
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
	public void create(NormalizationGroup group);

	public void update(NormalizationGroup group);

	public NormalizationGroup getGroup(long id);

	public NormalizationGroup getGroupByName(String name);

	/**
	 * Each of the three disassociation methods takes a profile id and a list of ids for the rules,
	 * providers or publishers to unlink.
	 */
	public void disasociateRulesFromGroup(long cpProfileId,
			List<Long> normalizationRuleIds);
	
	public void disasociateProvidersFromGroup(long cpProfileId,
			List<Long> providerIds);
	public void disasociatePublishersFromGroup(long cpProfileId,
			List<Long> publisherIds);

	public List<NormalizationRule> getAllRuleAssociationsById(long id);

	public List<Provider> getAllProviderAssociationsById(long id);

	public List<Publisher> getAllPublisherAssociationsById(long id);

	public void removeNormalizationGroupById(long id);

	public Set<NormalizationGroup> getAllGlobalForProviders();

	public Set<NormalizationGroup> getAllGlobalForPublishers();
}
