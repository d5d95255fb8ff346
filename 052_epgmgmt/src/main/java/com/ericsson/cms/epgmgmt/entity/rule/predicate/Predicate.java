/*
 * Root persistent type for all predicates. Every subclass is stored in the one PREDICATE table,
 * and the PREDICATE_TYPE string column holds each subclass's discriminator value, which tells JPA
 * which class to build when it loads a row. The class holds only the generated id and an ordering
 * number. It is also the XML root element for JAXB, which reads and writes its fields directly.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This is the predicate class
 *
 *
 */
@Entity
@Table(name="PREDICATE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE )
@NamedQueries(value={
        @NamedQuery(name = "Predicate.findAll", query = "SELECT p FROM Predicate p order by id")
})
@DiscriminatorColumn(name="PREDICATE_TYPE", discriminatorType = DiscriminatorType.STRING)
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Predicate extends BaseEntity {

    private static final long serialVersionUID = 2857631157368730640L;

    // Ids come from the SEQ_GENERATOR row whose SEQ_NAME is PREDICATE. With allocationSize 50 the
    // provider reserves ids in blocks of 50, so stored ids can have gaps.
    @Id
    @TableGenerator(table="SEQ_GENERATOR",name="predicateSeq", pkColumnName = "SEQ_NAME",
    valueColumnName = "SEQ_NUMBER", pkColumnValue= "PREDICATE", allocationSize=50)
    @GeneratedValue(strategy=GenerationType.TABLE, generator="predicateSeq")
    @Column(name="ID", unique=true, nullable=false, precision=19)
    @XmlElement
    private long id;

    // This column must not be null. The findAll named query sorts by id, not by this field.
    @Column(name="ORDERING", nullable=false)
    @XmlElement
    private int ordering;

    /**
     * Get the Id field
     *
     * @return the id field
     */
    public long getId() {
        return id;
    }

    /**
     * Set the Id field
     *
     * @param id the id field
     */
    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Get the Ordering field
     *
     * @return the ordering field
     */
    public int getOrdering() {
        return ordering;
    }

    /**
     * Set the Ordering field
     *
     * @param ordering the ordering field
     */
    public void setOrdering(final int ordering) {
        this.ordering = ordering;
    }
}
