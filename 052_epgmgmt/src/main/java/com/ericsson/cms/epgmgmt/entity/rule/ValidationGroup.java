package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Type;

/**
 * This class present validation parent entity which groups a set of rules and mapped with the ProviderTask entity
 */
@Entity
@SequenceGenerator(name = "validGroupSeq", sequenceName = "VALID_RULE_GROUP_SEQ", allocationSize = 1)
@Table(name = "VALID_RULE_GROUP")
@NamedQueries(value = {
        @NamedQuery(name = "ValidationGroup.byName", query = "SELECT v FROM ValidationGroup v WHERE v.name = :NAME"),
        @NamedQuery(name = "ValidationGroup.allRuleAssociationsById",
                query = "SELECT v FROM ValidationGroup v LEFT JOIN FETCH v.rules vr where v.id = :ID"),
        @NamedQuery(name = "ValidationGroup.allTaskAssociationsById",
                query = "SELECT v FROM ValidationGroup v LEFT JOIN FETCH v.tasks vp where v.id = :ID"),
        @NamedQuery(name = "ValidationGroup.allGlobalRules",
                query = "SELECT v FROM ValidationGroup v WHERE v.global is true"),
        @NamedQuery(name = "ValidationGroup.findAll", query = "SELECT v FROM ValidationGroup v") })
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.NONE)
@XmlRootElement
public class ValidationGroup extends BaseEntity {

    private static final long serialVersionUID = 8416166070574011651L;

    // Ids come from the "VALID_RULE_GROUP" row of SEQ_GENERATOR in blocks of 50.
    @Id
    @TableGenerator(name = "validGroupSeq", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME",
            valueColumnName = "SEQ_NUMBER", pkColumnValue = "VALID_RULE_GROUP", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "validGroupSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    // Unlike rule names, group names carry no unique constraint, so byName may match several
    // groups.
    @Column(name = "NAME", nullable = false, length = 200)
    @XmlElement
    private String name;

    // Stored as 0 or 1 through NumericBooleanType.
    @Column(name = "ENABLED", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean enabled;

    // Global groups are the ones loaded by the allGlobalRules query.
    @Column(name = "GLOBAL", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean global;

    /**
     * List of rules associate with this validation rule group
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "VALID_GROUP_RULE_MAPPING",
            joinColumns = @JoinColumn(name = "VALID_RULE_GROUP_ID"),
            inverseJoinColumns = @JoinColumn(name = "RULE_ID", unique = true))
    @OrderBy("id")
    private final Set<ValidationRule> rules = new HashSet<>();

    /**
     * List of mapped provider tasks
     */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "TASK_VALID_GROUP_MAPPING", 
            joinColumns = @JoinColumn(name = "VALID_GROUP_ID"), 
            inverseJoinColumns = @JoinColumn(name = "TASK_ID"))
    private final Set<ProviderTask> tasks = new HashSet<>();

    /**
     * @return the tasks
     */
    @XmlElement
    public List<ProviderTask> getTasks() {
        // Returns a copy; use setTasks to change the mapping.
        return new ArrayList<>(this.tasks);
    }
    
    public void setTasks(final List<ProviderTask> tasks) {
        // A null list clears all task mappings.
        this.tasks.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
    }
    /**
     * Set the rules associate with this validation rule group
     * 
     * @param rules the new validation rules
     */
    public void setRules(final List<ValidationRule> rules) {
        // Clears and refills the final set so Hibernate keeps tracking it. A null list removes
        // every rule, and orphan removal then deletes them.
        this.rules.clear();
        if (rules != null) {
            this.rules.addAll(rules);
        }
    }

    /**
     * Get the id
     * 
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * Set the id
     * 
     * @param id the id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Get the name of the validation rule group
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name
     * 
     * @param name the set name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Is rule group enabled
     * 
     * @return true if enabled else false
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Set the rule group enable status
     * 
     * @param enabled the new enabled state
     */
    public void setEnabled(Boolean enabled) {
        // Unboxed into a primitive, so passing null throws NullPointerException.
        this.enabled = enabled;
    }

    /**
     * Get the rules associate with this validation rule group
     * 
     * @return the rules
     */
    @XmlElement
    public List<ValidationRule> getRules() {

        return new ArrayList<>(this.rules);
    }

    /**
     * Is this validation rule group global
     *
     * @return global true else false
     */
    public boolean isGlobal() {
        return global;
    }

    /**
     * Set the global state
     *
     * @param global the global to set
     */
    public void setGlobal(final boolean global) {
        this.global = global;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Identity is the id alone. Every unsaved group has id 0 and equals every other one, and
        // its hash changes once an id is assigned, so keep unsaved groups out of hash-based sets.
        return Objects.hashCode(this.id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass must match exactly, so a Hibernate proxy subclass never equals a plain
        // instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ValidationGroup other = (ValidationGroup) obj;
        return this.id == other.id;
    }
}
