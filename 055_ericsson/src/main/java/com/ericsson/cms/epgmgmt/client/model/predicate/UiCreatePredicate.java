package com.ericsson.cms.epgmgmt.client.model.predicate;

import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;

/**
 * Holds both a mapped value and a literal value. No field here records which of the two applies.
 */
public class UiCreatePredicate extends UiChangeCausingPredicate {

	private UiEntityMapping entityMapping;
	private UiEntityMapping mappedValue;
	private String literalValue;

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

	
	
}
