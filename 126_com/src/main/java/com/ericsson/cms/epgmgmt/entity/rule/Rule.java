/*
 * Abstract persistent rule that pairs an ordered list of clauses, the condition, with one required
 * predicate of type P, the action. Every subclass shares the RULE table and is told apart by the
 * RULE_TYPE discriminator string. Clauses are loaded eagerly through the RULE_CLAUSE_MAPPING join
 * table, sorted by their ordering field. All persistence operations cascade to the clauses and the
 * predicate. A subclass such as NormalizationRule reads getClauses and getPredicate to build its
 * SQL.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.NamedNativeQueries;
import javax.persistence.NamedNativeQuery;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Represents a rule which is used as part of normalization.
 * Rule contains clauses forming a condition and a predicate representing the action
 * to be performed on the DB.
 */
@Entity
@Table(name = "RULE")
@SequenceGenerator(name = "ruleSeq", sequenceName = "RULE_SEQ")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "RULE_TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries({
        // NAME is unique, so at most one rule matches a given name.
        @NamedQuery(name = "Rule.byName", query = "SELECT r FROM Rule r WHERE r.name = :NAME")
})
@NamedNativeQueries({
        // Filters on the discriminator column directly, so RULETYPE must be the exact
        // discriminator string; rows map back to Rule.
        @NamedNativeQuery(name = "Rule.findAllByRuleType", query = "SELECT * FROM RULE WHERE RULE_TYPE = :RULETYPE", resultClass = Rule.class)
})
@XmlRootElement
public abstract class Rule<P extends Predicate> extends BaseEntity
{
    private static final long serialVersionUID = -7945602255181139743L;
    
    // The id comes from RULE_SEQ on insert, so a new rule holds 0 until it is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ruleSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    // unique rule name
    @Column(name = "NAME", nullable = false, length = 200, unique = true)
    @XmlElement
    private String name;

    // complex condition is a collection set of clauses
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinTable(name = "RULE_CLAUSE_MAPPING", joinColumns =
    { @JoinColumn(name = "RULE_ID") }, inverseJoinColumns =
    { @JoinColumn(name = "CLAUSE_ID", unique = true) })
    @OrderBy("ordering")
    @XmlElement
    private List<Clause> clauses;

    // simple predicate for a rule, one only
    @OneToOne(cascade = CascadeType.ALL, targetEntity = Predicate.class, optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "PREDICATE_ID", referencedColumnName = "ID")
    @XmlElement
    private P predicate;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public P getPredicate()
    {
        return predicate;
    }

    public void setPredicate(P predicate)
    {
        this.predicate = predicate;
    }

    // Returns the held list itself, which is null on a new rule until setClauses or addClause
    // runs, so callers check for null.
    public List<Clause> getClauses()
    {
        return clauses;
    }

    public void setClauses(List<Clause> clauses)
    {
        this.clauses = clauses;
    }

    // Appends at the end without touching the clause's ordering; after a reload the list follows
    // ordering, not insertion order.
    public void addClause(Clause clause)
    {

        // Creates the list lazily, so a rule built without setClauses can still take clauses.
        if (clauses == null)
            clauses = new ArrayList<Clause>();

        clauses.add(clause);
    }
}
