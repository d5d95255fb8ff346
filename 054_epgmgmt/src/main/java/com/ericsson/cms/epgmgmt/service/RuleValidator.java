package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.Clause;
import com.ericsson.cms.epgmgmt.data.GroupDto;
import com.ericsson.cms.epgmgmt.data.RuleDto;
import com.ericsson.cms.epgmgmt.data.UpdatePredicateDto;
import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * A collection of base validate methods for rule service.
 * 
 */
public class RuleValidator {

    /**
     * Managers come from the constructor or setters. Each check uses only its own manager and
     * throws NullPointerException if that manager was never set.
     */
    private IEntityMappingManager entityMappingManager;
    
    private IValidationGroupManager validationGroupManager;
    
    private INormalizationGroupManager normalizationGroupManager;

    private IRuleManager<LogPredicate> validationRuleManager;

    private IRuleManager<ChangeCausingPredicate> normalizationRuleManager;

    /**
     * predicateType must equal one of these exactly. List.contains uses equals, so the match is
     * case-sensitive.
     */
    private static final List<String> PREDICATE_TYPES = Arrays.asList("UpdatePredicate", "CopyToPredicate",
            "DateAddPredicate", "DateSubPredicate", "AppendPredicate", "PrefixPredicate",
            "NumberAddPredicate", "NumberSubPredicate", "LTrimPredicate", "RTrimPredicate",
            "ReplcatePredicate");

    public RuleValidator() {

    }

    public RuleValidator(IEntityMappingManager entityMappingManager) {
        this.entityMappingManager = entityMappingManager;
    }

    public void setNormalizationRuleManager(
            IRuleManager<ChangeCausingPredicate> normalizationRuleManager) {
        this.normalizationRuleManager = normalizationRuleManager;
    }

    public void setValidationRuleManager(IRuleManager<LogPredicate> validationRuleManager) {
        this.validationRuleManager = validationRuleManager;
    }

    public void setEntityMappingManager(IEntityMappingManager entityMappingManager) {
        this.entityMappingManager = entityMappingManager;
    }
    
    public void setValidationRuleGroupManager(IValidationGroupManager validationGroupManager){
    	this.validationGroupManager = validationGroupManager;
    }
    
    public void setNormalizationRuleGroupManager(INormalizationGroupManager normalizationGroupManager){
    	this.normalizationGroupManager = normalizationGroupManager;
    }

    /**
     * Validate that all predicates in a normalization rule are updated.
     * 
     * @param oldRule
     *            normalization rule to be updated.
     * @param rule
     *            normalization rule with completed predicate.
     * @throws IllegalArgumentException
     *             if not all predicates are updated.
     */
    public void validateRuleUpdatePredicateExisted(NormalizationRule oldRule, RuleDto rule) {
        // Every predicate on the stored rule must have its id in the DTO's id list, compared as a
        // decimal string, so id 42 is matched by "42". Extra ids in the DTO are not checked here.
        List<String> ids = rule.getPredicatesIdSet();
        for (ChangeCausingPredicate p : oldRule.getPredicates()) {
            boolean isRuleUpdatePredicateExisted = ids.contains(("" + p.getId()).intern());
            Validate.isTrue(isRuleUpdatePredicateExisted, String.format(
                    "No predicate with id '%d' is associated with rule '%d'.", p.getId(),
                    rule.getId()));
        }
    }

    /**
     * Validate that an rule used for update exists.
     * 
     * @param oldRule
     *            rule to be updated.
     * @param ruleId
     *            rule id used to build error message.
     * @throws IllegalArgumentException
     *             if rule is null.
     */
    public void validateRuleExisted(BaseEntity oldRule, long ruleId) {
        // Throws IllegalArgumentException, which ServiceExecutor turns into a 400 response.
        Validate.notNull(oldRule, String.format("Rule '%d' does not exist.", ruleId));
    }

    /**
     * Validate that predicate is set up properly for rule.
     * 
     * @param rule
     *            rule with predicate.
     * @throws IllegalArgumentException
     *             if predicate of the rule is not set up properly.
     */
    public void validateRuleUpdatePredicate(RuleDto rule) {
        // A null or empty list fails before the loop runs.
        Validate.notEmpty(rule.getUpdatePredicates(), "Predicate clause missed.");
        
        for (UpdatePredicateDto predicate : rule.getUpdatePredicates()) {
            String predicateType = predicate.getPredicateType();
            Validate.notNull(predicateType, "Predicate type missed.");
            Validate.isTrue(PREDICATE_TYPES.contains(predicateType),
                    String.format("Invalid predicateType %s in Predicate", predicateType));

            // The referenced entity mapping must exist and must be flagged as allowed in
            // predicates.
            long ruleEntityMapping = predicate.getEntityMapping();
            EntityMapping predicator = entityMappingManager.getEntityMapping(ruleEntityMapping);

            Validate.notNull(predicator, String.format(
                    "Invalid entityMapping '%d' in Predicate.", ruleEntityMapping));
            Validate.isTrue(predicator.isAllowAsPredicate(), String.format(
                    "Invalid entityMapping Id '%d' in Predicate. It is not allowed in Predicate.",
                    ruleEntityMapping));

            long ruleMappedValue = predicate.getMappedValue();

            // no mapped value given: the predicate maps onto its own entity mapping
            if (ruleMappedValue == 0) {
                // This changes the DTO itself, so later steps see the filled value. Because 0
                // means absent, mapping id 0 can never be given explicitly.
                predicate.setMappedValue(ruleEntityMapping);
                continue;
            }

            // Only a nonzero mapped value is looked up, and it must exist. It is not checked
            // against isAllowAsPredicate.
            EntityMapping mappedValue = entityMappingManager.getEntityMapping(ruleMappedValue);
            Validate.notNull(mappedValue, String.format(
                    "Invalid mappedValue '%d' in Predicate.", ruleMappedValue));
        }
    }

    /**
     * Validate a rule name is not empty.
     * 
     * @param rule
     *            rule.
     * @throws IllegalArgumentException
     *             if rule name is empty.
     */
    public void validateRuleName(RuleDto rule) {
        Validate.isTrue(StringUtils.isNotBlank(rule.getName()), "Rule Name can not be empty.");
    }

    /**
     * Validate that predicute of a validation rule, including log predicate and error level, is
     * set up properly.
     * 
     * @param rule
     *            validation rule with predicate.
     * @throws IllegalArgumentException
     *             if predicate of the rule is not set up properly.
     */
    public void validateRuleLogPredicate(RuleDto rule) {
        // The error message lists all RuleErrorLevelEnum values so the client sees the allowed
        // choices.
        Validate.notNull(rule.getLogPredicate(), "Predicate clause missed.");
        Validate.notNull(rule.getLogPredicate().getErrorLevel(),
                "Invalid errorLevel in Predicate. Allowed Values are - "
                        + getRuleErrorLevelEnum());
    }

    /**
     * Validate that rule does not exist.
     * 
     * @param rule
     *            rule.
     * @throws IllegalArgumentException
     *             if rule already exists.
     */
    public void validateRuleNameNotExisted(RuleDto rule) {
        // Uniqueness is checked only against normalization rules.
        Validate.isTrue(
                normalizationRuleManager.getRuleByName(rule.getName()) == null,
                String.format("Another rule already exists with name '%s'. Rule name must be unique.",
                        rule.getName()));
    }

    /**
     * Validate that validation rule does not exist.
     * 
     * @param oldRule
     *            validation rule to be updated.
     * @param rule
     *            rule with new info.
     * @throws IllegalArgumentException
     *             if validation rule already exists.
     */
    public void validateValidationRuleSameName(ValidationRule oldRule, RuleDto rule) {
        // If the new name equals the old one ignoring case, no lookup is done, so a case-only
        // rename always passes. Otherwise any rule the manager finds by the new name blocks the
        // update.
        boolean b = !oldRule.getName().equalsIgnoreCase(rule.getName())
                && validationRuleManager.getRuleByName(rule.getName()) != null;
        Validate.isTrue(!b, String.format("Another rule already exists with name '%s'. Rule name must be unique.",
                rule.getName()));
    }

    /**
     * Validate that normalization rule does not exist.
     * 
     * @param oldRule
     *            normalization rule to be updated.
     * @param rule
     *            rule with new info.
     * @throws IllegalArgumentException
     *             if normalization rule exists.
     */
    public void validateNormalizationRuleSameName(NormalizationRule oldRule, RuleDto rule) {
        // Same rule as validateValidationRuleSameName, but looked up among normalization rules.
        boolean b = !oldRule.getName().equalsIgnoreCase(rule.getName())
                && normalizationRuleManager.getRuleByName(rule.getName()) != null;
        Validate.isTrue(!b, String.format("Another rule already exists with name '%s'. Rule name must be unique.",
                rule.getName()));
    }

    /**
     * Validate a clause.
     * 
     * @param clause
     *            clause.
     */
    public void validateClause(Clause clause) {
        // A new ClauseValidator is built on each call, using the current entity mapping manager.
        ClauseValidator clauseValidator = new ClauseValidator(entityMappingManager);
        clauseValidator.validate(clause);
    }

    /**
     * Validate a rule contains clause.
     * 
     * @param rule
     *            rule.
     */
    public void validateRuleClause(RuleDto rule) {
        // The clauses container must be non-null and hold at least one clause. getClause() itself
        // must not return null.
        Validate.isTrue(rule.getClauses() != null && rule.getClauses().getClause().size() > 0,
                "At least one clause required.");
    }
    /**
     * In case string value of {@link RuleErrorLevelEnum} required.
     * 
     * @return enum values joined by commas.
     */
    private String getRuleErrorLevelEnum() {
        // Enum values in declaration order, joined by commas with no spaces.
        return StringUtils.join(RuleErrorLevelEnum.values(),",");
    }

    /**
     * validateGroup.
     *  
     * @param group Group
     */
	public void validateGroup(GroupDto group) {
		// Null is rejected first, so a missing group gives its own message rather than a
		// NullPointerException.
		Validate.notNull(group, "Group cannot be null");
		Validate.isTrue(StringUtils.isNotBlank(group.getName()), "Group name can not be empty.");	
	}

	/**
	 * Validate that no validation group with the same name exists.
	 *  
	 * @param group Group
	 */
	public void validationValidationGroupExist(GroupDto group) {
        // The name is passed to the group manager as given. Any case handling is up to the
        // manager.
        Validate.isTrue(validationGroupManager.getGroupByName(group.getName()) == null,
                String.format("Another Group already exists with name '%s'. Group name must be unique.",
                		group.getName()));	
	}
	
	/**
	 * Validate that no normalization group with the same name exists.
	 *  
	 * @param group Group
	 */
	public void validationNormalizationGroupExist(GroupDto group) {
        Validate.isTrue(normalizationGroupManager.getGroupByName(group.getName()) == null,
                String.format("Another Group already exists with name '%s'. Group name must be unique.",
                		group.getName()));	
	}
	
	public boolean isClauseExists(long clauseId, List<com.ericsson.cms.epgmgmt.entity.rule.Clause> existingClauses){
		// Linear scan that stops at the first id match. An empty list gives false, and a null list
		// throws NullPointerException.
		boolean isExists = false;
		for(com.ericsson.cms.epgmgmt.entity.rule.Clause clause : existingClauses){
			if(clause.getId()==clauseId){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	public <T> boolean isRuleExists(long ruleId, List<T> existingRules){
		boolean isExists = false;
		for(T rule : existingRules){
			// Each element is cast to Rule, so a list holding anything else throws
			// ClassCastException.
			if(((Rule)rule).getId()==ruleId){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	
	public boolean isProviderExists(long providerId, List<Provider> existingProviders){
		boolean isExists = false;
		for(Provider provider : existingProviders){
			// The id is unboxed, so a provider with a null id throws NullPointerException.
			if(provider.getId().longValue()==providerId){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
	
	public boolean isPublisherExists(long publisherId, List<Publisher> existingPublishers){
		boolean isExists = false;
		for(Publisher publisher : existingPublishers){
			if(publisher.getId().longValue()==publisherId){
				isExists = true;
				break;
			}
		}
		return isExists;
	}
}
