/*
 * JAXB value object for one normalization rule, holding its name, clauses, predicates and
 * ordering. JAXB reads the fields directly, so `id` stays out of the XML. Predicates live in an
 * insertion-ordered set, so equal entries collapse while first-seen order is kept.
 */
package com.ericsson.cms.epgmgmt.data;

import com.ericsson.cms.epgmgmt.entity.rule.Clause;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class NormalizationRuleVO {
    @XmlTransient
    private long id;
    @XmlElement
    private String name;
    @XmlElement(name = "clause")
    private List<Clause> clauses;
    @XmlElement(name = "predicate")
    protected Set<PredicateVO> predicates = new LinkedHashSet<>();
    @XmlElement
    private int ordering;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a new list on each call, so callers can change the result without touching the
     * rule's own set.
     */
    public List<PredicateVO> getPredicates() {
        return new ArrayList<>(predicates);
    }

    /**
     * Replaces the set's contents but keeps the set itself. A null argument makes `addAll` throw
     * NullPointerException after the set is already cleared.
     */
    public void setPredicates(List<PredicateVO> predicates) {
        this.predicates.clear();
        this.predicates.addAll(predicates);
    }

    public List<Clause> getClauses() {
        return clauses;
    }

    public void setClauses(List<Clause> clauses) {
        this.clauses = clauses;
    }

    /**
     * Creates the list on first use, so clauses can be added to a rule that was never given a
     * list.
     */
    public void addClause(Clause clause) {
        if (clauses == null) {
            clauses = new ArrayList<>();
        }

        clauses.add(clause);
    }

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
