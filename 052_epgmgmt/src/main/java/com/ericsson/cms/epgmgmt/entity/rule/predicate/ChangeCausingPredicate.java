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
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The change causing predicate class
 *
 *
 */
@Entity
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class ChangeCausingPredicate extends Predicate {

    private static final long serialVersionUID = 1L;

    /**
     * The entity mapping which needs to be changed Field
     */
    @OneToOne(fetch=FetchType.EAGER )
    @JoinColumn(name="ENTITY_MAPPING")
    @XmlElement
    private EntityMapping entityMapping;

    /**
     * The value that the change is based upon field
     */
    @OneToOne(fetch=FetchType.EAGER )
    @JoinColumn(name="MAPPED_VALUE")
    @XmlElement
    private EntityMapping mappedValue;

    /**
     * The literal value that the change is based upon field
     */
    @Column(name = "LITERAL_VALUE")
    @XmlElement
    private String literalValue;

    public String getLiteralValueForSqlQuery(){
        return "";
    }

    /**
     * Predicate value type field
     */
    @Column(name = "VALUE_TYPE")
    @Enumerated(EnumType.STRING)
    @XmlElement
    protected PredicateValueTypeEnum predicateValueType = PredicateValueTypeEnum.LITERALVALUE;

    /**
     * Gets the entity mapping which needs to be changed
     *
     * @return the entity mapping which needs to be changed
     */
    public EntityMapping getEntityMapping() {
        return entityMapping;
    }

    /**
     * The entity mapping which needs to be changed
     *
     * @param entityMapping the entity mapping which needs to be changed
     */
    public void setEntityMapping(final EntityMapping entityMapping) {
        this.entityMapping = entityMapping;
    }

    /**
     * Gets the value that the change is based upon
     *
     * @return the value that the change is based upon
     */
    public EntityMapping getMappedValue() {
        return mappedValue;
    }

    /**
     * Sets the value that the change is based upon
     *
     * @param mappedValue the value that the change is based upon
     */
    public void setMappedValue(final EntityMapping mappedValue) {
        this.mappedValue = mappedValue;
    }

    /**
     * Gets the literal value that the change is based upon
     *
     * @return the literal value that the change is based upon
     */
    public String getLiteralValue() {
        return literalValue;
    }

    /**
     * Sets the literal value that the change is based upon
     *
     * @param literalValue the literal value that the change is based upon
     */
    public void setLiteralValue(final String literalValue) {
        this.literalValue = literalValue;
    }

    /**
     * Returns predicate value type
     * @return predicate value type
     */
    public PredicateValueTypeEnum getPredicateValueType() {
        return predicateValueType;
    }

    /**
     * Sets value type for predicate
     * @param predicateValueType - predicate value type
     */
    public void setPredicateValueType(final PredicateValueTypeEnum predicateValueType) {
        this.predicateValueType = predicateValueType;
    }

}
