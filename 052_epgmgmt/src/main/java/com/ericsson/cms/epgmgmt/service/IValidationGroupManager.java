package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;

import java.util.List;
import java.util.Set;

/***
 * Service for dealing with Validation Groups - This interface define the Create/Delete/Upate interface. List interfaces are defined in 
 * specified validation section interface.
 * 
 */
public interface IValidationGroupManager {

    /**
     * Creates the given validation group in database
     * @param validationGroup to be added
     */
    public void create(ValidationGroup validationGroup) throws DataValidationException;

    /**
     * Throws the checked DataValidationException, like create.
     */
    public void update(ValidationGroup validationGroup) throws DataValidationException;

    public ValidationGroup getGroup(long id);

    /**
     * Removes the given rules from the given validation group
     */
    public void disasociateRulesFromGroup(long validationGroupId, List<Long> rulesId);

    /**
     * Removes the given providers from the given validation group
     */
    public void disasociateProvidersFromGroup(long validationGroupId, List<Long> providerIds);

    /**
     * Gets the validation group object with the specified name
     */
    public ValidationGroup getGroupByName(String validationGroupName);

    /**
     * Gets all the associations (rules,tasks) of the specified validation group
     */
    public List<ValidationRule> getAllRuleAssociationsById(long validationGroupId);
    /**
     * Gives the provider-task side of the associations; getAllRuleAssociationsById gives the rule
     * side.
     */
    public List<ProviderTask> getAllProviderTaskAssociationsById(long validationGroupId);

    /**
     * Remove the given validation group from the DB
     */
    public void removeValidationGroupById(long id);

    /**
     * Gets a list of all Validation Groups that are marked as Global
     * @return List of Validation Groups
     */
    public Set<ValidationGroup> getAllGlobalGroups();

    /**
     * Retrieves all validation groups in DB
     */
    public Set<ValidationGroup> getAllValidationGroups();
    
    /**
     * Enabling and disabling take only an id, yet both can throw the checked
     * DataValidationException.
     */
    public void enableGroup(long id) throws DataValidationException;
    public void disableGroup(long id) throws DataValidationException ;

    /**
     * Returns a List, while the no-argument overload returns a Set. A List keeps order and can
     * hold duplicates; a Set does neither.
     */
    public List<ValidationGroup> getAllValidationGroups(String providerIdentity,
                                                        boolean includeGlobalGroups);

    /**
     * The long argument is the task id named in the method, whatever the parameter is called. Ids
     * come back as Long.
     */
    public List<Long> getAllRuleSetsByTaskId(long allRuleSetsByTaskId);

    public List<Long> getAllTasksById(long id);
}
