/*
 * Local EJB contract for ValidationGroup entities: create, update, fetch by id or name, remove,
 * enable or disable them, and link rules and providers to a group. Unlike normalization groups,
 * they have no publisher links and only one set of global groups.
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

    public void create(ValidationGroup validationGroup);

    public void update(ValidationGroup validationGroup);

    public ValidationGroup getGroup(long groupId);

    public void disasociateRulesFromGroup(long groupId, List<Long> validationRuleIds);

    public void disasociateProvidersFromGroup(long groupId, List<Long> providerIds);

    public ValidationGroup getGroupByName(String groupName);

    public List<ValidationRule> getAllRuleAssociationsById(long groupId);

    public List<Provider> getAllProviderAssociationsById(long groupId);

    public void removeValidationGroupById(long groupId);

    public Set<ValidationGroup> getAllGlobalGroups();

    public Set<ValidationGroup> getAllValidationGroups();

    public void enableGroup(long groupId);

    public void disableGroup(long groupId);

    /**
     * Overload returning a List narrowed by name and enabled flag, beside the no-argument Set
     * version above.
     */
    public List<ValidationGroup> getAllValidationGroups(String name, boolean enabled);

}
