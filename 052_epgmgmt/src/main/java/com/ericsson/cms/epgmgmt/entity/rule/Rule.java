package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.Predicate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;

/**
 * This class indicates a sequence of clauses and an overall predicate condition
 */
@Entity
@Table(name = "RULE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "RULE_TYPE", discriminatorType = DiscriminatorType.STRING)
@NamedQueries(value = { @NamedQuery(name = "Rule.byName", query = "SELECT r FROM Rule r WHERE r.name = :NAME") })
@NamedNativeQueries(value = { @NamedNativeQuery(name = "Rule.findAllByRuleType",
        query = "SELECT * FROM RULE WHERE RULE_TYPE = :RULETYPE",
        resultClass = Rule.class) })
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Rule<P extends Predicate> extends BaseEntity {

    private static final long serialVersionUID = -7945602255181139743L;

    // Ids come from the "RULE" row of SEQ_GENERATOR in blocks of 50, so ids are unique but can
    // have gaps between sessions.
    @Id
    @TableGenerator(name = "ruleSeq", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME",
            valueColumnName = "SEQ_NUMBER", pkColumnValue = "RULE", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "ruleSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    // All rule subclasses share the RULE table, so a name must be unique across every rule type,
    // not just within one.
    @Column(name = "NAME", nullable = false, length = 200, unique = true)
    @XmlElement
    private String name;

    /**
     * Clauses which will be evaluated for this rule
     */
    @OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "RULE_CLAUSE_MAPPING", joinColumns = @JoinColumn(name = "RULE_ID"),
            inverseJoinColumns = @JoinColumn(name = "CLAUSE_ID", unique = true))
    @OrderBy("ordering")
    @XmlElement
    private List<Clause> clauses = new ArrayList<>();

    /**
     * Predicate conditions of the rule
     */
    @OneToMany(cascade = {CascadeType.ALL}, targetEntity = Predicate.class, fetch = FetchType.EAGER)
    @JoinColumn(name = "RULE_ID", referencedColumnName = "ID", nullable = false)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @OrderBy("ordering")
    @XmlElement(name = "predicates")
    protected Set<P> predicates = new LinkedHashSet<>();

    // Position used by RuleComparator to sort rules, lowest first.
    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;

    // Read-only view of the discriminator: JPA fills it from the subclass's @DiscriminatorValue
    // and never writes it, so setRuleType changes only the in-memory value.
    @Column(name = "RULE_TYPE", insertable = false, updatable = false)
    @XmlElement
    protected String ruleType;

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the predicates
     */
    public List<P> getPredicates() {
        // Returns a copy, so adding to or removing from the list has no effect on the rule; use
        // setPredicates to change them.
        return new ArrayList<>(this.predicates);
    }

    /**
     * @param predicates the predicates to set
     */
    public void setPredicates(List<P> predicates) {
        // The managed set is emptied and refilled rather than replaced, so Hibernate keeps
        // tracking it and deletes any dropped predicate as an orphan. A null argument throws after
        // the clear, leaving no predicates.
        this.predicates.clear();
        this.predicates.addAll(predicates);
    }

    /**
     * @return the clauses
     */
    public List<Clause> getClauses() {
        // Returns the live list, unlike getPredicates; edits go straight into the persisted
        // clauses.
        return clauses;
    }

    /**
     * @param clauses the clauses to set
     */
    public void setClauses(List<Clause> clauses) {
        // Same clear-and-refill rule as setPredicates; dropped clauses are deleted as orphans.
        // The list returned by getClauses is kept as it is.
        if (this.clauses == clauses) {
            return;
        }
        this.clauses.clear();
        this.clauses.addAll(clauses);
    }
    
    // Appends at the end, but after a reload the list order follows each clause's ordering value,
    // not insertion order.
    public void addClause(Clause clause) {
        if (clauses == null) {
            clauses = new ArrayList<Clause>();
        }
        
        clauses.add(clause);
    }
    /**
     * @return the ruleType
     */
    public String getRuleType() {
        return ruleType;
    }

    /**
     * @param ruleType the ruleType to set
     */
    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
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
     * Return this rule as a sql string set
     *
     * @return list of sql strings for this rule
     */
    public List<String> getRuleAsSqls(final PartnerTypeEnum sourceType) {
        // Builds a new builder per call through the subclass, so nothing is cached between calls.
        return getSqlBuilder().build(sourceType);
    }

    // Each rule type supplies its own SQL builder.
    protected abstract RuleSQLBuilder getSqlBuilder();
}
