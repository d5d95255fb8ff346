/*
 * Manages normalization groups and their links to rules and tasks. Create, update, enable and
 * disable may reject input with DataValidationException. Groups can be found by id, name, uuid, or
 * by partner with a global flag.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.rule.CustomNormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import java.util.List;
import java.util.Set;

public interface INormalizationGroupManager {
	void create(NormalizationGroup entity) throws DataValidationException;
	
	void update(NormalizationGroup normalizationGroup) throws DataValidationException;
	
	NormalizationGroup getGroup(long id);
	
	NormalizationGroup getGroupByName(String name);
	
	NormalizationGroup getGroupByUuid(String id);
	
	/**
	 * Takes one rule set id and the ids of the normalization rules whose link to it is dropped.
	 */
	void disasociateRulesFromGroup(long ruleSetId, List<Long> normalizationRulesIds);
	
	/**
	 * These five lookups each take a long id and return what is associated with it: general rules,
	 * custom rules, change-causing rules, provider tasks or publisher tasks.
	 */
	public List<NormalizationRule> getAllGeneralRuleAssociationsById(long ruleId);
	
	public List<CustomNormalizationRule> getAllCustomRuleAssociationsById(long ruleId);
	
	public List<Rule<ChangeCausingPredicate>> getAllRuleAssociationsById(long ruleId);
	
	public List<ProviderTask> getAllProviderTaskAssociationsById(long ruleId);
	
	public List<PublisherTask> getAllPublisherTaskAssociationsById(long ruleId);
	
	void removeNormalizationGroupById(long ruleSetId);
	
	/**
	 * Global groups come back as sets, split into those for providers and those for publishers;
	 * the partner overload below returns a list instead.
	 */
	public Set<NormalizationGroup> getAllGlobalForProviders();
	
	public Set<NormalizationGroup> getAllGlobalForPublishers();
	
	public Set<NormalizationGroup> getAllNormalizationGroups();
	
	public void enableGroup(long groupId) throws DataValidationException;
	
	public void disableGroup(long groupId) throws DataValidationException;
	
	List<NormalizationGroup> getAllNormalizationGroups(String partnerId, boolean global);
	
	/**
	 * These two map in both directions: a task id gives its rule set ids, and a rule set id gives
	 * its task ids.
	 */
	public List<Long> getAllRuleSetsByTaskId(long taskId);
	
	public List<Long> getAllTasksById(long ruleSetId);
}
