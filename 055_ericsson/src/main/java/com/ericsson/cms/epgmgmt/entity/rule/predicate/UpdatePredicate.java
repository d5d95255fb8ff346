package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.xml.bind.annotation.XmlElement;

/**
 * <p>
 * This entity specifies the mapping that points to the property of the updated
 * entity.
 * </p>
 */
@Entity
@DiscriminatorValue("UpdatePredicate")
public class UpdatePredicate extends ChangeCausingPredicate {

    /**
     * <p>
     * Serial version UID.
     * </p>
     */
    private static final long serialVersionUID = 8183443253324980124L;

    /**
     * <p>
     * Entity mapping.
     * </p>
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ENTITY_MAPPING")
    @XmlElement
    private EntityMapping entityMapping;

    /**
     * <p>
     * Mapped value entity mapping.
     * </p>
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "MAPPED_VALUE")
    @XmlElement
    private EntityMapping mappedValue;

    /**
     * <p>
     * Literal predicate.
     * </p>
     */
    @Column(name = "LITERAL_VALUE")
    @XmlElement
    private String literalValue;

    /**
     * <p>
     * The predicate value type.
     * </p>
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "VALUE_TYPE")
    @XmlElement
    private PredicateValueTypeEnum predicateValueType;

    /**
     * <p>
     * Return the EntityMapping.
     * </p>
     *
     * @return the EntityMapping object.
     */
    @Override
    public EntityMapping getEntityMapping() {
        // This uses the same columns as the other predicate subclasses; the PREDICATE_TYPE value
        // "UpdatePredicate" tells the rows apart.
        return entityMapping;
    }

    /**
     * <p>
     * Set the EntityMapping.
     * </p>
     *
     * @param entityMapping the entityMapping to set
     */
    public void setEntityMapping(EntityMapping entityMapping) {
        this.entityMapping = entityMapping;
    }

    /**
     * <p>
     * Return the MappedValue.
     * </p>
     *
     * @return the MappedValue object.
     */
    public EntityMapping getMappedValue() {
        // The mapped value is loaded eagerly together with the predicate through the MAPPED_VALUE
        // column.
        return mappedValue;
    }

    /**
     * <p>
     * Set the MappedValue property.
     * </p>
     *
     * @param mappedValue the mappedValue to set
     */
    public void setMappedValue(EntityMapping mappedValue) {
        this.mappedValue = mappedValue;
    }

    /**
     * <p>
     * Return the LiteralValue.
     * </p>
     *
     * @return the LiteralValue
     */
    @Override
    public String getLiteralValue() {
        // This raw text feeds getLiteralValueForSqlQuery, which quotes and converts it by data
        // type.
        return literalValue;
    }

    /**
     * <p>
     * Set the LiteralValue property.
     * </p>
     *
     * @param literalValue the literalValue to set
     */
    public void setLiteralValue(String literalValue) {
        // No quoting is done here; escaping happens only when the SQL literal is built.
        this.literalValue = literalValue;
    }

    /**
     * <p>
     * Returns the predicate value type.
     * </p>
     *
     * @return the predicate value type
     */
    public PredicateValueTypeEnum getPredicateValueType() {
        // This is persisted by enum name, so renaming a constant breaks rows that are already
        // stored.
        return predicateValueType;
    }

    /**
     * <p>
     * Sets the predicate value type.
     * </p>
     *
     * @param predicateValueType the predicate value type
     */
    public void setPredicateValueType(PredicateValueTypeEnum predicateValueType) {
        this.predicateValueType = predicateValueType;
    }
}
