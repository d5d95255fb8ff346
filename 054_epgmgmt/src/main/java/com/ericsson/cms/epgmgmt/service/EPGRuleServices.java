/*
 * Turns rule DTOs into validation or normalization rule entities and resolves a group's rule ids
 * against the two rule managers. Create and update paths share one shape: copy the name and
 * predicates, validate each clause with the shared RuleValidator, convert it through an
 * EntityCopier, and, for updates, keep the clause ids that the DTO carries and the old rule is
 * found to contain. Normalization predicates are instantiated reflectively from the DTO's
 * predicate type and given entity mappings looked up through the entity mapping manager. The
 * entity mapping manager must be set before any conversion, because every EntityCopier is built
 * from it and the validator receives it only through that setter.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.Clause;
import com.ericsson.cms.epgmgmt.data.GroupDto;
import com.ericsson.cms.epgmgmt.data.RuleDto;
import com.ericsson.cms.epgmgmt.data.UpdatePredicateDto;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UpdatePredicate;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class EPGRuleServices.
 */
public class EPGRuleServices {

	/**
	 * Used to build each EntityCopier and to resolve predicate entity mappings;
	 * setEntityMappingManager also hands it to ruleValidator.
	 */
	private IEntityMappingManager entityMappingManager;
	/**
	 * The two rule managers are only used to look rules up by id when resolving a group; they play
	 * no part in building entities.
	 */
	private IRuleManager<LogPredicate> validationRuleManager;
	private IRuleManager<ChangeCausingPredicate> normalizationRuleManager;

	/**
	 * One validator instance serves every call, and it only holds the entity mapping manager once
	 * setEntityMappingManager has run.
	 */
	private final RuleValidator ruleValidator = new RuleValidator();
	/** The log. */
	private static Logger log = LoggerFactory.getLogger(EPGRuleServices.class);
	/**
	 * Filled in by String.format with the missing id, e.g. 42 gives "No rule exists with id
	 * '42'."; Validate.notNull throws IllegalArgumentException with that text.
	 */
	private static final String NO_RULE_EXISTS = "No rule exists with id '%d'.";

	/**
	 * Passing the manager to the validator here keeps the field and the validator's copy pointing
	 * at the same instance.
	 */
	public void setEntityMappingManager(IEntityMappingManager entityMappingManager) {
		this.entityMappingManager = entityMappingManager;
		this.ruleValidator.setEntityMappingManager(entityMappingManager);
	}

	/**
	 * Sets the validation rule manager.
	 * 
	 * @param validationRuleManager
	 *          the new validation rule manager
	 */
	public void setValidationRuleManager(IRuleManager<LogPredicate> validationRuleManager) {
		this.validationRuleManager = validationRuleManager;
	}

	/**
	 * Sets the normalization rule manager.
	 * 
	 * @param normalizationRuleManager
	 *          the new normalization rule manager
	 */
	public void setNormalizationRuleManager(IRuleManager<ChangeCausingPredicate> normalizationRuleManager) {
		this.normalizationRuleManager = normalizationRuleManager;
	}

	/**
	 * Creates the validation rule entity.
	 * 
	 * @param rule
	 *          the rule
	 * @return the validation rule
	 */
	public ValidationRule createValidationRuleEntity(RuleDto rule) {
		// No rule id or predicate id is copied here, unlike the update path; only the name, log
		// predicate values and clauses come from the DTO.
		ValidationRule vRule = new ValidationRule();
		vRule.setName(rule.getName());
		LogPredicate lPredicate = new LogPredicate();
		lPredicate.setErrorLevel(rule.getLogPredicate().getErrorLevel());
		lPredicate.setLogMessage(rule.getLogPredicate().getLogMessage());
		vRule.setPredicate(lPredicate);
		EntityCopier entityCopier = new EntityCopier(entityMappingManager);
		// Validation runs before conversion for every clause, and an empty clause list yields a
		// rule with no clauses.
		for (Clause clause : rule.getClauses().getClause()) {
			ruleValidator.validateClause(clause);
			com.ericsson.cms.epgmgmt.entity.rule.Clause rClause = entityCopier.createClauseEntity(clause);
			vRule.addClause(rClause);
		}

		return vRule;

	}

	/**
	 * Update rule entity.
	 * 
	 * @param rule
	 *          the rule
	 * @param oldRule
	 *          the old rule
	 * @return the validation rule
	 */
	public ValidationRule updateValidationRuleEntity(RuleDto rule, ValidationRule oldRule) {
		// Builds a new entity rather than changing oldRule; the rule id and log predicate id come
		// from the DTO, and oldRule is only consulted to decide which clause ids to keep.
		ValidationRule vRule = new ValidationRule();
		vRule.setId(rule.getId());
		vRule.setName(rule.getName());
		LogPredicate lPredicate = new LogPredicate();
		lPredicate.setId(rule.getLogPredicate().getId());
		lPredicate.setErrorLevel(rule.getLogPredicate().getErrorLevel());
		lPredicate.setLogMessage(rule.getLogPredicate().getLogMessage());
		vRule.setPredicate(lPredicate);
		EntityCopier entityCopier = new EntityCopier(entityMappingManager);
		for (Clause clause : rule.getClauses().getClause()) {
			ruleValidator.validateClause(clause);
			com.ericsson.cms.epgmgmt.entity.rule.Clause rClause = entityCopier.createClauseEntity(clause);
			// A clause id is carried over only when it is positive and the validator finds it
			// among oldRule's clauses; e.g. id 0 leaves the converted clause with whatever id
			// EntityCopier gave it.
			if (clause.getId() > 0 && ruleValidator.isClauseExists(clause.getId(), oldRule.getClauses()))
				rClause.setId(clause.getId());
			vRule.addClause(rClause);
		}

		return vRule;

	}

	/**
	 * Creates the normalization rule entity.
	 * 
	 * @param rule
	 *          the rule
	 * @return the normalization rule
	 */
	public NormalizationRule createNormalizationRuleEntity(RuleDto rule) {
		NormalizationRule nRule = new NormalizationRule();
		nRule.setName(rule.getName());
		List<ChangeCausingPredicate> predicates = Lists.newArrayList();
		// Each predicate's class comes from its predicate type, its entity mapping and mapped
		// value are resolved through the entity mapping manager, and the literal value is copied
		// as is.
		for (UpdatePredicateDto pDto : rule.getUpdatePredicates()) {
			UpdatePredicate uPredicate = createUIPredicate(pDto);
			EntityMapping predicator = entityMappingManager.getEntityMapping(pDto.getEntityMapping());
			uPredicate.setEntityMapping(predicator);
			EntityMapping mappedValue = entityMappingManager.getEntityMapping(pDto.getMappedValue());
			uPredicate.setMappedValue(mappedValue);
			uPredicate.setLiteralValue(pDto.getLiteralValue());
			predicates.add(uPredicate);
		}
		nRule.setPredicates(predicates);
		for (Clause clause : rule.getClauses().getClause()) {
			ruleValidator.validateClause(clause);
			// Unlike the validation paths, a new EntityCopier is made for every clause.
			com.ericsson.cms.epgmgmt.entity.rule.Clause rClause = new EntityCopier(entityMappingManager)
					.createClauseEntity(clause);
			nRule.addClause(rClause);
		}
		// The ordering value is copied straight from the DTO.
		nRule.setOrdering(rule.getOrdering());
		return nRule;
	}

	/**
	 * Update normalization rule entity.
	 * 
	 * @param rule
	 *          the rule
	 * @param oldRule
	 *          the old rule
	 * @return the normalization rule
	 */
	public NormalizationRule updateNormalizationRuleEntity(RuleDto rule, NormalizationRule oldRule) {
		NormalizationRule nRule = new NormalizationRule();
		// As in the validation update, the rule id comes from the DTO and oldRule is only used for
		// the clause id check below.
		nRule.setId(rule.getId());
		nRule.setName(rule.getName());
		List<ChangeCausingPredicate> predicates = Lists.newArrayList();
		for (UpdatePredicateDto pDto : rule.getUpdatePredicates()) {
			// The update path builds the predicate class from the DTO's predicate type and copies
			// its mapped value, as the create path does.
			UpdatePredicate uPredicate = createUIPredicate(pDto);
			// Predicate ids come from the DTO without being checked against oldRule, unlike clause
			// ids.
			uPredicate.setId(pDto.getId());
			uPredicate.setEntityMapping(entityMappingManager.getEntityMapping(pDto.getEntityMapping()));
			uPredicate.setMappedValue(entityMappingManager.getEntityMapping(pDto.getMappedValue()));
			uPredicate.setLiteralValue(pDto.getLiteralValue());
			predicates.add(uPredicate);
		}
		nRule.setPredicates(predicates);
		for (Clause clause : rule.getClauses().getClause()) {
			ruleValidator.validateClause(clause);
			com.ericsson.cms.epgmgmt.entity.rule.Clause rClause = new EntityCopier(entityMappingManager)
					.createClauseEntity(clause);
			// Same keep-or-drop rule for clause ids as in updateValidationRuleEntity.
			if (clause.getId() > 0 && ruleValidator.isClauseExists(clause.getId(), oldRule.getClauses())) {
				rClause.setId(clause.getId());
			}
			nRule.addClause(rClause);
		}
		nRule.setOrdering(rule.getOrdering());
		return nRule;
	}

	

	/**
	 * Creates the ui predicate.
	 * 
	 * @param updatePredicateDto
	 *          the update predicate dto
	 * @return the update predicate
	 */
	private UpdatePredicate createUIPredicate(UpdatePredicateDto updatePredicateDto) {
		// Resolves the predicate type as a simple class name in the entity.rule.predicate package,
		// e.g. type "X" loads com.ericsson.cms.epgmgmt.entity.rule.predicate.X, and builds it with
		// its no-argument constructor; the type must name an instantiable UpdatePredicate
		// subclass.
		UpdatePredicate uPredicate = null;
		try {
			Class<?> clazz = getClass().getClassLoader().loadClass(
					"com.ericsson.cms.epgmgmt.entity.rule.predicate." + updatePredicateDto.getPredicateType());
			uPredicate = (UpdatePredicate) clazz.newInstance();
			return uPredicate;
		} catch (Exception e) {
			// Any lookup, construction or cast failure is logged and rethrown with its cause.
			log.error("Error in create Normalization Rule Entity.", e);
			// The message names normalization rule creation even when called from the update path.
			throw new IllegalArgumentException("Error in create Normalization Rule Entity.", e);
		}
	}

	/**
	 * Creates the nor rule list.
	 * 
	 * @param group
	 *          the group
	 * @return the list
	 */
	public List<NormalizationRule> createNorRuleList(GroupDto group) {
		// Returns an empty list when the group carries no rule id list; otherwise rules are added
		// in the group's id order, and a repeated id adds the same rule again.
		List<NormalizationRule> nRules = new ArrayList<>();
		if (group.getRules() != null && group.getRules().getRule() != null) {
			for (Long ruleId : group.getRules().getRule()) {
				// Casting through Object compiles whatever getRule's declared return type is; a
				// result that is not a NormalizationRule fails here with ClassCastException.
				NormalizationRule nRule = (NormalizationRule) (Object) normalizationRuleManager.getRule(ruleId);
				Validate.notNull(nRule, String.format(NO_RULE_EXISTS, ruleId));
				nRules.add(nRule);
			}
			return nRules;
		}
		return nRules;
	}

	/**
	 * Creates the val rule list.
	 * 
	 * @param group
	 *          the group
	 * @return the list
	 */
	public List<ValidationRule> createValRuleList(GroupDto group) {
		List<ValidationRule> vRules = new ArrayList<>();
		if (group.getRules() != null && group.getRules().getRule() != null) {
			for (Long ruleId : group.getRules().getRule()) {
				// A missing rule aborts the whole list with IllegalArgumentException from
				// Validate.notNull, so callers get every rule or none.
				ValidationRule vRule = (ValidationRule) validationRuleManager.getRule(ruleId);
				Validate.notNull(vRule, String.format(NO_RULE_EXISTS, ruleId));
				vRules.add(vRule);
			}
			return vRules;
		}
		return vRules;
	}

	/**
	 * Associate validation rules.
	 * 
	 * @param group
	 *          the group
	 * @param associatedRules
	 *          the associated rules
	 * @return the list
	 */
	public List<ValidationRule> associateValidationRules(GroupDto group, List<ValidationRule> associatedRules) {
		// Keeps, from the rules already associated, those whose id the group still lists, reloaded
		// from the manager; e.g. group ids [1, 3] and associated rules [1, 2] give [rule 1]. Ids
		// only in the group, such as 3, are not returned.
		List<ValidationRule> vRules = new ArrayList<>();
		// Returns empty when the group lists no ids or there are no associated rules, which also
		// keeps a null group.getRules() from being dereferenced below.
		if (isAssociatedValidationRuleExist(group, associatedRules))
			return vRules;
		if (associatedRules != null && associatedRules.size() > 0) {
			for (ValidationRule rule : associatedRules) {
				long ruleId = rule.getId();
				// The long id is autoboxed, so contains matches it against the group's Long values
				// by equality.
				if (group.getRules().getRule().contains(ruleId)) {
					ValidationRule vRule = (ValidationRule) validationRuleManager.getRule(ruleId);
					Validate.notNull(vRule, String.format(NO_RULE_EXISTS, ruleId));
					vRules.add(vRule);
				}
			}
		}
		return vRules;
	}

	public List<Long> disassociateValidationRules(GroupDto group, List<ValidationRule> associatedRules) {
		// The complement of associateValidationRules: ids of associated rules the group no longer
		// lists, so group ids [1, 3] and associated [1, 2] give [2].
		List<Long> vRemoveRules = new ArrayList<>();
		if (isAssociatedValidationRuleExist(group, associatedRules))
			return vRemoveRules;
		if (associatedRules != null && associatedRules.size() > 0) {
			for (ValidationRule rule : associatedRules) {
				long ruleId = rule.getId();
				if (!group.getRules().getRule().contains(ruleId)) {
					vRemoveRules.add(ruleId);
				}
			}
		}
		return vRemoveRules;
	}

	/**
	 * Associate normalization rules.
	 * 
	 * @param group
	 *          the group
	 * @param associatedRules
	 *          the associated rules
	 * @return the list
	 */
	public List<NormalizationRule> associateNormalizationRules(GroupDto group,
			List<NormalizationRule> associatedRules) {
		// Same selection as associateValidationRules, checked against the normalization rule
		// manager.
		List<NormalizationRule> nRules = new ArrayList<>();
		if (isAssociatedNormalizationRuleExist(group, associatedRules))
			return nRules;
		if (associatedRules != null && associatedRules.size() > 0) {
			for (NormalizationRule rule : associatedRules) {
				long ruleId = rule.getId();
				if (group.getRules().getRule().contains(ruleId)) {
					NormalizationRule nRule = (NormalizationRule) (Object) normalizationRuleManager.getRule(ruleId);
					Validate.notNull(nRule, String.format(NO_RULE_EXISTS, ruleId));
					nRules.add(nRule);
				}
			}
		}
		return nRules;
	}

	public List<Long> disassociateNormalizationRules(GroupDto group, List<NormalizationRule> associatedRules) {
		// Same as disassociateValidationRules, for normalization rules.
		List<Long> nRemoveRules = new ArrayList<>();
		if (isAssociatedNormalizationRuleExist(group, associatedRules))
			return nRemoveRules;
		if (associatedRules != null && associatedRules.size() > 0) {
			for (NormalizationRule rule : associatedRules) {
				long ruleId = rule.getId();
				if (!group.getRules().getRule().contains(ruleId)) {
					nRemoveRules.add(ruleId);
				}
			}
		}
		return nRemoveRules;
	}

	private boolean isAssociatedNormalizationRuleExist(GroupDto group, List<NormalizationRule> associatedRules) {
		// True when there is nothing to compare: no rule id list on the group, or no associated
		// rules; callers return an empty result in that case.
		return group.getRules() == null || group.getRules().getRule() == null || associatedRules == null
				|| associatedRules.size() == 0;
	}

	private boolean isAssociatedValidationRuleExist(GroupDto group, List<ValidationRule> associatedRules) {
		return group.getRules() == null || group.getRules().getRule() == null || associatedRules == null
				|| associatedRules.size() == 0;
	}

}
