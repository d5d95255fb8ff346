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

import org.hibernate.annotations.Cascade;

/**
 * Rule is used to define extra Validation/Override check against staging data.
 * This Entity represents a table which the different rule types are stored.
 * The 'ruleType' field is actually replaced with 'discriminatorValue'
 * annotation in different sub-class to represent what type of rule record it is.
 *
 */
@Entity
@Table(name = "RULE")
@SequenceGenerator(name = "ruleSeq", sequenceName = "RULE_SEQ", allocationSize = 1)
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "RULE_TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries({
        @NamedQuery(name = "Rule.byName",
                query = "SELECT r FROM Rule r WHERE r.name = :NAME") })
@NamedNativeQueries({
        @NamedNativeQuery(name = "Rule.findAllByRuleType",
        query = "SELECT * FROM RULE WHERE RULE_TYPE = :RULETYPE", resultClass = Rule.class)
})
@XmlRootElement
public abstract class Rule<P extends Predicate> extends BaseEntity {

    /** Serial Version UID. */
    private static final long serialVersionUID = -7945602255181139743L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ruleSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    /** Name of the rule. */
    @Column(name = "NAME", nullable = false, length = 200, unique = true)
    @XmlElement
    private String name;

    /** The clauses for this rule. */
    @OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
    @Cascade({ org.hibernate.annotations.CascadeType.DELETE_ORPHAN })
    @JoinTable(name = "RULE_CLAUSE_MAPPING",
            joinColumns = { @JoinColumn(name = "RULE_ID") },
            inverseJoinColumns = { @JoinColumn(name = "CLAUSE_ID", unique = true) })
    @OrderBy(value = "ordering")
    @XmlElement
    private List<Clause> clauses;

    /** Predicate of the rule. */
    @OneToOne(cascade = { CascadeType.ALL }, targetEntity = Predicate.class, optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "PREDICATE_ID", referencedColumnName = "ID")
    @XmlElement
    private P predicate;

    /** Ordering of the rule for processing purpose. */
    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;

    /**
     * Returns the id.
     *
     * @return The id.
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id.
     * @param id The id to set.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     *
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the predicate.
     *
     * @return The predicate.
     */
    public P getPredicate() {
        return predicate;
    }

    /**
     * Sets the predicate.
     *
     * @param predicate The predicate to set.
     */
    public void setPredicate(P predicate) {
        this.predicate = predicate;
    }

    /**
     * Returns the clauses.
     *
     * @return The clauses.
     */
    public List<Clause> getClauses() {
        return clauses;
    }

    /**
     * Sets the clauses.
     * @param clauses The clause to set.
     */
    public void setClauses(List<Clause> clauses) {
        this.clauses = clauses;
    }

    /**
     * Adds a clause.
     *
     * @param clause The clause to add.
     */
    public void addClause(Clause clause) {
        if (this.clauses == null) {
            this.clauses = new ArrayList<Clause>();
        }

        this.clauses.add(clause);
    }

    /**
     * @return the ordering
     */
    public int getOrdering() {
        return ordering;
    }

    /**
     * @param ordering the ordering to set
     */
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    /**
     * Returns the various number of start parenthesis for the query.
     *
     * @param i Number of parenthesis to prepend.
     * @return The string of parenthesises.
     */
    protected String startParenthesis(int i) {
        StringBuilder start = new StringBuilder();

        for (int ii = i; ii > 0; ii--) {
            start.append(" ( ");
        }

        return start.toString();
    }

    /**
     * Returns the various number of end parenthesis for the query.
     *
     * @param i Number of parenthesis.
     * @return The string of parenthesises.
     */
    protected String endParenthesis(int i) {
        StringBuilder end = new StringBuilder();

        for (int ii = i; ii > 0; ii--) {
            end.append(" ) ");
        }

        return end.toString();
    }

}
