package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * The persistent class for the CLAUSE database table.
 *
 */
@Entity
@Table(name = "CLAUSE")
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Clause extends BaseEntity {

    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = -7482030608645058782L;

    /** Unique identifier of record. */
    @Id
    @TableGenerator(name = "clauseSeq", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "CLAUSE", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "clauseSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlTransient
    private long id;

    /** Entity mapping details. */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ENTITY_MAPPING")
    @XmlElement
    private EntityMapping entityMapping;

    /** Compare operation to be used. */
    @Enumerated(EnumType.STRING)
    @Column(name = "COMPARE_OPERATOR", nullable = false)
    @XmlElement
    private RuleCompareOperatorEnum compareOperator;

    /**
     * The join prefix to be attached before this clause when multiple clauses
     * are used to build the rule.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "JOIN_PREFIX", nullable = false)
    @XmlElement
    private RuleClauseJoinPrefixEnum joinPrefix;

    /** Type of value used for comparison (literal value or a mapped value). */
    @Enumerated(EnumType.STRING)
    @Column(name = "CONDITION_VALUE_TYPE", nullable = false)
    @XmlElement
    private ConditionValueTypeEnum conditionValueType;

    /** Literal value to which predicate field is to be compared with. */
    @Column(name = "LITERAL_VALUE")
    @XmlElement
    private String compareToLiteralValue;

    /** Mapped value to which predicate field is to be compared with. */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "MAPPED_VALUE")
    @XmlElement
    private EntityMapping compareToMappedValue;

    /** The layer number of the current clause. */
    @Column(name = "LAYER_NUMBER", nullable = false)
    @XmlElement
    private int layerNumber;

    /** The order to be maintained. */
    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;
    
    /** Group number of the current clause. */
    @Column(name = "GROUP_NUMBER", nullable = false)
    @XmlElement
    private int groupNumber;

    /** Negate clause. */
    @Column(name = "NEGATE", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean negate;
    
    /** Ignore case; a NULL in the column is read as case-sensitive. */
    @Column(name = "IGNORECASE", nullable = true)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private Boolean ignoreCase;
    /**
     * @return the id
     */
    public long getId() {
        // The id comes from the CLAUSE row of SEQ_GENERATOR, handed out in blocks of 50, so ids
        // are unique but can have gaps. It stays 0 until the entity is persisted and is never
        // written to XML.
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the entityMapping
     */
    public EntityMapping getEntityMapping() {
        return entityMapping;
    }

    /**
     * @param entityMapping the entityMapping to set
     */
    public void setEntityMapping(EntityMapping entityMapping) {
        // ClauseSQLBuilder skips a clause whose mapping is null, both when collecting tables and
        // when writing the condition. The mapping's table name, trimmed and upper-cased, picks the
        // table alias.
        this.entityMapping = entityMapping;
    }

    /**
     * @return the compareOperator
     */
    public RuleCompareOperatorEnum getCompareOperator() {
        return compareOperator;
    }

    /**
     * @param compareOperator the compareOperator to set
     */
    public void setCompareOperator(RuleCompareOperatorEnum compareOperator) {
        this.compareOperator = compareOperator;
    }

    /**
     * @return the joinPrefix
     */
    public RuleClauseJoinPrefixEnum getJoinPrefix() {
        return joinPrefix;
    }

    /**
     * @param joinPrefix the joinPrefix to set
     */
    public void setJoinPrefix(RuleClauseJoinPrefixEnum joinPrefix) {
        // In SQL only Or gives OR; every other prefix gives AND. The prefix of the first layer-0
        // clause in the list is also used to join groups and to join a deeper layer to what came
        // before.
        this.joinPrefix = joinPrefix;
    }

    /**
     * @return the conditionValueType
     */
    public ConditionValueTypeEnum getConditionValueType() {
        return conditionValueType;
    }

    /**
     * @param conditionValueType the conditionValueType to set
     */
    public void setConditionValueType(ConditionValueTypeEnum conditionValueType) {
        this.conditionValueType = conditionValueType;
    }

    /**
     * @return the compareToLiteralValue
     */
    public String getCompareToLiteralValue() {
        return compareToLiteralValue;
    }

    /**
     * @param compareToLiteralValue the compareToLiteralValue to set
     */
    public void setCompareToLiteralValue(String compareToLiteralValue) {
        this.compareToLiteralValue = compareToLiteralValue;
    }

    /**
     * @return the compareToMappedValue
     */
    public EntityMapping getCompareToMappedValue() {
        return compareToMappedValue;
    }

    /**
     * @param compareToMappedValue the compareToMappedValue to set
     */
    public void setCompareToMappedValue(EntityMapping compareToMappedValue) {
        // When this is set, its table is added to the FROM list even if conditionValueType selects
        // a literal, because the builder checks only for null here.
        this.compareToMappedValue = compareToMappedValue;
    }

    /**
     * @return the layerNumber
     */
    public int getLayerNumber() {
        return layerNumber;
    }

    /**
     * @param layerNumber the layerNumber to set
     */
    public void setLayerNumber(int layerNumber) {
        // Each layer step up from the previous clause opens one bracket, and each step down closes
        // one. For example, layers 0, 2, 1 give two opens, then one close, and the last clause's
        // layer is closed at the end.
        this.layerNumber = layerNumber;
    }


    /**
     * @return the groupNumber
     */
    public int getGroupNumber() {
        return groupNumber;
    }

    /**
     * @param groupNumber the groupNumber to set
     */
    public void setGroupNumber(int groupNumber) {
        // The group is compared only with the previous clause when both are in the same layer. A
        // higher group closes and reopens that many brackets, joined by the root prefix.
        this.groupNumber = groupNumber;
    }

    /**
     * @return the ordering
     */
    public int getOrdering() {
        return ordering;
    }


    /**
     * @param ordering the order to set
     */
    public void setOrdering(int ordering) {
        // ClauseSQLBuilder never reads this value and emits clauses in list order, so the list
        // must already be sorted.
        this.ordering = ordering;
    }

    /**
     * @return the negate
     */
    public boolean isNegate() {
        // Stored as a 0/1 number through NumericBooleanType; the same applies to ignoreCase.
        return negate;
    }

    /**
     * @param negate the negate to set
     */
    public void setNegate(boolean negate) {
        this.negate = negate;
    }
    
    /**
     * @return the ignoreCase
     */
    public boolean isIgnoreCase() {
        return Boolean.TRUE.equals(ignoreCase);
    }

    /**
     * @param ignoreCase the ignoreCase to set
     */
    public void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /**
     * @return serialversionuid
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
