/*
 * Holds the values of one predicate update, three longs and two strings, each written as an XML
 * element through its getter; unset longs read as 0. The setters for id, entityMapping and
 * literalValue return this and can be chained, while setMappedValue and setPredicateType return
 * void, so a chain must end before them.
 */
package com.ericsson.cms.epgmgmt.data;

import javax.xml.bind.annotation.XmlElement;

public class UpdatePredicateDto {

	private long id;

	private long entityMapping;

	private String literalValue;

	private long mappedValue;

	private String predicateType;

	public UpdatePredicateDto() {
	}

	@XmlElement
	public long getId() {
		return id;
	}

	public UpdatePredicateDto setId(long id) {
		this.id = id;
		return this;
	}

	@XmlElement
	public long getEntityMapping() {
		return entityMapping;
	}

	public UpdatePredicateDto setEntityMapping(long entityMapping) {
		this.entityMapping = entityMapping;
		return this;
	}

	@XmlElement
	public String getLiteralValue() {
		return literalValue;
	}

	public UpdatePredicateDto setLiteralValue(String literalValue) {
		this.literalValue = literalValue;
		return this;
	}

	@XmlElement
	public long getMappedValue() {
		return mappedValue;
	}

	public void setMappedValue(long mappedValue) {
		this.mappedValue = mappedValue;
	}

	@XmlElement
	public String getPredicateType() {
		return predicateType;
	}

	public void setPredicateType(String predicateType) {
		this.predicateType = predicateType;
	}

}
