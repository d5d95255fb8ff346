/*
 * Converts rule configuration in both directions between persistence entities and UI model
 * objects: validation and normalization groups, their rules, clauses, predicates, custom rule data
 * and typed parameters. Entity-to-UI methods copy fields and map each entity enum onto its UI
 * counterpart. UI-to-entity methods build fresh entities and copy ids only when they differ from
 * the UI's "new" sentinel. They also reload entity mappings and tasks by id through the supplied
 * IEntityMappingManager and ITaskManager. Normalization rules come in two kinds, plain rules with
 * clauses and change-causing predicates and custom rules carrying class data and parameters, and
 * each direction handles the two kinds separately. Predicate subclasses are tied to normalization
 * action names through their class names, so predicate classes and action constants must stay in
 * step.
 */
package com.ericsson.cms.epgmgmt.server.utils;

import com.ericsson.cms.epgmgmt.client.model.UIProviderTask;
import com.ericsson.cms.epgmgmt.client.model.UIPublisherTask;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiNormalizationRule;
import com.ericsson.cms.epgmgmt.client.model.UiValidationGroup;
import com.ericsson.cms.epgmgmt.client.model.UiValidationRule;
import com.ericsson.cms.epgmgmt.client.model.enumeration.EPGNormalizationActionEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiLogPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiUpdatePredicate;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.ericsson.cms.epgmgmt.custom.rule.param.IntegerParameter;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.custom.rule.param.StringParameter;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.PublisherTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.CustomNormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.CustomRuleData;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.Rule;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UpdatePredicate;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.shared.UiCustomRuleData;
import com.ericsson.cms.epgmgmt.shared.UiIntegerParameter;
import com.ericsson.cms.epgmgmt.shared.UiParameter;
import com.ericsson.cms.epgmgmt.shared.UiStringParameter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, and the private constructor keeps the class from being instantiated.
 */
public final class RuleUtil {
	
	/**
	 * Used only when reflective predicate creation fails in convertPredicate, to log the cause
	 * before falling back to a plain UpdatePredicate.
	 */
	private static Logger logger = LoggerFactory.getLogger(RuleUtil.class);
	
	/**
	 * Package that every concrete change-causing predicate class must sit in directly; both the
	 * parsing of an action name from a class name and the reflective lookup of a class by action
	 * name depend on it.
	 */
	private static final String PREDICATE_PACK_NAME = "com.ericsson.cms.epgmgmt.entity.rule.predicate";

	private RuleUtil() { }
	
	/**
	 * Shallow copy for list views: it carries the id, enabled flag, name and formatted update
	 * date, and leaves tasks, rules and the global flag at the UI object's defaults.
	 */
	public static UiValidationGroup createBasicValidationGroup(ValidationGroup validationGroup) {
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		
		uiValidationGroup.setId(validationGroup.getId());
		uiValidationGroup.setEnabled(validationGroup.getEnabled());
		uiValidationGroup.setName(validationGroup.getName());
		uiValidationGroup.setUpdateDate(toString(validationGroup.getUpdateDate()));
		
		return uiValidationGroup;
	}
	
	/**
	 * Full copy of a validation group; the caller passes the provider tasks and rules separately
	 * instead of having them read from the group. Tasks are converted only when the group's own
	 * task collection is non-null. Rules are always converted, so the rules list must not be null.
	 */
	public static UiValidationGroup createUiValidationGroup(
			ValidationGroup validationGroup,
			List<ProviderTask> tasks,
			List<ValidationRule> rules
	) {
		UiValidationGroup uiValidationGroup = new UiValidationGroup();
		
		uiValidationGroup.setId(validationGroup.getId());
		uiValidationGroup.setEnabled(validationGroup.getEnabled());
		uiValidationGroup.setName(validationGroup.getName());
		uiValidationGroup.setUpdateDate(toString(validationGroup.getUpdateDate()));
		if(validationGroup.getTasks() != null) uiValidationGroup.setProviderTasks(createBasicUIProviderTaskList(tasks));
		uiValidationGroup.setRules(createUiValidationRuleList(rules));		
		uiValidationGroup.setGlobal(validationGroup.isGlobal());
		
		return uiValidationGroup;
	}
	
	/**
	 * Builds lightweight task views with id, name, enabled flag and partner id. Each task must
	 * have a partner because its id is read without a check; setting it after add still reaches
	 * the element, since the list holds the same object.
	 */
	private static List<UIProviderTask> createBasicUIProviderTaskList(List<ProviderTask> tasks) {
		List<UIProviderTask> uiTasks = new ArrayList<UIProviderTask>();
		
		for(ProviderTask task : tasks) {
			UIProviderTask uiTask = new UIProviderTask();
			uiTask.setId(task.getId());
			uiTask.setName(task.getName());
			uiTask.setEnabled(task.isEnabled());
			uiTasks.add(uiTask);
			uiTask.setPartnerId(task.getPartner().getId());
		}
		
		return uiTasks;
	}
	
	/**
	 * Converts each rule with its clauses in their stored order and its single log predicate; the
	 * predicate must be non-null because createUiLogPredicate dereferences it.
	 */
	private static List<UiValidationRule> createUiValidationRuleList(List<ValidationRule> validationRules) {
		List<UiValidationRule> uiRules = new ArrayList<UiValidationRule>();

		for(ValidationRule rule  : validationRules) {
			UiValidationRule uiRule = new UiValidationRule(rule.getId());
			uiRule.setName(rule.getName());
			for(Clause clause : rule.getClauses()) {
				uiRule.addClause(createUiClause(clause));
			}
			uiRule.setPredicate(createUiLogPredicate(rule.getPredicate()));
			uiRules.add(uiRule);
		}

		return uiRules;
	}


	/**
	 * A null clause yields null, so it becomes a null element in the caller's list. Enum fields go
	 * through the null-tolerant converters below, which turn null into null.
	 */
	private static UiClause createUiClause(Clause clause) {
		if (clause != null){
			UiClause uiClause = new UiClause();
			uiClause.setNegate(clause.isNegate());
			uiClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
			// The compared-to mapping is passed on even when null, unlike the subject mapping
			// below, which is converted only when present.
			uiClause.setCompareToMappedValue(EntityMappingUtil.createUiEntityMapping(clause.getCompareToMappedValue()));
			if(clause.getEntityMapping() != null){
				uiClause.setEntityMapping(EntityMappingUtil.createUiEntityMapping(clause.getEntityMapping()));
			}
			uiClause.setId(clause.getId());
			uiClause.setLayerNumber(clause.getLayerNumber());
			uiClause.setOrdering(clause.getOrdering());
			uiClause.setGroupNumber(clause.getGroupNumber());
			uiClause.setUiCompareOperator(convertToUiRuleCompareOperatorEnum(clause.getCompareOperator()));
			uiClause.setUiConditionValueType(convertToUiConditionValueTypeEnum(clause.getConditionValueType()));
			uiClause.setUiJoinPrefix(convertToUiRuleClauseJoinPrefixEnum(clause.getJoinPrefix()));
			uiClause.setIgnoreCase(clause.isIgnoreCase());
			
			return uiClause;
		}
		return null;
	}
	
	/**
	 * Maps operators one-to-one by name; null and any constant not listed yield null.
	 */
	private static UiRuleCompareOperatorEnum convertToUiRuleCompareOperatorEnum(RuleCompareOperatorEnum ruleComparator){
		if (ruleComparator != null){
			UiRuleCompareOperatorEnum uiRuleComparator;
			switch(ruleComparator){
				case Equals:
					uiRuleComparator = UiRuleCompareOperatorEnum.Equals;
					break;
				case GreaterThan:
					uiRuleComparator = UiRuleCompareOperatorEnum.GreaterThan;
					break;
				case GreaterThanEqualsTo:
					uiRuleComparator = UiRuleCompareOperatorEnum.GreaterThanEqualsTo;
					break;
				case LessThan:
					uiRuleComparator = UiRuleCompareOperatorEnum.LessThan;
					break;
				case LessThanEqualsTo:
					uiRuleComparator = UiRuleCompareOperatorEnum.LessThanEqualsTo;
					break;
				case Contains:
					uiRuleComparator = UiRuleCompareOperatorEnum.Contains;
					break;
				case In:
					uiRuleComparator = UiRuleCompareOperatorEnum.In;
					break;
				case StartsWith:
					uiRuleComparator = UiRuleCompareOperatorEnum.StartsWith;
					break;
				case EndsWith:
					uiRuleComparator = UiRuleCompareOperatorEnum.EndsWith;
					break;
				case IsEmpty:
					uiRuleComparator = UiRuleCompareOperatorEnum.IsEmpty;
					break;
				case IsWeekend:
					uiRuleComparator = UiRuleCompareOperatorEnum.IsWeekend;
					break;
				case IsNotWeekend:
					uiRuleComparator = UiRuleCompareOperatorEnum.IsNotWeekend;
					break;
				default:
					uiRuleComparator = null;
			}
			return uiRuleComparator;
		}
		return null;
	}
	
	/**
	 * Same one-to-one mapping for condition value types; null or an unlisted constant yields null.
	 */
	private static UiConditionValueTypeEnum convertToUiConditionValueTypeEnum(ConditionValueTypeEnum conditionValueType){
		if (conditionValueType != null){
			UiConditionValueTypeEnum uiConditionValueType;
			switch(conditionValueType){
				case value:
					uiConditionValueType = UiConditionValueTypeEnum.value;
					break;
				case mappedField:
					uiConditionValueType = UiConditionValueTypeEnum.mappedField;
					break;
				case partialValue:
					uiConditionValueType = UiConditionValueTypeEnum.partialValue;
					break;
				default:
					uiConditionValueType = null;
			}
			return uiConditionValueType;
		}
		return null;
	}
	
	/**
	 * The entity's Null prefix is shown as And, so the UI never receives Null for a stored clause.
	 * Round trip: entity Null becomes UI And, convertJoinPrefix turns that into entity And, and
	 * saving the clause stores And.
	 */
	private static UiRuleClauseJoinPrefixEnum convertToUiRuleClauseJoinPrefixEnum(RuleClauseJoinPrefixEnum ruleClauseJoinPrefix){
		if (ruleClauseJoinPrefix != null){
			UiRuleClauseJoinPrefixEnum uiRuleClauseJoinPrefix;
			switch(ruleClauseJoinPrefix){
				case Null:
					uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
					break;
				case And:
					uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.And;
					break;
				case Or:
					uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Or;
					break;
				default:
					uiRuleClauseJoinPrefix = UiRuleClauseJoinPrefixEnum.Null;
			}
			return uiRuleClauseJoinPrefix;
		}
		return null;
	}

	/**
	 * Copies the message, id and error level; the predicate passed in must not be null.
	 */
	private static UiLogPredicate createUiLogPredicate(LogPredicate predicate) {
		UiLogPredicate uiPredicate = new UiLogPredicate(predicate.getLogMessage());
		uiPredicate.setId(predicate.getId());
		uiPredicate.setErrorLevel(convertUiErrorLevel(predicate.getErrorLevel()));

		return uiPredicate;
	}

	/**
	 * INFO and WARNING map to their UI counterparts and every other level becomes Abort; a null
	 * level throws NullPointerException because the switch dereferences it.
	 */
	private static UiRuleErrorLevelEnum convertUiErrorLevel(RuleErrorLevelEnum errorLevel) {
		switch(errorLevel) {
			case INFO:
				return UiRuleErrorLevelEnum.Info;
			case WARNING:
				return UiRuleErrorLevelEnum.Warning;
			default:
				return UiRuleErrorLevelEnum.Abort;
		}
	}

	/**
	 * Header-level normalization group without rules. When the group has no task collection, both
	 * task lists are set to empty lists instead of being left unset. The provider and publisher
	 * lists passed in are converted only when that collection is non-null, and in that case they
	 * must not be null.
	 */
	public static UiNormalizationGroup createBasicUiNormalizationGroup(NormalizationGroup normalizationGroup, 
			List<ProviderTask> providerTasks, List<PublisherTask> publishersTasks) {
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setUuid(normalizationGroup.getUuid());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setForIngest(normalizationGroup.isForIngest());
		uiNormalizationGroup.setIsGlobalForProviders(normalizationGroup.isGlobalForProviders());
		uiNormalizationGroup.setIsGlobalForPublishers(normalizationGroup.isGlobalForPublishers());
		if(normalizationGroup.getTasks() != null){
			uiNormalizationGroup.setProviderTasks(createBasicUIProviderTaskList(providerTasks));
		} else {
			uiNormalizationGroup.setProviderTasks(Collections.<UIProviderTask> emptyList());
		}
		// Publisher tasks pass the same task-collection check as provider tasks and are converted
		// one by one through TaskUtil.
		if(normalizationGroup.getTasks() != null){
			List<UIPublisherTask> listPublishers = new ArrayList<>();
			for (PublisherTask publisherTask : publishersTasks){
				listPublishers.add(TaskUtil.createPublisherTask(publisherTask));
			}
			uiNormalizationGroup.setPublisherTasks(listPublishers);
		} else {
			uiNormalizationGroup.setPublisherTasks(Collections.<UIPublisherTask> emptyList());
		}
		uiNormalizationGroup.setName(normalizationGroup.getName());
		uiNormalizationGroup.setUpdateDate(toString(normalizationGroup.getUpdateDate()));
		// A null provider id is sent to the UI as -1; for example, null becomes -1 and 7 stays 7.
		uiNormalizationGroup.setProviderId(normalizationGroup.getProviderId() == null ? -1 : normalizationGroup.getProviderId());
		return uiNormalizationGroup;
	}
	
	/**
	 * Every date sent to the UI goes through this one formatter, so all text forms match.
	 */
	private static String toString(Date date) {
		return StandardDateFormatConverter.toString(date);
	}

	/**
	 * Complete normalization group including rules. Unlike createBasicUiNormalizationGroup, this
	 * method leaves both task lists at the UI object's defaults when the group has no task
	 * collection. createUiNormRule sends each rule to the plain or the custom converter; the
	 * checked exception comes from custom rule data conversion.
	 */
	public static UiNormalizationGroup createFullNormalizationGroup(NormalizationGroup normalizationGroup, 
			List<ProviderTask> providers, List<PublisherTask> publishers, 
			List<? extends Rule> rules) throws Exception {
		UiNormalizationGroup uiNormalizationGroup = new UiNormalizationGroup();
		uiNormalizationGroup.setId(normalizationGroup.getId());
		uiNormalizationGroup.setUuid(normalizationGroup.getUuid());
		uiNormalizationGroup.setEnabled(normalizationGroup.getEnabled());
		uiNormalizationGroup.setForIngest(normalizationGroup.isForIngest());
		uiNormalizationGroup.setName(normalizationGroup.getName());
		uiNormalizationGroup.setUpdateDate(toString(normalizationGroup.getUpdateDate()));
		uiNormalizationGroup.setIsGlobalForProviders(normalizationGroup.isGlobalForProviders());
		uiNormalizationGroup.setIsGlobalForPublishers(normalizationGroup.isGlobalForPublishers());
		if(normalizationGroup.getTasks() != null){
			uiNormalizationGroup.setProviderTasks(createBasicUIProviderTaskList(providers));
		}
		if(normalizationGroup.getTasks() != null){
			List<UIPublisherTask> listPublishers = new ArrayList<>();
			for (PublisherTask publisherTask : publishers){
				listPublishers.add(TaskUtil.createPublisherTask(publisherTask));
			}
			uiNormalizationGroup.setPublisherTasks(listPublishers);
		}
		uiNormalizationGroup.setUpdateDate(toString(normalizationGroup.getUpdateDate()));
		// Converted rules keep the order of the caller's list.
		List<UiNormalizationRule> listNormalizationRule = new ArrayList<UiNormalizationRule>();
		for(Rule rule : rules){
			listNormalizationRule.add(createUiNormRule(rule));
		}
		
		uiNormalizationGroup.setRules(listNormalizationRule);
		uiNormalizationGroup.setProviderId(normalizationGroup.getProviderId() == null ? -1 : normalizationGroup.getProviderId());

		return uiNormalizationGroup;
	}

	/**
	 * Classifies a rule by its type string, case-insensitively: "CustomNormalization" and "custom"
	 * both count, "normalization" does not. getRuleType must not return null.
	 */
	private static boolean isCustomRule(Rule rule) {
		return rule.getRuleType().toLowerCase().contains("custom");
	}
	
	/**
	 * The cast must agree with the type string: a rule reported as custom that is not a
	 * CustomNormalizationRule, or the reverse, fails with ClassCastException.
	 */
	private static UiNormalizationRule createUiNormRule(Rule rule) throws Exception {
		return isCustomRule(rule) ? 
				createUiNormalizationRule((CustomNormalizationRule) rule) : 
				createUiNormalizationRule((NormalizationRule) rule);
	}

	/**
	 * In the UI form a custom rule has no clauses or predicates; only its converted rule data
	 * describes what it does.
	 */
	public static UiNormalizationRule createUiNormalizationRule(CustomNormalizationRule rule) throws Exception {
		UiNormalizationRule uiRule = new UiNormalizationRule();
		uiRule.setId(rule.getId());
		uiRule.setName(rule.getName());
		uiRule.setOrdering(rule.getOrdering());
		uiRule.setCustomRuleMetaData(convertCustomRuleData(rule.getCustomRuleData()));
		
		return uiRule;
	}

	/**
	 * Predicates can come back null when the rule has none. After conversion, clauses are sorted
	 * by UiClause's natural ordering, so the UI receives them in that order whatever order the
	 * entity's collection yields.
	 */
	public static UiNormalizationRule createUiNormalizationRule(NormalizationRule rule) {
		UiNormalizationRule uiRule = new UiNormalizationRule();
		uiRule.setId(rule.getId());
		uiRule.setName(rule.getName());
		uiRule.setPredicates(createUiChangeCausingPredicates(rule.getPredicates()));
		uiRule.setOrdering(rule.getOrdering());
		List<UiClause> listUiClauses = new ArrayList<>();
		for (Clause clause : rule.getClauses()){
			listUiClauses.add(createUiClause(clause));
		}
		Collections.sort(listUiClauses);
		uiRule.setClauses(listUiClauses);

		return uiRule;
	}

	/**
	 * Returns null, not an empty list, when CollectionUtils.isEmpty reports the input empty, so
	 * callers must handle a null result.
	 */
	public static List<UiChangeCausingPredicate> createUiChangeCausingPredicates(List<ChangeCausingPredicate> predicates) {
		if(CollectionUtils.isEmpty(predicates)){
			return null;
		}
		List<UiChangeCausingPredicate> uiPredicates = Lists.newArrayList();
		for(ChangeCausingPredicate predicate : predicates){
			uiPredicates.add(createUiChangeCausingPredicate(predicate));
		}
		return uiPredicates;
	}
	
	/**
	 * Null-safe single conversion. Every predicate reaches the UI as a UiUpdatePredicate whose
	 * action is parsed from the predicate's runtime class name.
	 */
	public static UiChangeCausingPredicate createUiChangeCausingPredicate(ChangeCausingPredicate predicate) {
		if(predicate == null){
			return null;
		}
		UiUpdatePredicate uiPredicate = new UiUpdatePredicate();
		String className = predicate.getClass().getName();
		// The action name is the simple class name without the "Predicate" suffix
		String actionName = className.substring(PREDICATE_PACK_NAME.length() + 1, className.length() - "Predicate".length());
		// valueOf throws IllegalArgumentException when the derived name is not an action constant.
		// For example, a class FooPredicate in the predicate package yields Foo, which must be a
		// constant of EPGNormalizationActionEnum. A class outside that package would be cut at the
		// wrong position.
		uiPredicate.setAction(EPGNormalizationActionEnum.valueOf(actionName));
		fillValue(predicate, uiPredicate);
		return uiPredicate;
	}

	/**
	 * Copies the fields that all predicates share; both entity mappings are passed to
	 * EntityMappingUtil whether or not they are null.
	 */
	private static void fillValue(ChangeCausingPredicate predicate, UiChangeCausingPredicate uiPredicate) {
		uiPredicate.setId(predicate.getId());
		uiPredicate.setEntityMapping(EntityMappingUtil.createUiEntityMapping(predicate.getEntityMapping()));
		uiPredicate.setLiteralValue(predicate.getLiteralValue());
		uiPredicate.setMappedValue(EntityMappingUtil.createUiEntityMapping(predicate.getMappedValue()));
		uiPredicate.setPredicateValueType(convertPredicateValueType(predicate.getPredicateValueType()));
		uiPredicate.setOrdering(predicate.getOrdering());
	}

	/**
	 * LITERALVALUE and MAPPEDVALUE map by name and anything else falls back to LITERALVALUE; a
	 * null type throws NullPointerException.
	 */
	private static UiPredicateValueTypeEnum convertPredicateValueType(PredicateValueTypeEnum predicateValueType) {
        switch(predicateValueType){
            case LITERALVALUE:
                return UiPredicateValueTypeEnum.LITERALVALUE;
            case MAPPEDVALUE:
                return UiPredicateValueTypeEnum.MAPPEDVALUE;
            default:
            	return UiPredicateValueTypeEnum.LITERALVALUE;
        }
	}

	/**
	 * Builds a new validation group entity from UI input. The id is copied only when present, so a
	 * null id marks a group still to be created. Tasks are reloaded through TaskUtil and the task
	 * manager; when the UI sends none, the entity's task list is set to null.
	 */
	public static ValidationGroup createValidationGroup(
			UiValidationGroup uiValidationGroup, IEntityMappingManager entityManager, ITaskManager taskManager
	) {
		ValidationGroup vGroup = new ValidationGroup();

		if(uiValidationGroup.getId() != null) vGroup.setId(uiValidationGroup.getId());
		vGroup.setEnabled(uiValidationGroup.getEnabled());
		vGroup.setName(uiValidationGroup.getName());
		if (uiValidationGroup.getProviderTasks() != null) {
			vGroup.setTasks(TaskUtil.getProviderTaskList(uiValidationGroup.getProviderTasks(), taskManager));
		} else {
			vGroup.setTasks(null);
		}		
		
		// The raw-type double cast reinterprets the UI rule list as UiValidationRule elements; an
		// element of another type fails with ClassCastException only when the loop reads it.
		vGroup.setRules(
				createValidationRuleList((List<UiValidationRule>) (List) uiValidationGroup.getRules(), entityManager)
		);		
		vGroup.setGlobal(uiValidationGroup.isGlobal());

		return vGroup;
	}

	/**
	 * A rule id of -1 marks a new rule, so the entity keeps its own default id.
	 */
	private static List<ValidationRule> createValidationRuleList(
			List<UiValidationRule> rules, IEntityMappingManager entityManager
	) {
		List<ValidationRule> validationRules = new ArrayList<>();
		
		for (UiValidationRule rule : rules) {
			ValidationRule validationRule = new ValidationRule();

			if(rule.getId() != -1) validationRule.setId(rule.getId());
			// The rule widgets send no name, so a nameless rule keeps the generated one.
			validationRule.setName(rule.getName() != null ? rule.getName() : validationRule.toString());
			
			validationRule.setClauses(createClauses(rule.getClauses(), entityManager));
			validationRule.setPredicate(convertPredicate(rule.getLogPredicate()));
			
			validationRules.add(validationRule);
		}

		return validationRules;
	}

	/**
	 * A clause id of 0 marks a new clause, unlike rules and predicates, which use -1. Both
	 * mappings are reloaded from the entity mapping manager by id, so only the id of each UI
	 * mapping matters; a null UI mapping leaves the entity field unset.
	 */
	private static List<Clause> createClauses(
			List<UiClause> clauses, IEntityMappingManager entityMappingManager
	) {
		List<Clause> dbClauses = new ArrayList<>();
		
		for (UiClause clause : clauses) {
			Clause dbClause = new Clause();

			if(clause.getId() != 0) dbClause.setId(clause.getId());
			// The operator, value type and join prefix must be non-null, because each converter
			// switches on them.
			dbClause.setCompareOperator(convertCompareOperator(clause.getUiCompareOperator()));
			dbClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
			if(clause.getCompareToMappedValue() != null){
				dbClause.setCompareToMappedValue(entityMappingManager.getEntityMapping(clause.getCompareToMappedValue().getId()));
			}	
			dbClause.setConditionValueType(convertConditionValueType(clause.getUiConditionValueType()));
			if(clause.getEntityMapping() != null){
				dbClause.setEntityMapping(entityMappingManager.getEntityMapping(clause.getEntityMapping().getId()));
			}
			dbClause.setJoinPrefix(convertJoinPrefix(clause.getUiJoinPrefix()));
			dbClause.setLayerNumber(clause.getLayerNumber());
			dbClause.setNegate(clause.isNegate());
			dbClause.setOrdering(clause.getOrdering());
			dbClause.setGroupNumber(clause.getGroupNumber());
			dbClause.setIgnoreCase(clause.isIgnoreCase());

			dbClauses.add(dbClause);
		}

		return dbClauses;
	}
	
	/**
	 * Maps by name; any constant not listed falls back to Equals, and null throws
	 * NullPointerException.
	 */
	private static RuleCompareOperatorEnum convertCompareOperator(UiRuleCompareOperatorEnum compareOperator) {
		switch (compareOperator) {
			case Contains:
				return RuleCompareOperatorEnum.Contains;
			case EndsWith:
				return RuleCompareOperatorEnum.EndsWith;
			case Equals:
				return RuleCompareOperatorEnum.Equals;
			case GreaterThan:
				return RuleCompareOperatorEnum.GreaterThan;
			case GreaterThanEqualsTo:
				return RuleCompareOperatorEnum.GreaterThanEqualsTo;
			case In:
				return RuleCompareOperatorEnum.In;
			case IsEmpty:
				return RuleCompareOperatorEnum.IsEmpty;
			case LessThan:
				return RuleCompareOperatorEnum.LessThan;
			case LessThanEqualsTo:
				return RuleCompareOperatorEnum.LessThanEqualsTo;
			case StartsWith:
				return RuleCompareOperatorEnum.StartsWith;
			case IsWeekend:
				return RuleCompareOperatorEnum.IsWeekend;
			case IsNotWeekend:
				return RuleCompareOperatorEnum.IsNotWeekend;
			default:
				return RuleCompareOperatorEnum.Equals;
		}
	}

	/**
	 * Maps by name with value as the fallback; null throws NullPointerException.
	 */
	private static ConditionValueTypeEnum convertConditionValueType(UiConditionValueTypeEnum conditionValueType) {
		switch (conditionValueType) {
			case mappedField:
				return ConditionValueTypeEnum.mappedField;
			case value:
				return ConditionValueTypeEnum.value;
			case partialValue:
				return ConditionValueTypeEnum.partialValue;
			default:
				return ConditionValueTypeEnum.value;
		}
	}

	/**
	 * An id of -1 means a new predicate; the UI predicate itself and its error level must not be
	 * null.
	 */
	private static LogPredicate convertPredicate(UiLogPredicate predicate) {
		LogPredicate logPredicate = new LogPredicate();

		if(predicate.getId() != -1) logPredicate.setId(predicate.getId());
		logPredicate.setErrorLevel(convertErrorLevel(predicate.getErrorLevel()));
		logPredicate.setLogMessage(predicate.getLogMessage());

		return logPredicate;
	}

	/**
	 * Abort, Info and Warning map by name, and anything else becomes ABORT.
	 */
	private static RuleErrorLevelEnum convertErrorLevel(UiRuleErrorLevelEnum errorLevel) {
		switch(errorLevel) {
			case Abort:
				return RuleErrorLevelEnum.ABORT;
			case Info:
				return RuleErrorLevelEnum.INFO;
			case Warning:
				return RuleErrorLevelEnum.WARNING;
			default:
				return RuleErrorLevelEnum.ABORT;
		}
	}
	
	/**
	 * And and Or map by name; every other UI prefix, Null included, becomes entity Null.
	 */
	private static RuleClauseJoinPrefixEnum convertJoinPrefix(UiRuleClauseJoinPrefixEnum joinPrefix) {
		switch(joinPrefix) {
			case And:
				return RuleClauseJoinPrefixEnum.And;
			case Or:
				return RuleClauseJoinPrefixEnum.Or;
			default:
				return RuleClauseJoinPrefixEnum.Null;
		}
	}

	/**
	 * Builds a normalization group entity from UI input. The id is copied unless it is null or -1,
	 * so either value marks a new group. Provider and publisher tasks are merged into one task
	 * list, which is set to null when both are absent or empty. Rules are split on whether they
	 * carry custom metadata: rules without it become plain rules with clauses and predicates, and
	 * rules with it become custom rules.
	 */
	public static NormalizationGroup createNormalizationGroup(
			UiNormalizationGroup uiNormalizationGroup, IEntityMappingManager entityManager, ITaskManager taskManager
	) throws Exception {
		NormalizationGroup nGroup = new NormalizationGroup();

		if(uiNormalizationGroup.getId() != null && uiNormalizationGroup.getId() != -1) nGroup.setId(uiNormalizationGroup.getId());
		nGroup.setEnabled(uiNormalizationGroup.getEnabled());
		nGroup.setName(uiNormalizationGroup.getName());
		nGroup.setForIngest(uiNormalizationGroup.isForIngest());

		List<Task> taskList = new ArrayList<>();
		if (uiNormalizationGroup.getProviderTasks() != null) {
			taskList.addAll(TaskUtil.getProviderTaskList(uiNormalizationGroup.getProviderTasks(), taskManager));
		}
		if (uiNormalizationGroup.getPublisherTasks() != null) {
			taskList.addAll(TaskUtil.getPublisherList(uiNormalizationGroup.getPublisherTasks(), taskManager));			
		}
		if (!taskList.isEmpty()) {
			nGroup.setTasks(taskList);
		} else {
			nGroup.setTasks(null);
		}

		// Both filters read the same list, so every rule lands in exactly one of the two outputs,
		// and each output keeps the input order.
		List<UiNormalizationRule> generalRules = filterGeneralCustomRules((List<UiNormalizationRule>) (List) uiNormalizationGroup.getRules());
		nGroup.setGeneralRules(createGeneralNormalizationRuleList(generalRules, entityManager));
		
		List<UiNormalizationRule> customRules = filterCustomRules((List<UiNormalizationRule>) (List) uiNormalizationGroup.getRules());
		nGroup.setCustomNormalizationRule(createCustomNormalizationRuleList(customRules));
		
		nGroup.setGlobalForProviders(uiNormalizationGroup.isGlobalForProviders());
		nGroup.setGlobalForPublishers(uiNormalizationGroup.isGlobalForPublishers());
		// The provider id and uuid are copied as given; a -1 provider id is stored as -1.
		nGroup.setProviderId(uiNormalizationGroup.getProviderId());
		nGroup.setUuid(uiNormalizationGroup.getUuid());

		return nGroup;
	}
	
	/**
	 * Selects the rules with no custom metadata and keeps their order.
	 */
	private static List<UiNormalizationRule> filterGeneralCustomRules(List<UiNormalizationRule> rules) {
		List<UiNormalizationRule> generalRules = new ArrayList<>();
		for (UiNormalizationRule rule : rules) {
			if (rule.getCustomRuleMetaData() == null) {
				generalRules.add(rule);
			}
		}
		return generalRules;
	}

	/**
	 * Selects the rules that carry custom metadata and keeps their order.
	 */
	private static List<UiNormalizationRule> filterCustomRules(List<UiNormalizationRule> rules) {
		List<UiNormalizationRule> customRules = new ArrayList<>();
		for (UiNormalizationRule rule : rules) {
			if (rule.getCustomRuleMetaData() != null) {
				customRules.add(rule);
			}
		}
		return customRules;
	}

	/**
	 * A rule id of -1 marks a new rule, and a null name is replaced by the new entity's toString,
	 * as for validation rules. Each UI rule's predicate list must not be null, because
	 * convertPredicates iterates it.
	 */
	private static List<NormalizationRule> createGeneralNormalizationRuleList(
			List<UiNormalizationRule> rules, IEntityMappingManager entityManager
	) {
		List<NormalizationRule> normalizationRules = new ArrayList<>();
		
		for (UiNormalizationRule rule : rules) {
			NormalizationRule normalizationRule = new NormalizationRule();

			if(rule.getId() != -1) normalizationRule.setId(rule.getId());
			normalizationRule.setName(rule.getName() != null ? rule.getName() : normalizationRule.toString());
			normalizationRule.setClauses(createClauses(rule.getClauses(), entityManager));
			normalizationRule.setPredicates(convertPredicates(rule, entityManager));
			normalizationRule.setOrdering(rule.getOrdering());

			normalizationRules.add(normalizationRule);
		}

		return normalizationRules;
	}

	/**
	 * Custom rules keep the UI name as given, even when it is null. The rule data gets a back
	 * reference to its owning rule before it is attached, so both sides of the link are set on the
	 * new objects.
	 */
	private static List<CustomNormalizationRule> createCustomNormalizationRuleList(List<UiNormalizationRule> rules) throws Exception {
		List<CustomNormalizationRule> normalizationRules = new ArrayList<>();
		
		for (UiNormalizationRule rule : rules) {
			CustomNormalizationRule normalizationRule = new CustomNormalizationRule();

			if(rule.getId() != -1) normalizationRule.setId(rule.getId());
			normalizationRule.setName(rule.getName());
			normalizationRule.setOrdering(rule.getOrdering());
			CustomRuleData customRuleData = convertCustomRuleData(rule.getCustomRuleMetaData());
			customRuleData.setCustomNormalzationRule(normalizationRule);
			normalizationRule.setCustomRuleData(customRuleData);
			normalizationRules.add(normalizationRule);
		}

		return normalizationRules;
	}

	/**
	 * A rule data id of -1 marks new data. Parameters are converted to typed Parameter objects and
	 * handed to convertObjectToJson, which stores them on the rule data; the params list must not
	 * be null.
	 */
	private static CustomRuleData convertCustomRuleData(UiCustomRuleData metadata) throws Exception {
		CustomRuleData ruleData = new CustomRuleData();
		if (metadata.getRuleDataId() != -1) {
			ruleData.setId(metadata.getRuleDataId());
		}
		ruleData.setGlobalName(metadata.getGlobalName());
		ruleData.setRuleClass(metadata.getRuleClass());
		ruleData.setRuleDesc(metadata.getRuleDesc());
		List<Parameter> params = RuleUtil.convert(metadata.getParams());
		ruleData.convertObjectToJson(params);
		
		return ruleData;
	}
	
	/**
	 * Reverse of the method above: the entity's stored parameters are read back through
	 * ruleData.convert and mapped to UI parameters. The id is copied as is, with no -1
	 * substitution.
	 */
	private static UiCustomRuleData convertCustomRuleData(CustomRuleData ruleData) throws Exception {
		UiCustomRuleData uiRuleData = new UiCustomRuleData();
		uiRuleData.setRuleDataId(ruleData.getId());
		uiRuleData.setGlobalName(ruleData.getGlobalName());
		uiRuleData.setRuleDesc(ruleData.getRuleDesc());
		uiRuleData.setRuleClass(ruleData.getRuleClass());
		uiRuleData.setParams(convertToUiParameters(ruleData.convert()));
		
		return uiRuleData;
	}
    
	/**
	 * Preserves order; each element goes through the single-parameter overload below.
	 */
	public static List<Parameter> convert(List<? extends UiParameter> uiParams) {
		List<Parameter> params = new ArrayList<Parameter>();
		for (UiParameter uiParam : uiParams) {
			params.add(convert(uiParam));
		}
		return params;
	}

	/**
	 * Only integer and string parameters are handled, so the input must be one of them; for any
	 * other subtype, parameter stays null and setting the nullable flag on it throws. Integer
	 * parameters carry min and max bounds, string parameters a maximum length.
	 */
	private static Parameter convert(UiParameter uiParam) {
		Parameter parameter = null;
		if (uiParam instanceof UiIntegerParameter) {
			UiIntegerParameter intParam = ((UiIntegerParameter) uiParam);
			parameter = new IntegerParameter(intParam.getName(), intParam.getValue(), intParam.getMinValue(), 
					intParam.getMaxValue(), intParam.getDescription(), intParam.getErrorMsg());
		} else if (uiParam instanceof UiStringParameter) {
			UiStringParameter strParam = (UiStringParameter) uiParam;
			parameter = new StringParameter(strParam.getName(), strParam.getValue(), 
					strParam.getMaxLength(), strParam.getDescription(), strParam.getErrorMsg());
		}
		parameter.setIsNullable(uiParam.isNullable());
		return parameter;
	}
	
	/**
	 * Order-preserving counterpart of convert for the UI direction.
	 */
	public static List<UiParameter> convertToUiParameters(List<? extends Parameter> params) {
		List<UiParameter> uiParams = new ArrayList<UiParameter>();
		for (Parameter param : params) {
			uiParams.add(convert(param));
		}
		return uiParams;
	}

	/**
	 * As in the other direction, only integer and string parameters are handled. A null nullable
	 * flag on the entity is sent as false; for example, null becomes false and true stays true.
	 */
	private static UiParameter convert(Parameter param) {
		UiParameter result = null;
		if (param instanceof IntegerParameter) {
			IntegerParameter intParam = (IntegerParameter) param;
			result = new UiIntegerParameter(intParam.getName(), intParam.getValue(), 
					intParam.getMinValue(), intParam.getMaxValue(), 
					intParam.getDescription(), intParam.getErrorMsg());
		} else if (param instanceof StringParameter) {
			StringParameter strParam = (StringParameter) param;
			result = new UiStringParameter(strParam.getName(), strParam.getValue(), 
					strParam.getMaxLen(), strParam.getDescription(), strParam.getErrorMsg());
		}
		result.setNullable(param.getIsNullable() != null ? param.getIsNullable() : false);
		return result;
	}

	/**
	 * Returns a new list in the UI order, with one entity predicate for each UI predicate.
	 */
	private static List<ChangeCausingPredicate> convertPredicates(UiNormalizationRule rule, IEntityMappingManager entityManager) {
		List<ChangeCausingPredicate> uiPredicates = Lists.newArrayList();
		for(UiChangeCausingPredicate uiPredicate : rule.getPredicates()){
			uiPredicates.add(convertPredicate(uiPredicate,entityManager));
		}
		return uiPredicates;
	}

	/**
	 * Rebuilds the entity predicate by reflection, reversing createUiChangeCausingPredicate: the
	 * predicate package, the action name and the Predicate suffix together name the class. The
	 * input must be a UiUpdatePredicate.
	 */
	private static ChangeCausingPredicate convertPredicate(UiChangeCausingPredicate uiPredicate,
			IEntityMappingManager entityManager) {
		UiUpdatePredicate predicate = (UiUpdatePredicate)uiPredicate;
		UpdatePredicate updatePredicate;
		try{
			// If this fails, for example because the class is missing, the action is null, there
			// is no accessible no-argument constructor or the class is not an UpdatePredicate, the
			// exception is logged and a plain UpdatePredicate is used, so this step does not
			// throw.
			updatePredicate = (UpdatePredicate) Class.forName(PREDICATE_PACK_NAME + "." + predicate.getAction().name() + "Predicate").newInstance();
		} catch (Exception e) {
			logger.warn("Catch exception: ", e);
			updatePredicate = new UpdatePredicate();
		}
		updatePredicate.setOrdering(predicate.getOrdering());
		// An id of -1 marks a new predicate, so the entity keeps its default id.
		if(predicate.getId() != -1) updatePredicate.setId(predicate.getId());
		// Mappings are reloaded by id through the entity manager, so the UI mapping objects supply
		// only their ids.
		if(predicate.getEntityMapping() != null){
			updatePredicate.setEntityMapping(entityManager.getEntityMapping(predicate.getEntityMapping().getId()));
		}
		updatePredicate.setLiteralValue(predicate.getLiteralValue());
		if(predicate.getMappedValue() != null){
			updatePredicate.setMappedValue(entityManager.getEntityMapping(predicate.getMappedValue().getId()));
		}
		
		// A null UI value type leaves the entity's default in place instead of forcing
		// LITERALVALUE.
		if (predicate.getPredicateValueType() != null) {
			updatePredicate.setPredicateValueType(convertUiPredicateValueType(predicate.getPredicateValueType()));
		}
		
		return updatePredicate;
	}

	/**
	 * Counterpart of convertPredicateValueType; unknown values fall back to LITERALVALUE, and null
	 * cannot reach this switch because the only caller checks for it.
	 */
	private static PredicateValueTypeEnum convertUiPredicateValueType(UiPredicateValueTypeEnum uiPredicateValueType){
        switch(uiPredicateValueType){
            case LITERALVALUE:
                return PredicateValueTypeEnum.LITERALVALUE;
            case MAPPEDVALUE:
                return PredicateValueTypeEnum.MAPPEDVALUE;
            default:
                return PredicateValueTypeEnum.LITERALVALUE;
        }
    }
}
