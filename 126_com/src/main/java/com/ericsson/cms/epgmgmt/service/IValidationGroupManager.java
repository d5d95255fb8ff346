/*
 * Local EJB contract for validation groups. Groups are created, updated, read by id or name, and
 * removed by id. A group's links to validation rules and providers can be listed and removed, and
 * the global groups are returned as a set.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface IValidationGroupManager {
	public void create(ValidationGroup group);

	public void update(ValidationGroup group);
	
	public ValidationGroup getGroup(long id);
	
	/**
	 * Both disassociation methods take a profile id and a list of ids for the rules or providers
	 * to unlink.
	 */
	public void disasociateRulesFromGroup(long cpProfileId, List<Long> vRuleIds);
	
	public void disasociateProvidersFromGroup(long cpProfileId, List<Long> providerIds);
	
	public ValidationGroup getGroupByName (String name);
	
	public List<ValidationRule> getAllRuleAssociationsById(long id);

	public List<Provider> getAllProviderAssociationsById(long id);

	public void removeValidationGroupById(long id);
	
	public Set<ValidationGroup> getAllGlobalGroups();
}
