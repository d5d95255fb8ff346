/*
 * Carries one rule condition as a JAXB-bound bean with no logic of its own. Each getter is marked
 * @XmlElement, so every property becomes a child element named after the property, and the
 * matching setter lets JAXB fill it back in on unmarshalling. The operator, join prefix and value
 * type are enums, and the value to compare against is held both as a literal string and as a long
 * mapped value.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import javax.xml.bind.annotation.XmlElement;

public class Clause {
	@XmlElement
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	@XmlElement
	public long getEntityMapping() {
		return entityMapping;
	}
	public void setEntityMapping(long entityMapping) {
		this.entityMapping = entityMapping;
	}
	@XmlElement
	public RuleCompareOperatorEnum getCompareOperator() {
		return compareOperator;
	}
	public void setCompareOperator(RuleCompareOperatorEnum compareOperator) {
		this.compareOperator = compareOperator;
	}
	
	@XmlElement
	public RuleClauseJoinPrefixEnum getJoinPrefix() {
		return joinPrefix;
	}
	public void setJoinPrefix(RuleClauseJoinPrefixEnum joinPrefix) {
		this.joinPrefix = joinPrefix;
	}
	
	@XmlElement
	public ConditionValueTypeEnum getConditionValueType() {
		return conditionValueType;
	}
	public void setConditionValueType(ConditionValueTypeEnum conditionValueType) {
		this.conditionValueType = conditionValueType;
	}
	@XmlElement
	public String getCompareToLiteralValue() {
		return compareToLiteralValue;
	}
	public void setCompareToLiteralValue(String compareToLiteralValue) {
		this.compareToLiteralValue = compareToLiteralValue;
	}
	@XmlElement
	public long getCompareToMappedValue() {
		return compareToMappedValue;
	}
	public void setCompareToMappedValue(long compareToMappedValue) {
		this.compareToMappedValue = compareToMappedValue;
	}
	@XmlElement
	public int getLayerNumber() {
		return layerNumber;
	}
	public void setLayerNumber(int layerNumber) {
		this.layerNumber = layerNumber;
	}
	@XmlElement
	public int getOrdering() {
		return ordering;
	}
	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}
	/**
	 * The boolean properties use the is prefix, which JAXB accepts for primitive booleans, so the
	 * elements are named negate and ignoreCase.
	 */
	@XmlElement
	public boolean isNegate() {
		return negate;
	}
	public void setNegate(boolean negate) {
		this.negate = negate;
	}
	@XmlElement
	public int getGroupNumber() {
		return groupNumber;
	}
	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}
	@XmlElement
	public boolean isIgnoreCase() {
		return ignoreCase;
	}
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	/**
	 * The primitive fields start at 0 or false, so a clause whose setters were never called still
	 * marshals those elements with the default value. The enum and String fields stay null
	 * instead, and JAXB leaves null elements out.
	 */
	private long id;
	private long entityMapping;
	private RuleCompareOperatorEnum compareOperator;
	private RuleClauseJoinPrefixEnum joinPrefix;
	private ConditionValueTypeEnum conditionValueType;
	private String compareToLiteralValue;
	private long compareToMappedValue;
	private int layerNumber;
	private int ordering;
	private boolean negate;
	private int groupNumber;
	private boolean ignoreCase;
}
