/*
 * Change-causing predicate that persists its own state: the entity mapping it applies to, a second
 * mapping held as mappedValue, a literal string value and a value type. Both mappings are eager
 * one-to-one links, so they are loaded together with the predicate.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.xml.bind.annotation.XmlElement;

@Entity
public class UpdatePredicate extends ChangeCausingPredicate {

	private static final long serialVersionUID = 8183443253324980124L;

	/**
	 * Referenced through the ENTITY_MAPPING foreign key column and returned by getEntityMapping.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn (name="ENTITY_MAPPING")
	@XmlElement
	private EntityMapping entityMapping;
	
	/**
	 * Kept in its own MAPPED_VALUE column, separate from entityMapping.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "MAPPED_VALUE")
	@XmlElement
	private EntityMapping mappedValue;
	
	@Column(name="LITERAL_VALUE")
	@XmlElement
	private String literalValue;
	
	/**
	 * Stored as the enum constant name in VALUE_TYPE, so saved rows depend on the constant names.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "VALUE_TYPE")
	@XmlElement
	private PredicateValueTypeEnum predicateValueType;
	
	@Override
	public EntityMapping getEntityMapping() {
		return entityMapping;
	}
	
	public void setEntityMapping(EntityMapping entityMapping) {
		this.entityMapping = entityMapping;
	}
	
	public EntityMapping getMappedValue() {
		return mappedValue;
	}
	
	public void setMappedValue(EntityMapping mappedValue) {
		this.mappedValue = mappedValue;
	}
	
	@Override
	public String getLiteralValue() {
		return literalValue;
	}

	public void setLiteralValue(String literalValue) {
		this.literalValue = literalValue;
	}

	public PredicateValueTypeEnum getPredicateValueType() {
		return predicateValueType;
	}

	public void setPredicateValueType(PredicateValueTypeEnum predicateValueType) {
		this.predicateValueType = predicateValueType;
	}
	
}
