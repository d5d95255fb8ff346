/*
 * Persists a named, ordered group of normalization rules together with the tasks it is linked to,
 * and exposes the same fields to JAXB XML binding. Its id comes from IdCopyingTableGenerator,
 * which on insert also writes the id as text into uuid when uuid is blank. General and custom
 * rules share one join table and are told apart by the rule's RULE_TYPE column, and getAllRules
 * merges both kinds into one sorted list. The collection fields are final, so setters replace
 * their contents in place, while every collection getter returns a new list. The named queries
 * find groups by name, by uuid, by id with one kind of rule fetched, or by global flag, and find
 * the provider or publisher tasks that use a group.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;
import com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.Where;
import org.springframework.util.CollectionUtils;

/**
 * An entity representing Normalization Group
 *         
 */
@Entity
@Table(name = "NORM_RULE_GROUP")
@NamedQueries({
    // The two task queries return ProviderTask or PublisherTask rows whose normalizationGroups
    // contain the given group id, not NormalizationGroup rows. The rule queries use LEFT JOIN
    // FETCH, so a group that has no rules of that kind is still returned.
    @NamedQuery(name = "NormalizationGroup.byName",
                query = "SELECT v FROM NormalizationGroup v WHERE v.name = :NAME"),
    @NamedQuery(name = "NormalizationGroup.byUuid",
                query = "SELECT v FROM NormalizationGroup v WHERE v.uuid = :UUID"),
    @NamedQuery(name = "NormalizationGroup.allGeneralRuleAssociationsById",
                query = "SELECT v FROM NormalizationGroup v LEFT JOIN FETCH v.generalRules vr where v.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allCustomRuleAssociationsById",
                query = "SELECT v FROM NormalizationGroup v LEFT JOIN FETCH v.customRules vr where v.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allProviderTaskAssociationsById",
                query = "SELECT t FROM ProviderTask t JOIN FETCH t.normalizationGroups np where np.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allPublisherTaskAssociationsById",
                query = "SELECT t FROM PublisherTask t JOIN FETCH t.normalizationGroups np where np.id = :ID"),
    @NamedQuery(name = "NormalizationGroup.allGlobalForProviders",
                query = "SELECT v FROM NormalizationGroup v WHERE v.globalForProviders is true"),
    @NamedQuery(name = "NormalizationGroup.allGlobalForPublishers",
                query = "SELECT v FROM NormalizationGroup v WHERE v.globalForPublishers is true"),
    @NamedQuery(name = "NormalizationGroup.findAll",
                query = "SELECT v FROM NormalizationGroup v")})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class NormalizationGroup extends BaseEntity {
    private static final long serialVersionUID = 1L;

    // Filled by normGroupIdGen: the table generator keeps its counter in SEQ_GENERATOR under
    // segment NORM_RULE_GROUP, and the last parameter names uuid as the property that receives the
    // id as text. Because the type is a primitive long, a group that has not been saved has id 0.
    @Id
    @GenericGenerator(
            name = "normGroupIdGen",
            strategy = "com.ericsson.cms.epgmgmt.entitymanager.generator.IdCopyingTableGenerator",
            parameters = {
                    @org.hibernate.annotations.Parameter(name = "table_name", value = "SEQ_GENERATOR"),
                    @org.hibernate.annotations.Parameter(name = "segment_column_name", value = "SEQ_NAME"),
                    @org.hibernate.annotations.Parameter(name = "sequence_name", value = "NORM_RULE_GROUP"),
                    @org.hibernate.annotations.Parameter(name = "value_column_name", value = "SEQ_NUMBER"),
                    @org.hibernate.annotations.Parameter(name = "increment_size", value = "49"),
                    @org.hibernate.annotations.Parameter(name = IdCopyingTableGenerator.TO_ID_FIELD_NAME, value = "uuid") })
    @GeneratedValue(generator = "normGroupIdGen")
    @XmlElement
    private long id;
    
    // Not updatable, so the value written at insert, whether set by the caller or copied from the
    // id, stays fixed afterwards. It is unique across groups, and the generator checks for that
    // before it copies an id into it.
    @XmlElement
    @Column(name = "UUID", nullable = true, length = 100, unique = true, updatable = false)
    private String uuid;

    @Column(name = "NAME", nullable = false, length = 200)
    @XmlElement
    private String name;

    // Stored as a number through NumericBooleanType rather than as a database boolean. The three
    // flags below are stored the same way.
    @Column(name = "ENABLED", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean enabled;
    
    @Column(name = "IS_FOR_INGEST", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean isForIngest;
    
    @Column(name = "GLOBAL_FOR_PROVIDERS", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean globalForProviders;
    
    @Column(name = "GLOBAL_FOR_PUBLISHERS", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlElement
    private boolean globalForPublishers;

    // Holds the NORM_GROUP_RULE_MAPPING rows whose rule has RULE_TYPE NormalizationRule. The
    // unique RULE_ID join column lets a rule belong to only one group. All operations cascade, and
    // orphan deletion removes any rule dropped from this set, so clearing the set deletes those
    // rules on flush.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "NORM_GROUP_RULE_MAPPING", 
               joinColumns = @JoinColumn(name = "NORM_RULE_GROUP_ID"), 
               inverseJoinColumns = @JoinColumn(name = "RULE_ID", unique = true))
    @Where(clause = "RULE_TYPE = 'NormalizationRule'")
    @OrderBy(value = "ordering")
    @XmlElement
    private final Set<NormalizationRule> generalRules = new HashSet<>();
    
    // Uses the same join table and columns as generalRules but is filtered to
    // CustomNormalizationRule, so the two sets split one mapping table by rule type.
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Cascade(org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
    @JoinTable(name = "NORM_GROUP_RULE_MAPPING",
               joinColumns = @JoinColumn(name = "NORM_RULE_GROUP_ID"),
               inverseJoinColumns = @JoinColumn(name = "RULE_ID", unique = true))
    @Where(clause = "RULE_TYPE = 'CustomNormalizationRule'")
    @OrderBy(value = "ordering")
    @XmlElement
    private final Set<CustomNormalizationRule> customRules = new HashSet<>();
    
    // Not persisted. Only setAllRules fills it, and it is written out as an XML element, while
    // getAllRules builds its result from the two persisted sets instead.
    @Transient
    @XmlElement
    private final Set<Rule<ChangeCausingPredicate>> allRules = new HashSet<>();
    
    // Links tasks to this group through TASK_NORM_GROUP_MAPPING. No cascade is set, so saving the
    // group writes only the link rows, not the tasks themselves.
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "TASK_NORM_GROUP_MAPPING",
               joinColumns = @JoinColumn(name = "NORM_GROUP_ID"),
               inverseJoinColumns = @JoinColumn(name = "TASK_ID"))
    @XmlElement
    private final Set<Task> tasks = new HashSet<>();

    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;

    // A nullable wrapper, so a group may have no provider.
    @Column(name = "PROVIDER_ID")
    @XmlElement
    private Long providerId;
        
    // Returns a copy, so adding to or removing from the list does not change the group's tasks.
    public List<Task> getTasks() {
        return new ArrayList<>(tasks);
    }
    
    // Clears and refills the same set instead of assigning a new one. A null or empty list leaves
    // the group with no tasks.
    public void setTasks(List<Task> tasks) {
        this.tasks.clear();
        if (!CollectionUtils.isEmpty(tasks)) {
            this.tasks.addAll(tasks);
        }
    }

    // Refilling the existing set keeps the collection Hibernate already tracks. Rules left out of
    // the new list become orphans and are deleted on flush, and a null list clears all general
    // rules.
    public void setGeneralRules(List<NormalizationRule> rules) {
        generalRules.clear();
        if (rules != null) {
            generalRules.addAll(rules);
        }
    }

    // Replaces the custom rules in place, the same way setGeneralRules does for the general set.
    public void setCustomNormalizationRule(List<CustomNormalizationRule> customNormalizationRule) {
        customRules.clear();
        if (customNormalizationRule != null) {
            customRules.addAll(customNormalizationRule);
        }
    }

    public void setAllRules(List<Rule<ChangeCausingPredicate>> allNormalizationRule) {
        allRules.clear();
        if (allNormalizationRule != null) {
            allRules.addAll(allNormalizationRule);
        }
    }

    // Copies the general rules and then the custom rules into a new list and sorts it with
    // RuleComparator, so the merged order comes from that comparator alone. Changes to the
    // returned list do not reach the entity.
    public List<Rule<ChangeCausingPredicate>> getAllRules() {
        List<Rule<ChangeCausingPredicate>> rules = new ArrayList<>();
        rules.addAll(getGeneralRules());
        rules.addAll(getCustomRules());
        Collections.sort(rules, new RuleComparator());
        return rules;
    }

    public List<CustomNormalizationRule> getCustomRules() {
        return new ArrayList<>(customRules);
    }

    /**
     * Returns the id of this entity.
     * 
     * @return the entity id
     */
    public long getId() {
        return id;
    }

    /**
     * Sets the id of this entity.
     * 
     * @param id the id value
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the actual name of normalization group.
     * 
     * @return normalization group name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the actual name of normalization group.
     * 
     * @param name the new normalization group name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Indicates whether the normalization group is enabled.
     * 
     * @return normalization group status
     */
    public Boolean getEnabled() {
        return enabled;
    }

    /**
     * Sets the status/flag of normalization group.
     * 
     * @param enabled the new status
     */
    public void setEnabled(Boolean enabled) {
        // The field is a primitive, so passing null here throws NullPointerException on unboxing.
        this.enabled = enabled;
    }
    
    /**
     * Returns the flag of normalization group - if ingestion or not.
     * 
     * @return the flag for ingestion group
     */
    
    public boolean isForIngest() {
        return isForIngest;
    }
    
    /**
     * Sets the flag for normalization group - if ingestion or not.
     *
     * @param isForIngest the ingestion flag
     */
    
    public void setForIngest(boolean isForIngest) {
        this.isForIngest = isForIngest;
    }
    
    /**
    * Returns the list of general normalization rules of this entity
    * 
    * @return list of general normalization rules
    */
    public List<NormalizationRule> getGeneralRules() {
        return new ArrayList<>(generalRules);
    }

    /**
     * Returns true if this group is global for all providers.
     * 
     * @return true if is global for all providers
     */
    public boolean isGlobalForProviders() {
        return globalForProviders;
    }
    
    /**
     * Sets flag globalForProviders
     * 
     * @param globalForProviders global flag
     */
    public void setGlobalForProviders(boolean globalForProviders) {
        this.globalForProviders = globalForProviders;
    }
    /**
     * Returns true if this group is global for all publishers.
     * 
     * @return true if is global for all publishers
     */
    public boolean isGlobalForPublishers() {
        return globalForPublishers;
    }
    /**
     * Sets flag globalForPublishers
     * 
     * @param global flag
     */
    public void setGlobalForPublishers(boolean global) {
        this.globalForPublishers = global;
    }
    /**
     * Returns order number.
     * 
     * @return order number
     */
    public int getOrdering() {
        return ordering;
    }
    /**
     * Set order number. 
     * @param ordering order number
     */
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
    /**
     * Returns provider id
     * 
     * @return provider id
     */
    public Long getProviderId() {
        return providerId;
    }
    /**
     * Sets provider id
     * 
     * @param providerId
     */
    public void setProviderId(Long providerId) {
        this.providerId = providerId;
    }

    @Override
    public int hashCode() {
        // Hashes only the id. For example, two unsaved groups both have id 0, so they hash alike
        // and compare equal.
        return Objects.hashCode(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass is never equal, even when
        // its id matches.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return (this.id == ((NormalizationGroup) obj).id);
    }
    
    public String getUuid() {
        return uuid;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    // True only when the group is global for neither providers nor publishers.
    public boolean isNotGlobalSelector() {
        return !isGlobalForProviders()
                        && !isGlobalForPublishers();
    }
}
