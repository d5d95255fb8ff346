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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * <p>
 * The <code>Predicate</code> entity represents a predicate in a rule. It
 * extends <code>BaseEntity</code> class and it is the top-level abstract class
 * from which all the particular predicates can be inherited.
 * </p>
 *
 * <p>
 * By extending <code>BaseEntity</code>, all <code>Predicate</code> instances
 * also carry the fields inherited from the <code>BaseEntity</code>.
 * </p>
 */
@Entity
@Table(name = "PREDICATE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@SequenceGenerator(name = "predicateSeq", sequenceName = "PREDICATE_SEQ", allocationSize = 1)
// @DiscriminatorColumn specifies the column that holds the sub class name
@DiscriminatorColumn(name = "PREDICATE_TYPE", discriminatorType = DiscriminatorType.STRING)
@XmlRootElement
public abstract class Predicate extends BaseEntity {

    /**
     * Generated serial version UID.
     */
    private static final long serialVersionUID = 2857631157368730640L;

    /**
     * <p>
     * The unique identifier of the <code>Predicate</code> entity.
     * </p>
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "predicateSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    /**
     * <p>
     * Return the id of the <code>Predicate</code>.
     * </p>
     *
     * @return Its id.
     */
    public long getId() {
        // All subclasses share one table and the PREDICATE_SEQ id sequence, so ids are unique
        // across every predicate kind.
        return id;
    }

    /**
     * <p>
     * Set the id of the <code>Predicate</code>.
     * </p>
     *
     * @param id
     *            Id to be set.
     */
    public void setId(long id) {
        // Ids are normally assigned from PREDICATE_SEQ on persist; the allocation size of 1 means
        // one sequence call per insert.
        this.id = id;
    }

}
