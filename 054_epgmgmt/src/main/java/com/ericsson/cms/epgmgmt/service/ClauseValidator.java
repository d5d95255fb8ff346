package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.data.Clause;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

/**
 * Used to validate Clause type
 */
public class ClauseValidator {

	private final IEntityMappingManager entityMappingManager;

	public ClauseValidator(IEntityMappingManager entityMappingManager) {
		this.entityMappingManager = entityMappingManager;
	}

	/**
	 * Throws a run time exception if the clause fails any of the checks.
	 *
	 *
	 * @param clause
	 *            - a Clause class to be validated for null and allowed values
	 */
	public void validate(final Clause clause) {
		// Checks run in order and Spring's Assert throws IllegalArgumentException at the first
		// failure. Later checks rely on earlier ones having passed.
		boolean fail;

		// joinPrefix
		fail = (clause.getJoinPrefix() == null) ? true : (RuleClauseJoinPrefixEnum.valueOf(clause.getJoinPrefix()
				.toString()) == null) ? true : false;
		Assert.isTrue(!fail, "Invalid joinPrefix in Clause. Allowed Values are - " + getRuleClauseJoinPrefixEnum());

		// compareOperator
		fail = (clause.getCompareOperator() == null) ? true : (RuleCompareOperatorEnum.valueOf(clause
				.getCompareOperator().toString()) == null) ? true : false;
		Assert.isTrue(!fail, "Invalid compareOperator in Clause. Allowed Values are - " + getRuleCompareOperatorEnum());

		// conditionValueType
		fail = (clause.getConditionValueType() == null) ? true : (ConditionValueTypeEnum.valueOf(clause
				.getConditionValueType().toString()) == null) ? true : false;
		Assert.isTrue(!fail, "Invaliid ConditionValueType. Allowed Values are - " + getConditionValueTypeEnum());

		// Keep this after the conditionValueType null check, or equals here throws
		// NullPointerException. A clause of type value must carry a literal, and the Boolean check
		// further down dereferences that literal.
		fail = (clause.getConditionValueType().equals(ConditionValueTypeEnum.value))
				&& (clause.getCompareToLiteralValue() == null) ? true : false;
		Assert.isTrue(!fail, "Invalid conditionValueType in Clause.");

		// entityMapping id
		Assert.notNull(entityMappingManager.getEntityMapping(clause.getEntityMapping()),
				String.format("Invalid entityMapping Id '%d' in Clause.", clause.getEntityMapping()));

		// entityMapping data type
		Assert.notNull(entityMappingManager.getEntityMapping(clause.getEntityMapping()).getDataType(),
				"Invalid data type for entityMapping");

		// compareToMappedValue
		fail = (clause.getConditionValueType().equals(ConditionValueTypeEnum.mappedField))
				&& (entityMappingManager.getEntityMapping(clause.getCompareToMappedValue()) == null) ? true : false;
		Assert.isTrue(!fail,
				String.format("Invalid compareToMappedValue '%d' in Clause.", clause.getCompareToMappedValue()));

		// literal value for Boolean data type
		fail = (entityMappingManager.getEntityMapping(clause.getEntityMapping()).getDataType()
				.equals(EntityMappingDataTypeEnum.Boolean))
				&& (clause.getConditionValueType().equals(ConditionValueTypeEnum.value))
				&& (validateCompareToLiteralValue(clause)) ? true : false;
		Assert.isTrue(
				!fail,
				String.format("Invalid conditionValueType for Boolean data type for entityMapping,'%d', in Clause. "
						+ "The allowed values (case insensitive) for boolean types are: true|false|y|n|1|0",
						clause.getEntityMapping()));

		// layerNumber
		fail = (clause.getLayerNumber() < 0) ? true : (clause.getLayerNumber() > 1) ? true : false;
		Assert.isTrue(!fail, "Invalid layerNumber in Clause. Valid values are 0 or 1");

		// allowAsCriteria
		Assert.isTrue(entityMappingManager.getEntityMapping(clause.getEntityMapping()).isAllowAsCriteria(),
				String.format("Invalid entityMapping Id '%d' in Clause. It is not allowed in Criteria.",
						clause.getEntityMapping()));
	}

	/**
	 * Gets the allowed enum values for JoinPrefix as a comma separated string.
	 *
	 *
	 * @return String
	 */
	public String getRuleClauseJoinPrefixEnum() {
		// Used only in error messages. Two constants give "first,second".
		return StringUtils.join(RuleClauseJoinPrefixEnum.values(), ",");
	}

	/**
	 * Gets the allowed enum values for CompareOperator as a comma separated
	 * string.
	 *
	 *
	 * @return String
	 */
	public String getRuleCompareOperatorEnum() {
		return StringUtils.join(RuleCompareOperatorEnum.values(), ",");
	}

	/**
	 * Gets the allowed enum values for ConditionValueType as a comma separated
	 * string.
	 *
	 *
	 * @return String
	 */
	public String getConditionValueTypeEnum() {
		return StringUtils.join(ConditionValueTypeEnum.values(), ",");
	}

	/**
	 * Validates the comparison for Boolean values.
	 *
	 *
	 * @param clause
	 *            - Clause class
	 * @return true if the literal value is not one of the allowed boolean values
	 */
	public boolean validateCompareToLiteralValue(Clause clause) {
		// Matching ignores case, so "TRUE", "Y" and "1" pass. Whitespace is not trimmed, so "
		// true" fails. The literal must not be null.
		return !(clause.getCompareToLiteralValue().equalsIgnoreCase("true")
				|| clause.getCompareToLiteralValue().equalsIgnoreCase("false")
				|| clause.getCompareToLiteralValue().equalsIgnoreCase("y")
				|| clause.getCompareToLiteralValue().equalsIgnoreCase("n")
				|| clause.getCompareToLiteralValue().equalsIgnoreCase("0") || clause.getCompareToLiteralValue()
				.equalsIgnoreCase("1"));
	}

}
