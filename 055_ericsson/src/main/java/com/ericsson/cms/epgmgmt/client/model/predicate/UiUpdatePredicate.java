package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiPredicateValueTypeEnum;

/**
 * predicateValueType records whether mappedValue or literalValue applies. Neither setter changes
 * it, so callers keep it in step themselves.
 */
public class UiUpdatePredicate extends UiChangeCausingPredicate {

	
	private UiEntityMapping entityMapping;
	private UiEntityMapping mappedValue;
	private String literalValue;
	private UiPredicateValueTypeEnum predicateValueType;

	/**
	 * @return the entityMapping
	 */
	public UiEntityMapping getEntityMapping() {
		return entityMapping;
	}
	/**
	 * @param entityMapping the entityMapping to set
	 */
	public void setEntityMapping(UiEntityMapping entityMapping) {
		this.entityMapping = entityMapping;
	}
	/**
	 * @return the mappedValue
	 */
	public UiEntityMapping getMappedValue() {
		return mappedValue;
	}
	/**
	 * @param mappedValue the mappedValue to set
	 */
	public void setMappedValue(UiEntityMapping mappedValue) {
		this.mappedValue = mappedValue;
	}
	/**
	 * @return the literalValue
	 */
	public String getLiteralValue() {
		return literalValue;
	}
	/**
	 * @param literalValue the literalValue to set
	 */
	public void setLiteralValue(String literalValue) {
		this.literalValue = literalValue;
	}
	public void setPredicateValueType(UiPredicateValueTypeEnum predicateValueType) {
		this.predicateValueType = predicateValueType;
	}
	
	public UiPredicateValueTypeEnum getPredicateValueType() {
		return predicateValueType;
	}
	
	
	
}
